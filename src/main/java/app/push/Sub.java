/*
 * Defines a message made of a repeated string list under tag 1, plus kept unknown bytes. ADAPTER
 * writes each string as its own tag 1 field. It decodes by appending every tag 1 value to the
 * Builder's list, which build() hands to the constructor. equals and hashCode depend only on that
 * list and the unknown bytes.
 */
package app.push;

import java.io.IOException;
import java.util.List;

import okio.ByteString;
import internal.Internal;
import proto.FieldEncoding;
import proto.Message;
import proto.ProtoAdapter;
import proto.ProtoReader;
import proto.ProtoWriter;

public final class Sub
extends Message {
	public static final ProtoAdapter ADAPTER = new ProtoAdapter(FieldEncoding.LENGTH_DELIMITED, Sub.class) {

		public void encode(ProtoWriter writer, Sub value) {
			// Each string in topic is written as a separate tag 1 field, one per element.
			ProtoAdapter.stringAdapter.getRepeatedAdapter().encodeWithTag(writer, 1, value.topic);
			writer.writeBytes(value.unknownFields());
		}

		public int encodedSize(Sub value) {
			return ProtoAdapter.stringAdapter.getRepeatedAdapter().encodedSizeWithTag(1, value.topic) + value.unknownFields().size();
		}

		@Override
		public Sub readValue(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			while (true) {
				int tag = reader.nextTag();
				if (tag == -1) {
					builder.addUnknownFields(reader.endMessage(token));
					return builder.build();
				}
				switch (tag) {
					case 1: 
						// Appends rather than replaces, so three tag 1 fields on the wire become a
						// three-element list in the same order.
						builder.topic.add((String)ProtoAdapter.stringAdapter.readValue(reader));
						continue;
				}
				reader.skipField(tag);
			}
		}

		@Override
		public void writeValue(ProtoWriter writer, Object value) {
			this.encode(writer, (Sub) value);
		}

		@Override
		public int encodedSize(Object value) {
			return this.encodedSize((Sub) value);
		}
	};
	public final List<String> topic;

	public Sub(List<String> topic, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.topic = Internal.immutableCopyOf("topic", topic);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Sub)) {
			return false;
		}
		Sub o = (Sub)other;
		return this.unknownFields().equals(o.unknownFields()) && this.topic.equals(o.topic);
	}

	@Override
	public int hashCode() {
		int result = this.memoizedHashCode;
		if (result == 0) {
			result = this.unknownFields().hashCode();
			result = result * 37 + this.topic.hashCode();
			this.memoizedHashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// An empty list gives just Sub{}.
		if (!this.topic.isEmpty()) {
			builder.append(", topic=");
			builder.append(this.topic);
		}
		return builder.replace(0, 2, "Sub{").append('}').toString();
	}

	public static final class Builder
			extends Message.Builder {
		/**
		 * Starts as an empty mutable list that readValue appends to.
		 */
		public List<String> topic = Internal.newMutableList();

		public Builder setTopic(List<String> topic) {
			// Passes the list to Internal.checkElementsNotNull, then stores that same list
			// reference in place of the builder's own, dropping anything already appended.
			Internal.checkElementsNotNull(topic);
			this.topic = topic;
			return this;
		}

		public Sub build() {
			return new Sub(this.topic, this.buildUnknownFields());
		}
	}

}
