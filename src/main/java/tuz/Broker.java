package tuz;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** One broker of a BrokerData bid or ask list (tags 1 and 2). Nothing reads its fields, so they are all kept as unknown fields. */
public final class Broker extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(Broker.class, Broker::new);

    public Broker(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
