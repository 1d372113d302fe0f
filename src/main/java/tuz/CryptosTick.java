package tuz;

import java.io.IOException;

/**
 * Message with five optional fields on tags 1 to 5. Any of them may be null, and every method
 * checks for null before use.
 */
public final class CryptosTick extends mtb.irt_2 {
    public static final mtb.hzx_2 ADAPTER = new Adapter();

    public static final Long ZERO_LONG = Long.valueOf(0);

    public static final Integer ZERO_INTEGER = 0;

    public static final Long DEFAULT_LATEST_TIME = ZERO_LONG;

    public final Long latestTime;

    public final String price;

    public final String volume;

    public final Integer direction;

    public final Long id;

    public CryptosTick(Long latestTime, String price, String volume, Integer direction, Long id, icd.uqs_2 unknownFields) {
        super(ADAPTER, unknownFields);
        this.latestTime = latestTime;
        this.price = price;
        this.volume = volume;
        this.direction = direction;
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CryptosTick)) return false;
        CryptosTick o = (CryptosTick) other;
        return (this.zfl().equals(o.zfl()))
                && (mwp.zfl_2.zfl(this.latestTime, o.latestTime))
                && (mwp.zfl_2.zfl(this.price, o.price))
                && (mwp.zfl_2.zfl(this.volume, o.volume))
                && (mwp.zfl_2.zfl(this.direction, o.direction))
                && (mwp.zfl_2.zfl(this.id, o.id));
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field; 0 means it has not been computed yet.
        int result = tcd;
        if (result == 0) {
            result = zfl().hashCode();
            // Field order changes the result. If zfl().hashCode() is 1 and every field is null,
            // the hash is 37^5 = 69343957.
            result = result * 37 + (latestTime != null ? latestTime.hashCode() : 0);
            result = result * 37 + (price != null ? price.hashCode() : 0);
            result = result * 37 + (volume != null ? volume.hashCode() : 0);
            result = result * 37 + (direction != null ? direction.hashCode() : 0);
            result = result * 37 + (id != null ? id.hashCode() : 0);
            tcd = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (latestTime != null) builder.append(", latestTime=").append(latestTime);
        if (price != null) builder.append(", price=").append(price);
        if (volume != null) builder.append(", volume=").append(volume);
        if (direction != null) builder.append(", direction=").append(direction);
        if (id != null) builder.append(", id=").append(id);
        // The first ", " is replaced by the prefix. With only price "2" set, the result is
        // "CryptosTick{price=2}"; with nothing set, it is "CryptosTick{}".
        return builder.replace(0, 2, "CryptosTick{").append('}').toString();
    }

    public static final class Builder extends mtb.irt_2.hui_2 {
        public Long latestTime;

        public String price;

        public String volume;

        public Integer direction;

        public Long id;

        public Builder() {
        }

        public Builder setId(Long id) {
            this.id = id;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setDirection(Integer direction) {
            this.direction = direction;
            return this;
        }

        public Builder setVolume(String volume) {
            this.volume = volume;
            return this;
        }

        public Builder setLatestTime(Long latestTime) {
            this.latestTime = latestTime;
            return this;
        }

        public CryptosTick build() {
            return new CryptosTick(latestTime, price, volume, direction, id, super.udr());
        }
    }

    private static final class Adapter extends mtb.hzx_2 {
        public Adapter() {
            super(mtb.zfl_2.LENGTH_DELIMITED, CryptosTick.class);
        }

        public int encodedSize(CryptosTick value) {
            // latestTime and id are both Long but go through different adapters (tcd and tn). The
            // reader must decode each tag with the same adapter used here and in writeTo.
            return mtb.hzx_2.tcd.sbl(1, value.latestTime)
                    + mtb.hzx_2.pio.sbl(2, value.price)
                    + mtb.hzx_2.pio.sbl(3, value.volume)
                    + mtb.hzx_2.hzx.sbl(4, value.direction)
                    + mtb.hzx_2.tn.sbl(5, value.id)
                    + value.zfl().mac();
        }

        public void writeTo(mtb.sbl_2 writer, CryptosTick value) {
            mtb.hzx_2.tcd.uqs(writer, 1, value.latestTime);
            mtb.hzx_2.pio.uqs(writer, 2, value.price);
            mtb.hzx_2.pio.uqs(writer, 3, value.volume);
            mtb.hzx_2.hzx.uqs(writer, 4, value.direction);
            mtb.hzx_2.tn.uqs(writer, 5, value.id);
            writer.hui(value.zfl());
        }

        @Override
        public CryptosTick udr(mtb.pnb_2 reader) throws IOException {
            Builder builder = new Builder();
            // The token taken before the loop is handed back to reader.tsm after it, so both calls
            // must stay around the whole loop.
            long token = reader.irt();
            int tag;
            // A tag of -1 marks the end of the message.
            while ((tag = reader.uqs()) != -1) {
                switch (tag) {
                    case 1: {
                        // If a tag appears twice, the last value wins, because each setter
                        // overwrites.
                        builder.setLatestTime((Long) mtb.hzx_2.tcd.udr(reader));
                        break;
                    }
                    case 2: {
                        builder.setPrice((String) mtb.hzx_2.pio.udr(reader));
                        break;
                    }
                    case 3: {
                        builder.setVolume((String) mtb.hzx_2.pio.udr(reader));
                        break;
                    }
                    case 4: {
                        builder.setDirection((Integer) mtb.hzx_2.hzx.udr(reader));
                        break;
                    }
                    case 5: {
                        builder.setId((Long) mtb.hzx_2.tn.udr(reader));
                        break;
                    }
                    default: {
                        // Tags outside 1 to 5 go to reader.hye instead of a case.
                        reader.hye(tag);
                    }
                }
            }
            // Fields whose tag never appeared stay null. Neither the builder nor build()
            // substitutes DEFAULT_LATEST_TIME or any other default.
            builder.zfl(reader.tsm(token));
            return builder.build();
        }

        @Override
        public void tsm(mtb.sbl_2 protoWriter, Object obj) {
            writeTo(protoWriter, (CryptosTick) obj);
        }

        @Override
        public int pnb(Object obj) {
            return encodedSize((CryptosTick) obj);
        }
    }
}
