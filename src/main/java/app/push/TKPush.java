/*
 * Defines a message with six fields (an Id, a uint32 price base, TkData, a fixed32 send time held
 * as Long, a LoginActions value and CryptosData), plus kept unknown bytes. ADAPTER encodes them as
 * tags 1 to 6 and decodes each tag into a Builder, whose build() assembles the immutable message.
 * Decoding has one special case: a LoginActions number with no matching constant is handed to the
 * builder as a raw varint instead of failing the read. equals and hashCode cover all six fields
 * and the unknown bytes, while toString lists only the non-null ones.
 */
package app.push;

import java.io.IOException;

import app.security.Id;
import okio.ByteString;
import proto.FieldEncoding;
import proto.Message;
import proto.ProtoAdapter;
import proto.ProtoReader;
import proto.ProtoWriter;
import market.CryptosData;
import market.TkData;
import internal.Internal;

public final class TKPush
extends Message {
	public static final ProtoAdapter ADAPTER = new ProtoAdapter(FieldEncoding.LENGTH_DELIMITED, TKPush.class) {

		public void encode(ProtoWriter writer, TKPush value) {
			Id.ADAPTER.encodeWithTag(writer, 1, value.id);
			ProtoAdapter.uint32Adapter.encodeWithTag(writer, 2, value.priceBase);
			TkData.ADAPTER.encodeWithTag(writer, 3, value.data);
			// fixed32 always writes four bytes, with no varint packing, whatever the value.
			ProtoAdapter.fixed32Adapter.encodeWithTag(writer, 4, value.sendTime);
			// dataType is written through the LoginActions enum adapter under tag 5.
			LoginActions.ADAPTER.encodeWithTag(writer, 5, value.dataType);
			CryptosData.ADAPTER.encodeWithTag(writer, 6, value.cryptosData);
			writer.writeBytes(value.unknownFields());
		}

		public int encodedSize(TKPush value) {
			return Id.ADAPTER.encodedSizeWithTag(1, value.id) + ProtoAdapter.uint32Adapter.encodedSizeWithTag(2, value.priceBase) + TkData.ADAPTER.encodedSizeWithTag(3, value.data)
					+ ProtoAdapter.fixed32Adapter.encodedSizeWithTag(4, value.sendTime) + LoginActions.ADAPTER.encodedSizeWithTag(5, value.dataType) + CryptosData.ADAPTER.encodedSizeWithTag(6, value.cryptosData)
					+ value.unknownFields().size();
		}

		@Override
		public TKPush readValue(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			while (true) {
				int tag = reader.nextTag();
				if (tag == -1) {
					builder.addUnknownFields(reader.endMessage(token));
					return builder.build();
				}
				switch (tag) {
					// Each case ends in break, which leaves the switch and returns to the top of
					// the loop for the next tag; only the default branch calls skipField.
					case 1: {
						builder.setId((Id)Id.ADAPTER.readValue(reader));
						break;
					}
					case 2: {
						builder.setPriceBase((Integer)ProtoAdapter.uint32Adapter.readValue(reader));
						break;
					}
					case 3: {
						builder.setData((TkData)TkData.ADAPTER.readValue(reader));
						break;
					}
					case 4: {
						builder.setSendTime((Long)ProtoAdapter.fixed32Adapter.readValue(reader));
						break;
					}
					case 5: {
						// When the number on the wire matches no LoginActions constant, readValue
						// throws UnknownEnumTagException. The catch passes that number to
						// builder.addVarint under tag 5 with VARINT encoding, so it is not
						// dropped. Example: a value of 99 with no matching constant leaves
						// dataType as it was (null unless an earlier tag 5 set it) and hands 99 to
						// addVarint.
						try {
							builder.setDataType((LoginActions)LoginActions.ADAPTER.readValue(reader));
						}
						catch (ProtoAdapter.UnknownEnumTagException e) {
							builder.addVarint(tag, FieldEncoding.VARINT, (long) e.tag);
						}
						break;
					}
					case 6: {
						builder.setCryptosData((CryptosData)CryptosData.ADAPTER.readValue(reader));
						break;
					}
					default: {
						// Tags without a case are skipped so decoding can go on to the next tag.
						reader.skipField(tag);
					}
				}
			}
		}

		@Override
		public void writeValue(ProtoWriter writer, Object value) {
			this.encode(writer, (TKPush) value);
		}

		@Override
		public int encodedSize(Object value) {
			return this.encodedSize((TKPush) value);
		}
	};
	public static final Integer DEFAULT_PRICE_BASE = 0;
	public static final Long DEFAULT_SEND_TIME = 0L;
	/**
	 * The builder does not use this default: its dataType starts as null.
	 */
	public static final LoginActions DEFAULT_DATA_TYPE = LoginActions.Normal;
	public final Id id;
	public final Integer priceBase;
	public final TkData data;
	public final Long sendTime;
	public final LoginActions dataType;
	public final CryptosData cryptosData;

	public TKPush(Id id, Integer priceBase, TkData data, Long sendTime, LoginActions dataType, CryptosData cryptosData, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.id = id;
		this.priceBase = priceBase;
		this.data = data;
		this.sendTime = sendTime;
		this.dataType = dataType;
		this.cryptosData = cryptosData;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof TKPush)) {
			return false;
		}
		TKPush o = (TKPush)other;
		return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.id, o.id) && Internal.equals(this.priceBase, o.priceBase) && Internal.equals(this.data, o.data)
				&& Internal.equals(this.sendTime, o.sendTime) && Internal.equals(this.dataType, o.dataType) && Internal.equals(this.cryptosData, o.cryptosData);
	}

	@Override
	public int hashCode() {
		// Uses the same memoization as the other messages, where 0 means not yet computed. The
		// fields fold in the order id, priceBase, data, sendTime, dataType, cryptosData; at each
		// step the running value is multiplied by 37, and a null field adds 0.
		int result = this.memoizedHashCode;
		if (result == 0) {
			result = this.unknownFields().hashCode();
			result = result * 37 + (this.id != null ? this.id.hashCode() : 0);
			result = result * 37 + (this.priceBase != null ? this.priceBase.hashCode() : 0);
			result = result * 37 + (this.data != null ? this.data.hashCode() : 0);
			result = result * 37 + (this.sendTime != null ? this.sendTime.hashCode() : 0);
			result = result * 37 + (this.dataType != null ? this.dataType.hashCode() : 0);
			result = result * 37 + (this.cryptosData != null ? this.cryptosData.hashCode() : 0);
			this.memoizedHashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		// Works like the other messages: a present sendTime of 5 alone builds ", sendTime=5", and
		// the replace turns that into TKPush{sendTime=5}.
		StringBuilder builder = new StringBuilder();
		if (this.id != null) {
			builder.append(", id=");
			builder.append(this.id);
		}
		if (this.priceBase != null) {
			builder.append(", priceBase=");
			builder.append(this.priceBase);
		}
		if (this.data != null) {
			builder.append(", data=");
			builder.append(this.data);
		}
		if (this.sendTime != null) {
			builder.append(", sendTime=");
			builder.append(this.sendTime);
		}
		if (this.dataType != null) {
			builder.append(", dataType=");
			builder.append(this.dataType);
		}
		if (this.cryptosData != null) {
			builder.append(", cryptosData=");
			builder.append(this.cryptosData);
		}
		return builder.replace(0, 2, "TKPush{").append('}').toString();
	}

	/**
	 * Mutable collector filled by readValue, one setter per field, each returning this so calls
	 * can be chained.
	 */
	public static final class Builder
			extends Message.Builder {
		public Id id;
		public Integer priceBase;
		public TkData data;
		public Long sendTime;
		public LoginActions dataType;
		public CryptosData cryptosData;

		public Builder setId(Id id) {
			this.id = id;
			return this;
		}

		public Builder setPriceBase(Integer priceBase) {
			this.priceBase = priceBase;
			return this;
		}

		public Builder setData(TkData data) {
			this.data = data;
			return this;
		}

		public Builder setSendTime(Long sendTime) {
			this.sendTime = sendTime;
			return this;
		}

		public Builder setDataType(LoginActions dataType) {
			this.dataType = dataType;
			return this;
		}

		public Builder setCryptosData(CryptosData cryptosData) {
			this.cryptosData = cryptosData;
			return this;
		}

		/**
		 * Fields that were never set stay null in the message, because the DEFAULT_ constants are
		 * not applied here.
		 */
		public TKPush build() {
			return new TKPush(this.id, this.priceBase, this.data, this.sendTime, this.dataType, this.cryptosData, this.buildUnknownFields());
		}
	}

}
