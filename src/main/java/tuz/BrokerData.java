/*
 * Holds a message with two repeated Broker lists (tags 1 and 2) and an optional int64 time (tag
 * 3), plus unrecognised bytes kept as unknown fields. Adapter.readValue walks the tags of an
 * encoded message, fills a mutable Builder and calls build, which runs the constructor. writeTo
 * and encodedSize go the other way, field by field in tag order.
 */
package tuz;

import java.io.IOException;
import java.util.List;

public final class BrokerData extends proto.Message {
    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    public static final Long ZERO_LONG = Long.valueOf(0);

    public final List bidBrokers;

    public final List askBrokers;

    public final Long latestTime;

    /**
     * Both lists go through internal.Internal.immutableCopyOf under the names "bidBroker" and
     * "askBroker". latestTime is stored as passed and may be null.
     */
    public BrokerData(List bidBrokers, List askBrokers, Long latestTime, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.bidBrokers = internal.Internal.immutableCopyOf("bidBroker", bidBrokers);
        this.askBrokers = internal.Internal.immutableCopyOf("askBroker", askBrokers);
        this.latestTime = latestTime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BrokerData)) return false;
        BrokerData o = (BrokerData) other;
        // Unknown fields are compared too, so two messages with equal known fields but different
        // unrecognised bytes are not equal. Lists compare element by element in order.
        return (this.unknownFields().equals(o.unknownFields()))
                && (this.bidBrokers.equals(o.bidBrokers))
                && (this.askBrokers.equals(o.askBrokers))
                && (internal.Internal.equals(this.latestTime, o.latestTime));
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field; 0 means it has not been computed yet.
        int result = memoizedHashCode;
        // Example: suppose unknownFields().hashCode() is 0, both lists are empty (an empty List
        // hashes to 1) and latestTime is null. The steps then give 1, 38 and 1406. A result that
        // happens to be 0 is never cached, so it is recomputed on each call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + bidBrokers.hashCode();
            result = result * 37 + askBrokers.hashCode();
            result = result * 37 + (latestTime != null ? latestTime.hashCode() : 0);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!bidBrokers.isEmpty()) builder.append(", bidBroker=").append(bidBrokers);
        if (!askBrokers.isEmpty()) builder.append(", askBroker=").append(askBrokers);
        if (latestTime != null) builder.append(", latestTime=").append(latestTime);
        // Each present field is appended with a leading ", ", and the first two characters are
        // then replaced by the class prefix. So latestTime 5 alone gives
        // "BrokerData{latestTime=5}", and with nothing set the empty builder becomes
        // "BrokerData{}".
        return builder.replace(0, 2, "BrokerData{").append('}').toString();
    }

    /**
     * Mutable counterpart filled by readValue. Its lists start empty and are appended to in place
     * before build hands them to the constructor.
     */
    public static final class Builder extends proto.Message.Builder {
        public List bidBrokers;

        public List askBrokers;

        public Long latestTime;

        public Builder() {
            bidBrokers = internal.Internal.newMutableList();
            askBrokers = internal.Internal.newMutableList();
        }

        public Builder setLatestTime(Long latestTime) {
            this.latestTime = latestTime;
            return this;
        }

        public BrokerData build() {
            return new BrokerData(bidBrokers, askBrokers, latestTime, super.buildUnknownFields());
        }
    }

    private static final class Adapter extends proto.ProtoAdapter {
        public Adapter() {
            super(proto.FieldEncoding.LENGTH_DELIMITED, BrokerData.class);
        }

        public int encodedSize(BrokerData value) {
            // This sum must match the bytes writeTo emits, so both methods name the same tags and
            // adapters in the same order.
            return Broker.ADAPTER.getRepeatedAdapter().encodedSizeWithTag(1, value.bidBrokers)
                    + Broker.ADAPTER.getRepeatedAdapter().encodedSizeWithTag(2, value.askBrokers)
                    + proto.ProtoAdapter.int64Adapter.encodedSizeWithTag(3, value.latestTime)
                    + value.unknownFields().size();
        }

        public void writeTo(proto.ProtoWriter writer, BrokerData value) {
            Broker.ADAPTER.getRepeatedAdapter().encodeWithTag(writer, 1, value.bidBrokers);
            Broker.ADAPTER.getRepeatedAdapter().encodeWithTag(writer, 2, value.askBrokers);
            proto.ProtoAdapter.int64Adapter.encodeWithTag(writer, 3, value.latestTime);
            // Unknown fields go after the known tags, so bytes kept from a decode are written back
            // at the end.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BrokerData readValue(proto.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // A tag of -1 marks the end of the message.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1: {
                        // Each tag 1 occurrence decodes one Broker and appends it, so entries
                        // accumulate in the order they arrive.
                        builder.bidBrokers.add(Broker.ADAPTER.readValue(reader));
                        break;
                    }
                    case 2: {
                        builder.askBrokers.add(Broker.ADAPTER.readValue(reader));
                        break;
                    }
                    case 3: {
                        // A repeated tag 3 overwrites the earlier value, so the last one read
                        // wins.
                        builder.setLatestTime((Long) proto.ProtoAdapter.int64Adapter.readValue(reader));
                        break;
                    }
                    default: {
                        reader.skipField(tag);
                    }
                }
            }
            // Whatever reader.endMessage returns for this token becomes the builder's unknown
            // fields, which build passes to the constructor.
            builder.addUnknownFields(reader.endMessage(token));
            return builder.build();
        }

        @Override
        public void writeValue(proto.ProtoWriter protoWriter, Object value) {
            writeTo(protoWriter, (BrokerData) value);
        }

        @Override
        public int encodedSize(Object value) {
            return encodedSize((BrokerData) value);
        }
    }
}
