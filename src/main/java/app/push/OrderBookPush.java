/*
 * Defines an immutable protobuf-style message with four optional fields (an Id, a uint32 price
 * base, a SecurityUtil value held as orderBook, and a CfdOrderBook), plus unrecognized bytes kept
 * from decoding. The static ADAPTER writes the fields as tags 1 to 4 and then appends the kept
 * bytes. It reads by looping over tags into a Builder, whose build() produces the final object.
 * encodedSize mirrors encode field for field, so the output can be sized before writing. equals
 * and hashCode cover the four fields and the kept bytes, while toString shows only the non-null
 * fields.
 */
package app.push;

import java.io.IOException;

import app.security.Id;
import okio.ByteString;
import internal.Internal;
import market.CfdOrderBook;
import market.SecurityUtil;
import proto.FieldEncoding;
import proto.Message;
import proto.ProtoAdapter;
import proto.ProtoReader;
import proto.ProtoWriter;

public final class OrderBookPush
extends Message {
	/**
	 * Declared with length-delimited wire encoding, the encoding used for nested messages.
	 */
	public static final ProtoAdapter ADAPTER = new ProtoAdapter(FieldEncoding.LENGTH_DELIMITED, OrderBookPush.class) {

		public void encode(ProtoWriter writer, OrderBookPush value) {
			// The order of calls sets the byte order on the wire: tags 1, 2, 3, 4, then the raw
			// unknown bytes kept from decoding, so re-encoding a decoded message also writes back
			// fields this class has no case for.
			Id.ADAPTER.encodeWithTag(writer, 1, value.id);
			ProtoAdapter.uint32Adapter.encodeWithTag(writer, 2, value.priceBase);
			SecurityUtil.ADAPTER.encodeWithTag(writer, 3, value.orderBook);
			CfdOrderBook.ADAPTER.encodeWithTag(writer, 4, value.cfdOrderBook);
			writer.writeBytes(value.unknownFields());
		}

		public int encodedSize(OrderBookPush value) {
			// Must sum exactly the tags and adapters that encode writes; if a field is added to
			// one and not the other, the declared length will not match the bytes written.
			return Id.ADAPTER.encodedSizeWithTag(1, value.id) + ProtoAdapter.uint32Adapter.encodedSizeWithTag(2, value.priceBase) + SecurityUtil.ADAPTER.encodedSizeWithTag(3, value.orderBook)
					+ CfdOrderBook.ADAPTER.encodedSizeWithTag(4, value.cfdOrderBook) + value.unknownFields().size();
		}

		@Override
		public OrderBookPush readValue(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			// The token from beginMessage is handed back to endMessage when this message ends, so
			// the reader knows where the nested block stops.
			long token = reader.beginMessage();
			while (true) {
				int tag = reader.nextTag();
				// -1 marks the end of this message; whatever endMessage returns is attached to the
				// builder as unknown fields before building.
				if (tag == -1) {
					builder.addUnknownFields(reader.endMessage(token));
					return builder.build();
				}
				switch (tag) {
					case 1: 
						builder.setId((Id)Id.ADAPTER.readValue(reader));
						continue;
					case 2: 
						builder.setPriceBase((Integer)ProtoAdapter.uint32Adapter.readValue(reader));
						continue;
					case 3: 
						builder.setOrderBook((SecurityUtil)SecurityUtil.ADAPTER.readValue(reader));
						continue;
					case 4: 
						builder.setCfdOrderBook((CfdOrderBook)CfdOrderBook.ADAPTER.readValue(reader));
						continue;
				}
				// Any tag other than 1 to 4 falls out of the switch and is handed to skipField, so
				// decoding continues past fields that have no case here.
				reader.skipField(tag);
			}
		}

		@Override
		public void writeValue(ProtoWriter writer, Object value) {
			// The untyped entry points cast and delegate to the typed encode and encodedSize, so
			// passing any other type throws ClassCastException.
			this.encode(writer, (OrderBookPush) value);
		}

		@Override
		public int encodedSize(Object value) {
			return this.encodedSize((OrderBookPush) value);
		}
	};
	public static final Integer DEFAULT_PRICE_BASE = 0;
	public final Id id;
	public final Integer priceBase;
	public final SecurityUtil orderBook;
	public final CfdOrderBook cfdOrderBook;

	public OrderBookPush(Id id, Integer priceBase, SecurityUtil orderBook, CfdOrderBook cfdOrderBook, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.id = id;
		this.priceBase = priceBase;
		this.orderBook = orderBook;
		this.cfdOrderBook = cfdOrderBook;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof OrderBookPush)) {
			return false;
		}
		OrderBookPush o = (OrderBookPush)other;
		// The kept unknown bytes take part in equality, so two messages with equal fields but
		// different extra bytes are unequal.
		return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.id, o.id) && Internal.equals(this.priceBase, o.priceBase) && Internal.equals(this.orderBook, o.orderBook) && Internal.equals(this.cfdOrderBook, o.cfdOrderBook);
	}

	@Override
	public int hashCode() {
		// A value of 0 means not yet computed, so a hash that truly comes out as 0 is recomputed
		// on every call. Example: unknown-field hash 1, id hash 2 and the other fields null gives
		// 1*37+2=39, then 1443, 53391, and finally 1975467.
		int result = this.memoizedHashCode;
		if (result == 0) {
			result = this.unknownFields().hashCode();
			result = result * 37 + (this.id != null ? this.id.hashCode() : 0);
			result = result * 37 + (this.priceBase != null ? this.priceBase.hashCode() : 0);
			result = result * 37 + (this.orderBook != null ? this.orderBook.hashCode() : 0);
			result = result * 37 + (this.cfdOrderBook != null ? this.cfdOrderBook.hashCode() : 0);
			this.memoizedHashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		// Each present field is appended with a leading ", ", and the replace at the end swaps
		// those first two characters for the class prefix. An id alone gives
		// OrderBookPush{id=...}, and with no fields the empty builder becomes OrderBookPush{}.
		StringBuilder builder = new StringBuilder();
		if (this.id != null) {
			builder.append(", id=");
			builder.append(this.id);
		}
		if (this.priceBase != null) {
			builder.append(", priceBase=");
			builder.append(this.priceBase);
		}
		if (this.orderBook != null) {
			builder.append(", order_book=");
			builder.append(this.orderBook);
		}
		if (this.cfdOrderBook != null) {
			builder.append(", cfdOrderBook=");
			builder.append(this.cfdOrderBook);
		}
		return builder.replace(0, 2, "OrderBookPush{").append('}').toString();
	}

	/**
	 * Mutable collector filled by readValue. Its setters return this for chaining, and build()
	 * passes the current values and the collected unknown bytes to the constructor.
	 */
	public static final class Builder
			extends Message.Builder {
		public Id id;
		public Integer priceBase;
		public SecurityUtil orderBook;
		public CfdOrderBook cfdOrderBook;

		public Builder setId(Id id) {
			this.id = id;
			return this;
		}

		public Builder setPriceBase(Integer priceBase) {
			this.priceBase = priceBase;
			return this;
		}

		public Builder setOrderBook(SecurityUtil orderBook) {
			this.orderBook = orderBook;
			return this;
		}

		public Builder setCfdOrderBook(CfdOrderBook cfdOrderBook) {
			this.cfdOrderBook = cfdOrderBook;
			return this;
		}

		public OrderBookPush build() {
			return new OrderBookPush(this.id, this.priceBase, this.orderBook, this.cfdOrderBook, this.buildUnknownFields());
		}
	}

}
