package tuz;

import java.io.IOException;
import java.util.List;

/**
 * Message with repeated Broker lists on tags 1 and 2 and a Long on tag 3. equals, hashCode and
 * toString use both lists with no null check, so they must be non-null once constructed.
 */
public final class BrokerData extends mtb.irt_2 {
    public static final mtb.hzx_2 ADAPTER = new Adapter();

    public static final Long ZERO_LONG = Long.valueOf(0);

    public final List bidBrokers;

    public final List askBrokers;

    public final Long latestTime;

    public BrokerData(List bidBrokers, List askBrokers, Long latestTime, icd.uqs_2 unknownFields) {
        super(ADAPTER, unknownFields);
        this.bidBrokers = mwp.zfl_2.udr("bidBroker", bidBrokers);
        this.askBrokers = mwp.zfl_2.udr("askBroker", askBrokers);
        this.latestTime = latestTime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BrokerData)) return false;
        BrokerData o = (BrokerData) other;
        return (this.zfl().equals(o.zfl()))
                && (this.bidBrokers.equals(o.bidBrokers))
                && (this.askBrokers.equals(o.askBrokers))
                && (mwp.zfl_2.zfl(this.latestTime, o.latestTime));
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field; 0 means it has not been computed yet.
        int result = tcd;
        // A computed hash of exactly 0 is never cached and is worked out again on every call. Any
        // field added to equals must also be mixed in here.
        if (result == 0) {
            result = zfl().hashCode();
            result = result * 37 + bidBrokers.hashCode();
            result = result * 37 + askBrokers.hashCode();
            result = result * 37 + (latestTime != null ? latestTime.hashCode() : 0);
            tcd = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!bidBrokers.isEmpty()) builder.append(", bidBroker=").append(bidBrokers);
        if (!askBrokers.isEmpty()) builder.append(", askBroker=").append(askBrokers);
        if (latestTime != null) builder.append(", latestTime=").append(latestTime);
        // Each part starts with ", ", and replace(0, 2, ...) swaps the first separator for the
        // prefix. For example, ", latestTime=5" becomes "BrokerData{latestTime=5}". When nothing
        // was appended, replace clamps the end to the empty length, giving "BrokerData{}".
        return builder.replace(0, 2, "BrokerData{").append('}').toString();
    }

    public static final class Builder extends mtb.irt_2.hui_2 {
        public List bidBrokers;

        public List askBrokers;

        public Long latestTime;

        /**
         * Both lists are created up front so the reader can add to them without a null check.
         */
        public Builder() {
            bidBrokers = mwp.zfl_2.irt();
            askBrokers = mwp.zfl_2.irt();
        }

        public Builder setLatestTime(Long latestTime) {
            this.latestTime = latestTime;
            return this;
        }

        public BrokerData build() {
            return new BrokerData(bidBrokers, askBrokers, latestTime, super.udr());
        }
    }

    private static final class Adapter extends mtb.hzx_2 {
        public Adapter() {
            super(mtb.zfl_2.LENGTH_DELIMITED, BrokerData.class);
        }

        public int encodedSize(BrokerData value) {
            // Tag numbers and adapters here must match writeTo and the reader's switch.
            return Broker.ADAPTER.hui().sbl(1, value.bidBrokers)
                    + Broker.ADAPTER.hui().sbl(2, value.askBrokers)
                    + mtb.hzx_2.tcd.sbl(3, value.latestTime)
                    + value.zfl().mac();
        }

        public void writeTo(mtb.sbl_2 writer, BrokerData value) {
            Broker.ADAPTER.hui().uqs(writer, 1, value.bidBrokers);
            Broker.ADAPTER.hui().uqs(writer, 2, value.askBrokers);
            mtb.hzx_2.tcd.uqs(writer, 3, value.latestTime);
            writer.hui(value.zfl());
        }

        @Override
        public BrokerData udr(mtb.pnb_2 reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.irt();
            int tag;
            // A tag of -1 marks the end of the message.
            while ((tag = reader.uqs()) != -1) {
                switch (tag) {
                    case 1: {
                        // Every occurrence of tag 1 or 2 appends, so entries keep their wire
                        // order.
                        builder.bidBrokers.add(Broker.ADAPTER.udr(reader));
                        break;
                    }
                    case 2: {
                        builder.askBrokers.add(Broker.ADAPTER.udr(reader));
                        break;
                    }
                    case 3: {
                        // A repeated tag 3 replaces the earlier value.
                        builder.setLatestTime((Long) mtb.hzx_2.tcd.udr(reader));
                        break;
                    }
                    default: {
                        reader.hye(tag);
                    }
                }
            }
            builder.zfl(reader.tsm(token));
            return builder.build();
        }

        @Override
        public void tsm(mtb.sbl_2 protoWriter, Object obj) {
            writeTo(protoWriter, (BrokerData) obj);
        }

        @Override
        public int pnb(Object obj) {
            return encodedSize((BrokerData) obj);
        }
    }
}
