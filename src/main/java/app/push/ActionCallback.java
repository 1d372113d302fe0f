package app.push;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** One quote of a Push (repeated tag 2). Nothing reads its fields, so they are all kept as unknown fields. */
public final class ActionCallback extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(ActionCallback.class, ActionCallback::new);

    public ActionCallback(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
