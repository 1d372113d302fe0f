package market;

import okio.ByteString;
import proto.ProtoAdapter;
import proto.UnknownFieldsMessage;

/** The CFD order book of an OrderBookPush (tag 4). Nothing reads its fields, so they are all kept as unknown fields. */
public final class CfdOrderBook extends UnknownFieldsMessage {
    public static final ProtoAdapter ADAPTER = new Adapter<>(CfdOrderBook.class, CfdOrderBook::new);

    public CfdOrderBook(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }
}
