package tuz;

import java.io.IOException;

/**
 * Four optional String fields on tags 2 to 5. Tag 1 is not used by this message.
 */
public final class CryptosOrderBookItem extends mtb.irt_2 {
    public static final mtb.hzx_2 ADAPTER = new Adapter();

    public final String bidPrice;

    public final String bidVolume;

    public final String askPrice;

    public final String askVolume;

    public CryptosOrderBookItem(String bidPrice, String bidVolume, String askPrice, String askVolume, icd.uqs_2 unknownFields) {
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
        // Prices and volumes are compared as text, so "1.5" and "1.50" make two messages unequal.
        return (this.zfl().equals(o.zfl()))
                && (mwp.zfl_2.zfl(this.bidPrice, o.bidPrice))
                && (mwp.zfl_2.zfl(this.bidVolume, o.bidVolume))
                && (mwp.zfl_2.zfl(this.askPrice, o.askPrice))
                && (mwp.zfl_2.zfl(this.askVolume, o.askVolume));
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field; 0 means it has not been computed yet.
        int result = tcd;
        // A computed hash of exactly 0 is not cached and is recomputed each time. Keep this field
        // list in step with equals.
        if (result == 0) {
            result = zfl().hashCode();
            result = result * 37 + (bidPrice != null ? bidPrice.hashCode() : 0);
            result = result * 37 + (bidVolume != null ? bidVolume.hashCode() : 0);
            result = result * 37 + (askPrice != null ? askPrice.hashCode() : 0);
            result = result * 37 + (askVolume != null ? askVolume.hashCode() : 0);
            tcd = result;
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
        // The leading ", " becomes the prefix, so a lone bidPrice "1.5" prints as
        // "CryptosOrderBookItem{bidPrice=1.5}".
        return builder.replace(0, 2, "CryptosOrderBookItem{").append('}').toString();
    }

    public static final class Builder extends mtb.irt_2.hui_2 {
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

        public CryptosOrderBookItem build() {
            return new CryptosOrderBookItem(bidPrice, bidVolume, askPrice, askVolume, super.udr());
        }
    }

    private static final class Adapter extends mtb.hzx_2 {
        public Adapter() {
            super(mtb.zfl_2.LENGTH_DELIMITED, CryptosOrderBookItem.class);
        }

        public int encodedSize(CryptosOrderBookItem value) {
            // Numbering starts at 2. encodedSize, writeTo and the reader's cases must all agree on
            // tags 2 to 5.
            return mtb.hzx_2.pio.sbl(2, value.bidPrice)
                    + mtb.hzx_2.pio.sbl(3, value.bidVolume)
                    + mtb.hzx_2.pio.sbl(4, value.askPrice)
                    + mtb.hzx_2.pio.sbl(5, value.askVolume)
                    + value.zfl().mac();
        }

        public void writeTo(mtb.sbl_2 writer, CryptosOrderBookItem value) {
            mtb.hzx_2.pio.uqs(writer, 2, value.bidPrice);
            mtb.hzx_2.pio.uqs(writer, 3, value.bidVolume);
            mtb.hzx_2.pio.uqs(writer, 4, value.askPrice);
            mtb.hzx_2.pio.uqs(writer, 5, value.askVolume);
            writer.hui(value.zfl());
        }

        @Override
        public CryptosOrderBookItem udr(mtb.pnb_2 reader) throws IOException {
            Builder builder = new Builder();
            // The token from reader.irt() goes back to reader.tsm once the loop ends. Keep that
            // pairing around the whole loop.
            long token = reader.irt();
            int tag;
            // A tag of -1 marks the end of the message.
            while ((tag = reader.uqs()) != -1) {
                switch (tag) {
                    // Tag 1 has no case here, so it reaches reader.hye like any other unlisted
                    // tag.
                    case 2: {
                        builder.setBidPrice((String) mtb.hzx_2.pio.udr(reader));
                        break;
                    }
                    case 3: {
                        builder.setBidVolume((String) mtb.hzx_2.pio.udr(reader));
                        break;
                    }
                    case 4: {
                        builder.setAskPrice((String) mtb.hzx_2.pio.udr(reader));
                        break;
                    }
                    case 5: {
                        builder.setAskVolume((String) mtb.hzx_2.pio.udr(reader));
                        break;
                    }
                    default: {
                        reader.hye(tag);
                    }
                }
            }
            // Fields whose tag never appeared stay null in the built item.
            builder.zfl(reader.tsm(token));
            return builder.build();
        }

        @Override
        public void tsm(mtb.sbl_2 protoWriter, Object obj) {
            writeTo(protoWriter, (CryptosOrderBookItem) obj);
        }

        @Override
        public int pnb(Object obj) {
            return encodedSize((CryptosOrderBookItem) obj);
        }
    }
}
