/*
 * Moves a sixteen-field warrant record between protobuf bytes and an immutable object. It uses two
 * enum-coded values at tags 1 and 2, numbers in fixed32, uint32, int32, sint64 and double
 * encodings, and UnderlingId and ActionCallback values at tags 12 and 13 through their own
 * adapters. ADAPTER's encodeTo writes the fields in ascending tag order and encodedSize sums the
 * same terms. readValue fills a Builder tag by tag and then builds, and the constructor copies
 * every Builder field across unchanged. equals and hashCode cover the unknown bytes plus all
 * sixteen fields, with the hash cached in memoizedHashCode, while toString lists only non-null
 * fields.
 */
package app.security;

import okio.ByteString;
import internal.Util;
import java.io.IOException;
import proto.FieldEncoding;
import proto.Message;
import proto.ProtoAdapter;
import proto.ProtoReader;
import proto.ProtoWriter;

public final class WarrantInfo extends Message {
    public static final ProtoAdapter ADAPTER = new ProtoAdapter(FieldEncoding.LENGTH_DELIMITED, WarrantInfo.class) {
        public void encodeTo(ProtoWriter writer, WarrantInfo value) {
            // Tags used are 1–6, 8–13 and 15–18, so 7 and 14 are never written, and on read they
            // fall to the default branch. Unknown bytes kept from decoding are appended after all
            // known fields.
            FunctionObserver.ADAPTER.encodeWithTag(writer, 1, value.currency);
            ContactItem.ADAPTER.encodeWithTag(writer, 2, value.callPutFlag);
            // conversionRatio, maturityDate, lastTrdDate and outstandingQty use fixed32, which by
            // protobuf rules always takes four bytes after the tag. The strike, price and share
            // fields use sint64, whose zigzag step keeps small negative values short.
            ProtoAdapter.fixed32Adapter.encodeWithTag(writer, 3, value.conversionRatio);
            // trdUnit goes out as uint32 and outstandingPct as int32. Under standard varint rules
            // a negative int32 costs ten bytes, unlike the zigzag sint64 fields.
            ProtoAdapter.uint32Adapter.encodeWithTag(writer, 4, value.trdUnit);
            ProtoAdapter.sint64Adapter.encodeWithTag(writer, 5, value.strikePrice);
            ProtoAdapter.fixed32Adapter.encodeWithTag(writer, 6, value.maturityDate);
            ProtoAdapter.fixed32Adapter.encodeWithTag(writer, 8, value.lastTrdDate);
            ProtoAdapter.fixed32Adapter.encodeWithTag(writer, 9, value.outstandingQty);
            ProtoAdapter.int32Adapter.encodeWithTag(writer, 10, value.outstandingPct);
            ProtoAdapter.sint64Adapter.encodeWithTag(writer, 11, value.callPrice);
            UnderlingId.ADAPTER.encodeWithTag(writer, 12, value.underlingId);
            ActionCallback.ADAPTER.encodeWithTag(writer, 13, value.underlingInfo);
            ProtoAdapter.sint64Adapter.encodeWithTag(writer, 15, value.strikeUpper);
            ProtoAdapter.sint64Adapter.encodeWithTag(writer, 16, value.strikeLower);
            ProtoAdapter.sint64Adapter.encodeWithTag(writer, 17, value.issueShares);
            // exchangeRate uses the double encoding, a fixed eight bytes after the tag.
            ProtoAdapter.doubleAdapter.encodeWithTag(writer, 18, value.exchangeRate);
            writer.writeBytes(value.getUnknownFields());
        }

        @Override
        public int encodedSize(Object value) {
            return encodedSize((WarrantInfo) value);
        }

        public int encodedSize(WarrantInfo value) {
            // Mirrors encodeTo term by term, including the unknown bytes. Keep the two in step
            // when adding or removing a field, or the reported size will not match what is
            // written.
            return FunctionObserver.ADAPTER.encodedSizeWithTag(1, value.currency) + ContactItem.ADAPTER.encodedSizeWithTag(2, value.callPutFlag) + ProtoAdapter.fixed32Adapter.encodedSizeWithTag(3, value.conversionRatio) + ProtoAdapter.uint32Adapter.encodedSizeWithTag(4, value.trdUnit) + ProtoAdapter.sint64Adapter.encodedSizeWithTag(5, value.strikePrice) + ProtoAdapter.fixed32Adapter.encodedSizeWithTag(6, value.maturityDate) + ProtoAdapter.fixed32Adapter.encodedSizeWithTag(8, value.lastTrdDate) + ProtoAdapter.fixed32Adapter.encodedSizeWithTag(9, value.outstandingQty) + ProtoAdapter.int32Adapter.encodedSizeWithTag(10, value.outstandingPct) + ProtoAdapter.sint64Adapter.encodedSizeWithTag(11, value.callPrice) + UnderlingId.ADAPTER.encodedSizeWithTag(12, value.underlingId) + ActionCallback.ADAPTER.encodedSizeWithTag(13, value.underlingInfo) + ProtoAdapter.sint64Adapter.encodedSizeWithTag(15, value.strikeUpper) + ProtoAdapter.sint64Adapter.encodedSizeWithTag(16, value.strikeLower) + ProtoAdapter.sint64Adapter.encodedSizeWithTag(17, value.issueShares) + ProtoAdapter.doubleAdapter.encodedSizeWithTag(18, value.exchangeRate) + value.getUnknownFields().size();
        }

        @Override
        public WarrantInfo readValue(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                // -1 from nextTag ends the message. The unknown bytes gathered between
                // beginMessage and endMessage(token) are attached to the builder before build().
                int tag = reader.nextTag();
                if (tag == -1) {
                    builder.setUnknownFields(reader.endMessage(token));
                    return builder.build();
                }
                switch (tag) {
                    case 1:
                        try {
                            // If the number read for tag 1 or 2 is not a known constant, the catch
                            // stores it as a raw varint under the same tag instead of aborting.
                            // The matching field keeps its earlier value, or stays null.
                            builder.setCurrency((FunctionObserver) FunctionObserver.ADAPTER.readValue(reader));
                            break;
                        } catch (UnknownEnumTagException e) {
                            builder.addVarint(tag, FieldEncoding.VARINT, (long) e.tag);
                            break;
                        }
                    case 2:
                        try {
                            builder.setCallPutFlag((ContactItem) ContactItem.ADAPTER.readValue(reader));
                            break;
                        } catch (UnknownEnumTagException e2) {
                            builder.addVarint(tag, FieldEncoding.VARINT, (long) e2.tag);
                            break;
                        }
                    case 3:
                        // Each numeric branch casts the adapter's boxed result to the field's
                        // type. A repeated tag simply calls the setter again, so the last
                        // occurrence wins.
                        builder.setConversionRatio((Long) ProtoAdapter.fixed32Adapter.readValue(reader));
                        break;
                    case 4:
                        builder.setTrdUnit((Integer) ProtoAdapter.uint32Adapter.readValue(reader));
                        break;
                    case 5:
                        builder.setStrikePrice((Long) ProtoAdapter.sint64Adapter.readValue(reader));
                        break;
                    case 6:
                        builder.setMaturityDate((Long) ProtoAdapter.fixed32Adapter.readValue(reader));
                        break;
                    case 8:
                        builder.setLastTrdDate((Long) ProtoAdapter.fixed32Adapter.readValue(reader));
                        break;
                    case 9:
                        builder.setOutstandingQty((Long) ProtoAdapter.fixed32Adapter.readValue(reader));
                        break;
                    case 10:
                        builder.setOutstandingPct((Integer) ProtoAdapter.int32Adapter.readValue(reader));
                        break;
                    case 11:
                        builder.setCallPrice((Long) ProtoAdapter.sint64Adapter.readValue(reader));
                        break;
                    case 12:
                        // Values at tags 12 and 13 are decoded whole by their own adapters and
                        // replaced, not merged, if the tag appears again.
                        builder.setUnderlingId((UnderlingId) UnderlingId.ADAPTER.readValue(reader));
                        break;
                    case 13:
                        builder.setUnderlingInfo((ActionCallback) ActionCallback.ADAPTER.readValue(reader));
                        break;
                    case 15:
                        builder.setStrikeUpper((Long) ProtoAdapter.sint64Adapter.readValue(reader));
                        break;
                    case 16:
                        builder.setStrikeLower((Long) ProtoAdapter.sint64Adapter.readValue(reader));
                        break;
                    case 17:
                        builder.setIssueShares((Long) ProtoAdapter.sint64Adapter.readValue(reader));
                        break;
                    case 18:
                        builder.setExchangeRate((Double) ProtoAdapter.doubleAdapter.readValue(reader));
                        break;
                    default:
                        // Unlisted tags, including 7 and 14, are handed to skipField so the reader
                        // moves past them.
                        reader.skipField(tag);
                        break;
                }
            }
        }

