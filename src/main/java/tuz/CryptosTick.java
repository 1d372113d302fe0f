/*
 * Holds one trade tick: an int64 time, price and volume as strings, an int32 direction and a
 * uint64 id, on tags 1 to 5. Adapter.readValue decodes each tag with the adapter its type needs,
 * sets it on a Builder and then builds. writeTo and encodedSize emit the five tags in order,
 * followed by the unknown bytes.
 */
package tuz;

import java.io.IOException;

public final class CryptosTick extends proto.Message {
    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    public static final Long ZERO_LONG = Long.valueOf(0);

    public static final Integer ZERO_INTEGER = 0;

    public static final Long DEFAULT_LATEST_TIME = ZERO_LONG;

    /**
     * Each of the five fields is null unless readValue met its tag or a caller set it on the
     * Builder.
     */
    public final Long latestTime;

    public final String price;

    public final String volume;

    /**
     * Carried as int32. The code gives its values no meaning and keeps any integer it reads.
     */
    public final Integer direction;

    public final Long id;

    /**
     * No field is checked, and each is stored as passed.
     */
    public CryptosTick(Long latestTime, String price, String volume, Integer direction, Long id, okio.ByteString unknownFields) {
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
        // Unknown fields are compared first, then the five fields in tag order. A single differing
        // field, or differing unrecognised bytes, makes the result false.
        return (this.unknownFields().equals(o.unknownFields()))
                && (internal.Internal.equals(this.latestTime, o.latestTime))
                && (internal.Internal.equals(this.price, o.price))
                && (internal.Internal.equals(this.volume, o.volume))
                && (internal.Internal.equals(this.direction, o.direction))
                && (internal.Internal.equals(this.id, o.id));
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field; 0 means it has not been computed yet.
        int result = memoizedHashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Field order changes the result. If unknownFields().hashCode() is 1 and every field is null,
            // the hash is 37^5 = 69343957.
            result = result * 37 + (latestTime != null ? latestTime.hashCode() : 0);
            result = result * 37 + (price != null ? price.hashCode() : 0);
            result = result * 37 + (volume != null ? volume.hashCode() : 0);
            result = result * 37 + (direction != null ? direction.hashCode() : 0);
            result = result * 37 + (id != null ? id.hashCode() : 0);
            memoizedHashCode = result;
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
        // Example: latestTime 10 and id 7 give ", latestTime=10, id=7", which becomes
        // "CryptosTick{latestTime=10, id=7}". Fields that are null are left out entirely.
        return builder.replace(0, 2, "CryptosTick{").append('}').toString();
    }

    /**
     * Setters overwrite and return the builder. Any field left unset reaches the constructor as
     * null.
     */
    public static final class Builder extends proto.Message.Builder {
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
            return new CryptosTick(latestTime, price, volume, direction, id, super.buildUnknownFields());
        }
    }

    private static final class Adapter extends proto.ProtoAdapter {
        public Adapter() {
            super(proto.FieldEncoding.LENGTH_DELIMITED, CryptosTick.class);
        }

        public int encodedSize(CryptosTick value) {
            // latestTime and id are both Long but go through different adapters (int64Adapter and uint64Adapter). The
            // reader must decode each tag with the same adapter used here and in writeTo.
            return proto.ProtoAdapter.int64Adapter.encodedSizeWithTag(1, value.latestTime)
                    + proto.ProtoAdapter.stringAdapter.encodedSizeWithTag(2, value.price)
                    + proto.ProtoAdapter.stringAdapter.encodedSizeWithTag(3, value.volume)
                    + proto.ProtoAdapter.int32Adapter.encodedSizeWithTag(4, value.direction)
                    + proto.ProtoAdapter.uint64Adapter.encodedSizeWithTag(5, value.id)
                    + value.unknownFields().size();
        }

        /**
         * Tags go out in ascending order 1 to 5, then the unknown bytes. readValue does not depend
         * on this order, because it dispatches on each tag as it arrives.
         */
        public void writeTo(proto.ProtoWriter writer, CryptosTick value) {
            proto.ProtoAdapter.int64Adapter.encodeWithTag(writer, 1, value.latestTime);
            proto.ProtoAdapter.stringAdapter.encodeWithTag(writer, 2, value.price);
            proto.ProtoAdapter.stringAdapter.encodeWithTag(writer, 3, value.volume);
            proto.ProtoAdapter.int32Adapter.encodeWithTag(writer, 4, value.direction);
            proto.ProtoAdapter.uint64Adapter.encodeWithTag(writer, 5, value.id);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public CryptosTick readValue(proto.ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token taken before the loop is handed back to reader.endMessage after it, so both calls
            // must stay around the whole loop.
            long token = reader.beginMessage();
            int tag;
            // A tag of -1 marks the end of the message.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1: {
                        // A later tag 1 replaces an earlier one, and the same holds for every case
                        // below.
                        builder.setLatestTime((Long) proto.ProtoAdapter.int64Adapter.readValue(reader));
                        break;
                    }
                    case 2: {
                        builder.setPrice((String) proto.ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    }
                    case 3: {
                        builder.setVolume((String) proto.ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    }
                    case 4: {
                        // The Integer cast matches int32Adapter. Changing the adapter for tag 4
                        // needs the same change in encodedSize and writeTo.
                        builder.setDirection((Integer) proto.ProtoAdapter.int32Adapter.readValue(reader));
                        break;
                    }
                    case 5: {
                        // The Long cast matches uint64Adapter, the adapter encodedSize and writeTo
                        // use for tag 5.
                        builder.setId((Long) proto.ProtoAdapter.uint64Adapter.readValue(reader));
                        break;
                    }
                    default: {
                        // Tags outside 1 to 5 go to reader.skipField instead of a case.
                        reader.skipField(tag);
                    }
                }
            }
            // The result of reader.endMessage for this token becomes the unknown fields that build
            // passes to the constructor.
            builder.addUnknownFields(reader.endMessage(token));
            return builder.build();
        }

        @Override
        public void writeValue(proto.ProtoWriter protoWriter, Object value) {
            writeTo(protoWriter, (CryptosTick) value);
        }

        @Override
        public int encodedSize(Object value) {
            return encodedSize((CryptosTick) value);
        }
    }
}
