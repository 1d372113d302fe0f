/*
 * Defines a message holding a string id, written as tag 1, and a repeated list of ActionCallback
 * values as tag 2, plus kept unknown bytes. ADAPTER encodes and sizes both fields and decodes into
 * a Builder. On that path the tag 1 string arrives through setTopic, and the builder's topic
 * becomes the message's id. equals and hashCode cover id, the list and the unknown bytes.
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

public final class Push
extends Message {
	public static final ProtoAdapter ADAPTER = new ProtoAdapter(FieldEncoding.LENGTH_DELIMITED, Push.class) {

		public void encode(ProtoWriter writer, Push value) {
			ProtoAdapter.stringAdapter.encodeWithTag(writer, 1, value.id);
			// The repeated adapter writes each list element as its own tag 2 entry.
			ActionCallback.ADAPTER.getRepeatedAdapter().encodeWithTag(writer, 2, value.quote);
			writer.writeBytes(value.unknownFields());
		}

		public int encodedSize(Push value) {
			return ProtoAdapter.stringAdapter.encodedSizeWithTag(1, value.id) + ActionCallback.ADAPTER.getRepeatedAdapter().encodedSizeWithTag(2, value.quote) + value.unknownFields().size();
		}

		@Override
		public Push readValue(ProtoReader reader) throws IOException {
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
						// Tag 1 lands in the builder's topic, which build() passes to the
						// constructor as id.
						builder.setTopic((String)ProtoAdapter.stringAdapter.readValue(reader));
						continue;
					case 2: 
						// Each tag 2 occurrence decodes one ActionCallback and appends it, so
						// entries keep their wire order and duplicates are all kept.
						builder.quote.add((ActionCallback)ActionCallback.ADAPTER.readValue(reader));
						continue;
				}
				reader.skipField(tag);
			}
		}

		@Override
		public void writeValue(ProtoWriter writer, Object value) {
			this.encode(writer, (Push) value);
		}

		@Override
		public int encodedSize(Object value) {
			return this.encodedSize((Push) value);
		}
	};
	public final String id;
	public final List<ActionCallback> quote;

	public Push(String id, List<ActionCallback> quote, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.id = id;
		this.quote = Internal.immutableCopyOf("quote", quote);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Push)) {
			return false;
		}
		Push o = (Push)other;
		return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.id, o.id) && this.quote.equals(o.quote);
	}

	@Override
	public int hashCode() {
		int result = this.memoizedHashCode;
		if (result == 0) {
			result = this.unknownFields().hashCode();
			result = result * 37 + (this.id != null ? this.id.hashCode() : 0);
			// The list adds its own hashCode directly, with no null branch as there is for id.
			result = result * 37 + this.quote.hashCode();
			this.memoizedHashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (this.id != null) {
			// The id field is labeled topic= in the text form.
			builder.append(", topic=");
			builder.append(this.id);
		}
		// An empty list is left out of the text form entirely.
		if (!this.quote.isEmpty()) {
			builder.append(", quote=");
			builder.append(this.quote);
		}
		return builder.replace(0, 2, "Push{").append('}').toString();
	}

	public static final class Builder
			extends Message.Builder {
		public String topic;
		/**
		 * Starts as a new mutable list so readValue can append to it directly, since no setter for
		 * quote exists.
		 */
		public List<ActionCallback> quote = Internal.newMutableList();

		public Builder setTopic(String topic) {
			this.topic = topic;
			return this;
		}

		public Push build() {
			return new Push(this.topic, this.quote, this.buildUnknownFields());
		}
	}

}
