package proto;

import java.io.IOException;

import okio.ByteString;

/**
 * A message none of whose fields the app reads: every field it is sent is kept as an unknown field,
 * so it decodes anything and encodes back the same bytes.
 */
public abstract class UnknownFieldsMessage extends Message {
    protected UnknownFieldsMessage(ProtoAdapter adapter, ByteString unknownFields) {
        super(adapter, unknownFields);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other != null && other.getClass() == getClass()
                && unknownFields().equals(((Message) other).unknownFields());
    }

    @Override
    public int hashCode() {
        return unknownFields().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{}";
    }

    /** Makes the message from the fields read. */
    public interface Factory<M extends UnknownFieldsMessage> {
        M create(ByteString unknownFields);
    }

    public static final class Adapter<M extends UnknownFieldsMessage> extends ProtoAdapter<M> {
        private final Factory<M> factory;

        public Adapter(Class<M> type, Factory<M> factory) {
            super(FieldEncoding.LENGTH_DELIMITED, type);
            this.factory = factory;
        }

        @Override
        public int encodedSize(M value) {
            return value.unknownFields().size();
        }

        @Override
        public void writeValue(ProtoWriter writer, M value) {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public M readValue(ProtoReader reader) throws IOException {
            long token = reader.beginMessage();
            int tag;
            while ((tag = reader.nextTag()) != -1) {
                reader.skipField(tag);
            }
            return factory.create(reader.endMessage(token));
        }
    }
}
