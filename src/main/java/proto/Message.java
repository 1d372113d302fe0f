package proto;

import okio.Buffer;
import okio.ByteString;

/** Base of the protocol buffer messages: the adapter that encodes it and the fields it did not know. */
public abstract class Message {
    private final transient ProtoAdapter adapter;
    private final transient ByteString unknownFields;
    /** Subclasses cache their hash here; 0 means not computed yet. */
    protected transient int memoizedHashCode;

    protected Message(ProtoAdapter adapter, ByteString unknownFields) {
        this.adapter = adapter;
        this.unknownFields = unknownFields == null ? ByteString.EMPTY : unknownFields;
    }

    public final ByteString unknownFields() {
        return unknownFields;
    }

    public final ByteString getUnknownFields() {
        return unknownFields;
    }

    public final ProtoAdapter adapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public final byte[] encode() {
        return adapter.encode(this);
    }

    /** Collects the fields a reader did not know while a message is built. */
    public abstract static class Builder {
        private Buffer unknownFieldsBuffer;
        private ProtoWriter unknownFieldsWriter;

        /** Replaces the collected unknown fields. */
        public final Builder setUnknownFields(ByteString unknownFields) {
            unknownFieldsBuffer = null;
            unknownFieldsWriter = null;
            return addUnknownFields(unknownFields);
        }

        public final Builder addUnknownFields(ByteString unknownFields) {
            if (unknownFields != null && unknownFields.size() > 0) {
                writer();
                unknownFieldsBuffer.write(unknownFields);
            }
            return this;
        }

        /** Keeps one field that was read but not understood, such as an enum number with no constant. */
        @SuppressWarnings("unchecked")
        public final Builder addVarint(int tag, FieldEncoding fieldEncoding, Object value) {
            ((ProtoAdapter<Object>) fieldEncoding.rawProtoAdapter()).encodeWithTag(writer(), tag, value);
            return this;
        }

        public final ByteString buildUnknownFields() {
            return unknownFieldsBuffer != null ? unknownFieldsBuffer.snapshot() : ByteString.EMPTY;
        }

        private ProtoWriter writer() {
            if (unknownFieldsBuffer == null) {
                unknownFieldsBuffer = new Buffer();
                unknownFieldsWriter = new ProtoWriter(unknownFieldsBuffer);
            }
            return unknownFieldsWriter;
        }
    }
}
