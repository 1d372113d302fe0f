/*
 * Holds one order book row as four optional strings: bid price, bid volume, ask price and ask
 * volume, on tags 2 to 5. Adapter.readValue fills a Builder tag by tag, and build passes those
 * fields plus the unknown bytes to the constructor. writeTo and encodedSize emit the same four
 * tags in order, then the unknown bytes. Prices and volumes stay strings throughout, with no
 * numeric parsing anywhere in this code.
 */
package tuz;

import java.io.IOException;

public final class CryptosOrderBookItem extends proto.Message {
    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    /**
     * Null stands for a tag that was not read. In hashCode, a null and an empty string both add 0.
     * toString, however, prints "bidPrice=" for the empty string and nothing for null.
     */
    public final String bidPrice;

    public final String bidVolume;

    public final String askPrice;

    public final String askVolume;

    /**
     * Each value is stored exactly as passed, nulls included, with no check.
     */
    public CryptosOrderBookItem(String bidPrice, String bidVolume, String askPrice, String askVolume, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.bidPrice = bidPrice;
        this.bidVolume = bidVolume;
        this.askPrice = askPrice;
        this.askVolume = askVolume;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CryptosOrderBookItem)) return false;
        CryptosOrderBookItem o = (CryptosOrderBookItem) other;
        // The unknown fields are compared first, then the four strings pairwise. Identical prices
        // with different unrecognised bytes therefore compare unequal.
        return (this.unknownFields().equals(o.unknownFields()))
                && (internal.Internal.equals(this.bidPrice, o.bidPrice))
                && (internal.Internal.equals(this.bidVolume, o.bidVolume))
                && (internal.Internal.equals(this.askPrice, o.askPrice))
                && (internal.Internal.equals(this.askVolume, o.askVolume));
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field; 0 means it has not been computed yet.
        int result = memoizedHashCode;
        // Example: with unknownFields().hashCode() 0 and only bidPrice "1" set (hash 49), the
        // steps give 49, 1813, 67081 and 2481997.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (bidPrice != null ? bidPrice.hashCode() : 0);
            result = result * 37 + (bidVolume != null ? bidVolume.hashCode() : 0);
            result = result * 37 + (askPrice != null ? askPrice.hashCode() : 0);
            result = result * 37 + (askVolume != null ? askVolume.hashCode() : 0);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (bidPrice != null) builder.append(", bidPrice=").append(bidPrice);
        if (bidVolume != null) builder.append(", bidVolume=").append(bidVolume);
        if (askPrice != null) builder.append(", askPrice=").append(askPrice);
        if (askVolume != null) builder.append(", askVolume=").append(askVolume);
        // Example: only askPrice "3" set yields ", askPrice=3", whose leading ", " is replaced to
        // give "CryptosOrderBookItem{askPrice=3}". With no field set the result is
        // "CryptosOrderBookItem{}".
        return builder.replace(0, 2, "CryptosOrderBookItem{").append('}').toString();
    }

    /**
     * Setters overwrite any earlier value and return the builder for chaining. readValue calls one
     * setter per tag it decodes.
     */
    public static final class Builder extends proto.Message.Builder {
        public String bidPrice;

        public String bidVolume;

        public String askPrice;

        public String askVolume;

        public Builder() {
        }

        public Builder setAskVolume(String askVolume) {
            this.askVolume = askVolume;
            return this;
        }

        public Builder setBidVolume(String bidVolume) {
            this.bidVolume = bidVolume;
            return this;
        }

        public Builder setAskPrice(String askPrice) {
            this.askPrice = askPrice;
            return this;
        }

        public Builder setBidPrice(String bidPrice) {
            this.bidPrice = bidPrice;
            return this;
        }

        /**
         * Fields never set reach the constructor as null.
         */
        public CryptosOrderBookItem build() {
            return new CryptosOrderBookItem(bidPrice, bidVolume, askPrice, askVolume, super.buildUnknownFields());
        }
    }

    /**
     * No tag 1 is written, sized or read, so numbering starts at 2 in all three methods, and they
     * must keep the same tag for each field.
     */
    private static final class Adapter extends proto.ProtoAdapter {
        public Adapter() {
            super(proto.FieldEncoding.LENGTH_DELIMITED, CryptosOrderBookItem.class);
        }

        public int encodedSize(CryptosOrderBookItem value) {
            // Each string is sized with the same tag writeTo uses for it. The total has to equal
            // the bytes writeTo produces.
            return proto.ProtoAdapter.stringAdapter.encodedSizeWithTag(2, value.bidPrice)
                    + proto.ProtoAdapter.stringAdapter.encodedSizeWithTag(3, value.bidVolume)
                    + proto.ProtoAdapter.stringAdapter.encodedSizeWithTag(4, value.askPrice)
                    + proto.ProtoAdapter.stringAdapter.encodedSizeWithTag(5, value.askVolume)
                    + value.unknownFields().size();
        }

        public void writeTo(proto.ProtoWriter writer, CryptosOrderBookItem value) {
            proto.ProtoAdapter.stringAdapter.encodeWithTag(writer, 2, value.bidPrice);
            proto.ProtoAdapter.stringAdapter.encodeWithTag(writer, 3, value.bidVolume);
            proto.ProtoAdapter.stringAdapter.encodeWithTag(writer, 4, value.askPrice);
            proto.ProtoAdapter.stringAdapter.encodeWithTag(writer, 5, value.askVolume);
            // Unknown bytes follow the four known tags, so data kept from decoding is re-emitted
            // at the end.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public CryptosOrderBookItem readValue(proto.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from reader.beginMessage() goes back to reader.endMessage once the loop ends. Keep that
            // pairing around the whole loop.
            long token = reader.beginMessage();
            int tag;
            // A tag of -1 marks the end of the message.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    // Tag 1 has no case here, so it reaches reader.skipField like any other unlisted
                    // tag.
                    case 2: {
                        // If tag 2 appears twice, the later value replaces the earlier one.
                        builder.setBidPrice((String) proto.ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    }
                    case 3: {
                        builder.setBidVolume((String) proto.ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    }
                    case 4: {
                        builder.setAskPrice((String) proto.ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    }
                    case 5: {
                        builder.setAskVolume((String) proto.ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    }
                    default: {
                        reader.skipField(tag);
                    }
                }
            }
            // Whatever reader.endMessage returns for the token becomes the unknown fields passed
            // on to the constructor by build.
            builder.addUnknownFields(reader.endMessage(token));
            return builder.build();
        }

        @Override
        public void writeValue(proto.ProtoWriter protoWriter, Object value) {
            writeTo(protoWriter, (CryptosOrderBookItem) value);
        }

        @Override
        public int encodedSize(Object value) {
            return encodedSize((CryptosOrderBookItem) value);
        }
    }
}
