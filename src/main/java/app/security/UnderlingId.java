package app.security;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** The underlying security of a warrant (WarrantInfo tag 12). Nothing reads its fields, so they are all kept as unknown fields. */
public final class UnderlingId extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(UnderlingId.class, UnderlingId::new);

    public UnderlingId(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
