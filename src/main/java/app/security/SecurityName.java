/*
 * Converts a two-field protobuf message to an immutable Java object and back: a Lang value at tag
 * 1 and a string at tag 2. ADAPTER writes and sizes both fields in tag order and reads them back
 * into a Builder, which collects the decoded values and any kept unknown bytes until build()
 * creates the instance. equals and hashCode take in the unknown bytes as well as both fields, and
 * hashCode caches its result in the inherited memoizedHashCode.
 */
package app.security;

import okio.ByteString;
import common.Lang;
import internal.Util;
import java.io.IOException;
import proto.FieldEncoding;
import proto.Message;
import proto.ProtoAdapter;
import proto.ProtoReader;
import proto.ProtoWriter;

public final class SecurityName extends Message {
    public static final ProtoAdapter ADAPTER = new ProtoAdapter(FieldEncoding.LENGTH_DELIMITED, SecurityName.class) {
        public void encodeTo(ProtoWriter writer, SecurityName value) {
            Lang.ADAPTER.encodeWithTag(writer, 1, value.lang);
            ProtoAdapter.stringAdapter.encodeWithTag(writer, 2, value.name);
            writer.writeBytes(value.getUnknownFields());
        }

        @Override
        public int encodedSize(Object value) {
            return encodedSize((SecurityName) value);
        }

        public int encodedSize(SecurityName value) {
            // Must stay in step with encodeTo: it covers the same tags plus the unknown bytes. A
            // field added to only one of the two makes the computed size disagree with the bytes
            // actually written.
            return Lang.ADAPTER.encodedSizeWithTag(1, value.lang) + ProtoAdapter.stringAdapter.encodedSizeWithTag(2, value.name) + value.getUnknownFields().size();
        }

        @Override
        public SecurityName readValue(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                // nextTag returns -1 once the message's bytes are used up. Only then are the
                // unknown bytes gathered through endMessage(token) and the instance built, so
                // fields arriving in any order are set first.
                if (tag == -1) {
                    builder.setUnknownFields(reader.endMessage(token));
                    return builder.build();
                }
                switch (tag) {
                    case 1:
                        try {
                            builder.setLang((Lang) Lang.ADAPTER.readValue(reader));
                            break;
                        } catch (UnknownEnumTagException e) {
                            builder.addVarint(tag, FieldEncoding.VARINT, (long) e.tag);
                            break;
                        }
                    case 2:
                        builder.setName((String) ProtoAdapter.stringAdapter.readValue(reader));
                        break;
                    default:
                        // Any tag other than 1 or 2 goes to skipField so the reader moves past its
                        // bytes.
                        reader.skipField(tag);
                        break;
                }
            }
        }

        @Override
        public void writeValue(ProtoWriter writer, Object value) {
            encodeTo(writer, (SecurityName) value);
        }
    };
    public static final Lang DEFAULT_LANG = Lang.LANG_NONE;
    public final Lang lang;
    public final String name;

    public static final class Builder extends Message.Builder {
        public Lang lang;
        public String name;

        /**
         * A field never set stays null, and DEFAULT_LANG is not filled in.
         */
        public SecurityName build() {
            return new SecurityName(this.lang, this.name, super.buildUnknownFields());
        }

        public Builder setLang(Lang lang) {
            this.lang = lang;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }

    public SecurityName(Lang lang, String name, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.lang = lang;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecurityName)) {
            return false;
        }
        SecurityName other = (SecurityName) obj;
        if (getUnknownFields().equals(other.getUnknownFields()) && Util.equal(this.lang, other.lang) && Util.equal(this.name, other.name)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A cached 0 means "not computed yet", so a message whose hash is 0 is rehashed on every
        // call. The fold is (unknownHash * 37 + langHash) * 37 + nameHash, with 0 for a null field
        // and int overflow wrapping.
        int result = this.memoizedHashCode;
        if (result != 0) {
            return result;
        }
        int hashCode = (((getUnknownFields().hashCode() * 37) + (this.lang != null ? this.lang.hashCode() : 0)) * 37) + (this.name != null ? this.name.hashCode() : 0);
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.lang != null) {
            builder.append(", lang=").append(this.lang);
        }
        if (this.name != null) {
            builder.append(", name=").append(this.name);
        }
        // Each present field was appended with a leading ", ", and replace(0, 2, ...) swaps the
        // first of these for the header. With both fields null the builder is empty, end 2 is
        // clamped to length 0, and the result is SecurityName{}.
        return builder.replace(0, 2, "SecurityName{").append('}').toString();
    }
}
