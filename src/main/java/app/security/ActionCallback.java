package app.security;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** Information on a warrant's underlying security (WarrantInfo tag 13). Nothing reads its fields, so they are all kept as unknown fields. */
public final class ActionCallback extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(ActionCallback.class, ActionCallback::new);

    public ActionCallback(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
