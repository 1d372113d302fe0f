package market;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** The crypto data of a TKPush (tag 6). Nothing reads its fields, so they are all kept as unknown fields. */
public final class CryptosData extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(CryptosData.class, CryptosData::new);

    public CryptosData(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
