package app.security;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** The security a push is about (tag 1 of OrderBookPush and TKPush). Nothing reads its fields, so they are all kept as unknown fields. */
public final class Id extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(Id.class, Id::new);

    public Id(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
