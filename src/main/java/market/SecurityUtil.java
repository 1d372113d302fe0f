package market;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** The order book of an OrderBookPush (tag 3). Nothing reads its fields, so they are all kept as unknown fields. */
public final class SecurityUtil extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(SecurityUtil.class, SecurityUtil::new);

    public SecurityUtil(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
