package market;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** The tick data of a TKPush (tag 3). Nothing reads its fields, so they are all kept as unknown fields. */
public final class TkData extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(TkData.class, TkData::new);

    public TkData(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
