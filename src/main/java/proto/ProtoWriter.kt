/*
 * Encodes protocol buffer wire values into an okio sink: raw bytes, UTF-8 text, tags, base-128
 * varints and little-endian fixed-width integers, each written straight to the sink. The companion
 * holds pure helpers that build tags, predict varint byte counts without writing anything and
 * apply ZigZag mapping, so sizes can be known before encoding.
 */
package proto

import okio.BufferedSink
import okio.ByteString

/** Writes protocol buffer values to a sink. */
class ProtoWriter(private val sink: BufferedSink) {
    fun writeBytes(value: ByteString) {
        sink.write(value)
    }

    fun writeString(value: String) {
        sink.writeUtf8(value)
    }

    fun writeTag(fieldNumber: Int, fieldEncoding: FieldEncoding) {
        writeVarint(makeTag(fieldNumber, fieldEncoding))
    }

    /** Negative values are sign-extended to ten bytes. */
    fun writeSignedVarint32(value: Int) {
        // Negative values are widened to Long, so their sign bits fill the upper 32 bits and the
        // 64-bit loop emits ten bytes, the same count that int32Size reports.
        if (value >= 0) writeVarint(value) else writeVarint64(value.toLong())
    }

    fun writeVarint(value: Int) {
        var v = value
        // Each pass emits the low seven bits with the 0x80 continuation bit while any higher bit
        // is set. Because ushr shifts in zeros, negative values also stop. For example, 300 is
        // written as 0xAC and then 0x02.
        while (v and 0x7f.inv() != 0) {
            sink.writeByte((v and 0x7f) or 0x80)
            v = v ushr 7
        }
        sink.writeByte(v)
    }

    fun writeVarint64(value: Long) {
        var v = value
        while (v and 0x7fL.inv() != 0L) {
            sink.writeByte((v.toInt() and 0x7f) or 0x80)
            v = v ushr 7
        }
        sink.writeByte(v.toInt())
    }

    fun writeFixed32(value: Int) {
        sink.writeIntLe(value)
    }

    fun writeFixed64(value: Long) {
        sink.writeLongLe(value)
    }

    companion object {
        @JvmStatic
        fun makeTag(fieldNumber: Int, fieldEncoding: FieldEncoding): Int = (fieldNumber shl 3) or fieldEncoding.value

        @JvmStatic
        fun tagSize(tag: Int): Int = varintSize(makeTag(tag, FieldEncoding.VARINT))

        @JvmStatic
        fun int32Size(value: Int): Int = if (value >= 0) varintSize(value) else 10

        @JvmStatic
        fun varintSize(value: Int): Int = when {
            value and (-1 shl 7) == 0 -> 1
            value and (-1 shl 14) == 0 -> 2
            value and (-1 shl 21) == 0 -> 3
            value and (-1 shl 28) == 0 -> 4
            else -> 5
        }

        @JvmStatic
        fun varint64Size(value: Long): Int {
            var v = value
            var size = 1
            while (v and 0x7fL.inv() != 0L) {
                size++
                v = v ushr 7
            }
            return size
        }

        /**
         * ZigZag maps small magnitudes of either sign to small non-negative numbers: 0 becomes 0,
         * -1 becomes 1 and 1 becomes 2. The decoders undo this mapping.
         */
        @JvmStatic
        fun encodeZigZag32(n: Int): Int = (n shl 1) xor (n shr 31)

        @JvmStatic
        fun decodeZigZag32(n: Int): Int = (n ushr 1) xor -(n and 1)

        @JvmStatic
        fun encodeZigZag64(n: Long): Long = (n shl 1) xor (n shr 63)

        @JvmStatic
        fun decodeZigZag64(n: Long): Long = (n ushr 1) xor -(n and 1)
    }
}