        @Override
        public void writeValue(ProtoWriter writer, Object value) {
            encodeTo(writer, (WarrantInfo) value);
        }
    };
    /**
     * The DEFAULT_ constants are not applied by build() or the constructor. A field never set
     * stays null and is left out of toString.
     */
    public static final FunctionObserver DEFAULT_CURRENCY = FunctionObserver.OTH;
    public static final ContactItem DEFAULT_CALL_PUT_FLAG = ContactItem.All;
    /**
     * Every Long default chains back to ZERO_LONG and so refers to that one instance of 0.
     * DEFAULT_OUTSTANDING_PCT is ZERO_INTEGER, and DEFAULT_EXCHANGE_RATE is a separate 0.0.
     */
    public static final Long ZERO_LONG = Long.valueOf(0);
    public static final Integer ZERO_INTEGER = 0;
    public static final Long DEFAULT_CONVERSION_RATIO = ZERO_LONG;
    public static final Long DEFAULT_STRIKE_PRICE = DEFAULT_CONVERSION_RATIO;
    public static final Long DEFAULT_MATURITY_DATE = DEFAULT_STRIKE_PRICE;
    public static final Long DEFAULT_LAST_TRD_DATE = DEFAULT_MATURITY_DATE;
    public static final Integer DEFAULT_OUTSTANDING_PCT = ZERO_INTEGER;
    public static final Long DEFAULT_OUTSTANDING_QTY = DEFAULT_LAST_TRD_DATE;
    public static final Long DEFAULT_CALL_PRICE = DEFAULT_OUTSTANDING_QTY;
    public static final Long DEFAULT_STRIKE_UPPER = DEFAULT_CALL_PRICE;
    public static final Long DEFAULT_STRIKE_LOWER = DEFAULT_STRIKE_UPPER;
    public static final Double DEFAULT_EXCHANGE_RATE = Double.valueOf(0.0d);
    public final FunctionObserver currency;
    public final ContactItem callPutFlag;
    public final Long conversionRatio;
    public final Integer trdUnit;
    public final Long strikePrice;
    public final Long maturityDate;
    public final Long lastTrdDate;
    public final Long outstandingQty;
    public final Integer outstandingPct;
    public final Long callPrice;
    public final UnderlingId underlingId;
    public final ActionCallback underlingInfo;
    public final Long strikeUpper;
    public final Long strikeLower;
    public final Long issueShares;
    public final Double exchangeRate;

    /**
     * Public-field accumulator that readValue fills one tag at a time. Each setter returns this so
     * calls can be chained.
     */
    public static final class Builder extends Message.Builder {
        public Long callPrice;
        public Long conversionRatio;
        public FunctionObserver currency;
        public Double exchangeRate;
        public Long issueShares;
        public Long lastTrdDate;
        public Long maturityDate;
        public Integer outstandingPct;
        public Long outstandingQty;
        public Long strikeLower;
        public Long strikePrice;
        public Long strikeUpper;
        public ContactItem callPutFlag;
        public Integer trdUnit;
        public UnderlingId underlingId;
        public ActionCallback underlingInfo;

        public WarrantInfo build() {
            // The constructor reads every field from this builder, so a field added to Builder
            // must also be copied there to reach the message.
            return new WarrantInfo(this, super.buildUnknownFields());
        }

        public Builder setCurrency(FunctionObserver currency) {
            this.currency = currency;
            return this;
        }

        public Builder setCallPutFlag(ContactItem callPutFlag) {
            this.callPutFlag = callPutFlag;
            return this;
        }

        public Builder setConversionRatio(Long conversionRatio) {
            this.conversionRatio = conversionRatio;
            return this;
        }

        public Builder setStrikePrice(Long strikePrice) {
            this.strikePrice = strikePrice;
            return this;
        }

        public Builder setMaturityDate(Long maturityDate) {
            this.maturityDate = maturityDate;
            return this;
        }

        public Builder setLastTrdDate(Long lastTrdDate) {
            this.lastTrdDate = lastTrdDate;
            return this;
        }

        public Builder setOutstandingPct(Integer outstandingPct) {
            this.outstandingPct = outstandingPct;
            return this;
        }

        public Builder setOutstandingQty(Long outstandingQty) {
            this.outstandingQty = outstandingQty;
            return this;
        }

        public Builder setCallPrice(Long callPrice) {
            this.callPrice = callPrice;
            return this;
        }

        public Builder setUnderlingInfo(ActionCallback underlingInfo) {
            this.underlingInfo = underlingInfo;
            return this;
        }

        public Builder setTrdUnit(Integer trdUnit) {
            this.trdUnit = trdUnit;
            return this;
        }

        public Builder setUnderlingId(UnderlingId underlingId) {
            this.underlingId = underlingId;
            return this;
        }

        public Builder setStrikeUpper(Long strikeUpper) {
            this.strikeUpper = strikeUpper;
            return this;
        }

        public Builder setStrikeLower(Long strikeLower) {
            this.strikeLower = strikeLower;
            return this;
        }

        public Builder setIssueShares(Long issueShares) {
            this.issueShares = issueShares;
            return this;
        }

        public Builder setExchangeRate(Double exchangeRate) {
            this.exchangeRate = exchangeRate;
            return this;
        }
    }

    /**
     * Assigns the builder's current references to final fields, so later setter calls on the
     * builder do not change this message.
     */
    public WarrantInfo(Builder builder, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.currency = builder.currency;
        this.callPutFlag = builder.callPutFlag;
        this.conversionRatio = builder.conversionRatio;
        this.trdUnit = builder.trdUnit;
        this.strikePrice = builder.strikePrice;
        this.maturityDate = builder.maturityDate;
        this.lastTrdDate = builder.lastTrdDate;
        this.outstandingQty = builder.outstandingQty;
        this.outstandingPct = builder.outstandingPct;
        this.callPrice = builder.callPrice;
        this.underlingId = builder.underlingId;
        this.underlingInfo = builder.underlingInfo;
        this.strikeUpper = builder.strikeUpper;
        this.strikeLower = builder.strikeLower;
        this.issueShares = builder.issueShares;
        this.exchangeRate = builder.exchangeRate;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WarrantInfo)) {
            return false;
        }
        WarrantInfo other = (WarrantInfo) obj;
        // The unknown bytes are compared first, then each field through Util.equal. Two messages
        // that differ only in bytes kept for unrecognised tags are therefore unequal.
        if (getUnknownFields().equals(other.getUnknownFields()) && Util.equal(this.currency, other.currency) && Util.equal(this.callPutFlag, other.callPutFlag) && Util.equal(this.conversionRatio, other.conversionRatio) && Util.equal(this.trdUnit, other.trdUnit) && Util.equal(this.strikePrice, other.strikePrice) && Util.equal(this.maturityDate, other.maturityDate) && Util.equal(this.lastTrdDate, other.lastTrdDate) && Util.equal(this.outstandingQty, other.outstandingQty) && Util.equal(this.outstandingPct, other.outstandingPct) && Util.equal(this.callPrice, other.callPrice) && Util.equal(this.underlingId, other.underlingId) && Util.equal(this.underlingInfo, other.underlingInfo) && Util.equal(this.strikeUpper, other.strikeUpper) && Util.equal(this.strikeLower, other.strikeLower) && Util.equal(this.issueShares, other.issueShares) && Util.equal(this.exchangeRate, other.exchangeRate)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A cached 0 means the hash has not been computed yet, so a message whose hash comes out
        // as 0 is recomputed every time.
        int result = this.memoizedHashCode;
        if (result != 0) {
            return result;
        }
        // Each step multiplies the running value by 37 and adds the next field's hash, or 0 when
        // null, letting int overflow wrap. The trailing * 37 makes room for exchangeRate, added
        // below. Example: with unknown-bytes hash u and only currency set with hash c, this line
        // yields (u * 37 + c) * 37^15, wrapped to int, and the result adds 0.
        int hashCode = ((((((((((((((((((((((((((((((getUnknownFields().hashCode() * 37) + (this.currency != null ? this.currency.hashCode() : 0)) * 37) + (this.callPutFlag != null ? this.callPutFlag.hashCode() : 0)) * 37) + (this.conversionRatio != null ? this.conversionRatio.hashCode() : 0)) * 37) + (this.trdUnit != null ? this.trdUnit.hashCode() : 0)) * 37) + (this.strikePrice != null ? this.strikePrice.hashCode() : 0)) * 37) + (this.maturityDate != null ? this.maturityDate.hashCode() : 0)) * 37) + (this.lastTrdDate != null ? this.lastTrdDate.hashCode() : 0)) * 37) + (this.outstandingQty != null ? this.outstandingQty.hashCode() : 0)) * 37) + (this.outstandingPct != null ? this.outstandingPct.hashCode() : 0)) * 37) + (this.callPrice != null ? this.callPrice.hashCode() : 0)) * 37) + (this.underlingId != null ? this.underlingId.hashCode() : 0)) * 37) + (this.underlingInfo != null ? this.underlingInfo.hashCode() : 0)) * 37) + (this.strikeUpper != null ? this.strikeUpper.hashCode() : 0)) * 37) + (this.strikeLower != null ? this.strikeLower.hashCode() : 0)) * 37) + (this.issueShares != null ? this.issueShares.hashCode() : 0)) * 37;
        int exchangeRateHash = 0;
        if (this.exchangeRate != null) {
            // Double.hashCode comes from the value's bit pattern, so 0.0 and -0.0 hash
            // differently.
            exchangeRateHash = this.exchangeRate.hashCode();
        }
        result = hashCode + exchangeRateHash;
        this.memoizedHashCode = result;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.currency != null) {
            builder.append(", currency=").append(this.currency);
        }
        if (this.callPutFlag != null) {
            builder.append(", callPutFlag=").append(this.callPutFlag);
        }
        if (this.conversionRatio != null) {
            builder.append(", conversionRatio=").append(this.conversionRatio);
        }
        if (this.trdUnit != null) {
            builder.append(", trdUnit=").append(this.trdUnit);
        }
        if (this.strikePrice != null) {
            builder.append(", strikePrice=").append(this.strikePrice);
        }
        if (this.maturityDate != null) {
            builder.append(", maturityDate=").append(this.maturityDate);
        }
        if (this.lastTrdDate != null) {
            builder.append(", lastTrdDate=").append(this.lastTrdDate);
        }
        if (this.outstandingQty != null) {
            builder.append(", outstandingQty=").append(this.outstandingQty);
        }
        if (this.outstandingPct != null) {
            builder.append(", outstandingPct=").append(this.outstandingPct);
        }
        if (this.callPrice != null) {
            builder.append(", callPrice=").append(this.callPrice);
        }
        if (this.underlingId != null) {
            // underlingId is printed under the label underlingID.
            builder.append(", underlingID=").append(this.underlingId);
        }
        if (this.underlingInfo != null) {
            builder.append(", underlingInfo=").append(this.underlingInfo);
        }
        if (this.strikeUpper != null) {
            builder.append(", strikeUpper=").append(this.strikeUpper);
        }
        if (this.strikeLower != null) {
            builder.append(", strikeLower=").append(this.strikeLower);
        }
        if (this.issueShares != null) {
            builder.append(", issueShares=").append(this.issueShares);
        }
        if (this.exchangeRate != null) {
            builder.append(", exchangeRate=").append(this.exchangeRate);
        }
        // Every appended entry starts with ", ", and replacing characters 0–2 turns the first one
        // into the "WarrantInfo{" header. With no fields set, end 2 is clamped to the empty length
        // and the output is WarrantInfo{}.
        return builder.replace(0, 2, "WarrantInfo{").append('}').toString();
    }
}
