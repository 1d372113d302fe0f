/*
 * Builds one ProtoAdapter per protocol buffer scalar type, each fixing the wire encoding and the
 * boxed Java class of its values. Each adapter's encodedSize counts only the value's own bytes,
 * never its tag or a length prefix. Types with the same wire form share a private factory:
 * varint64 serves int64 and uint64, fixed32 serves sfixed32, and fixed64 serves both fixed64 and
 * sfixed64. Each call returns a new adapter object.
 */
package proto

import okio.ByteString
import java.net.ProtocolException

/** Adapters of the protocol buffer scalar types. */
object BuiltInAdapters {
    /**
     * A common base, so every adapter can be an anonymous object that only supplies size, write
     * and read.
     */
    private abstract class Scalar<E>(encoding: FieldEncoding, type: Class<E>) : ProtoAdapter<E>(encoding, type)

    @JvmStatic
    fun createBool(): ProtoAdapter<Boolean> = object : Scalar<Boolean>(FieldEncoding.VARINT, Boolean::class.javaObjectType) {
        override fun encodedSize(value: Boolean) = 1
        override fun writeValue(writer: ProtoWriter, value: Boolean) = writer.writeVarint(if (value) 1 else 0)
        /**
         * Only 0 and 1 decode; a varint of 2 fails with ProtocolException instead of being read as
         * true.
         */
        override fun readValue(reader: ProtoReader): Boolean = when (val v = reader.readVarint32()) {
            0 -> false
            1 -> true
            else -> throw ProtocolException("Invalid boolean value 0x%02x".format(v))
        }
    }

    @JvmStatic
    fun createInt32(): ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.VARINT, Int::class.javaObjectType) {
        // In the protobuf encoding a negative int32 is written sign-extended as a 64-bit varint,
        // ten bytes for -1; reading keeps only the low 32 bits, which gives -1 back.
        override fun encodedSize(value: Int) = ProtoWriter.int32Size(value)
        override fun writeValue(writer: ProtoWriter, value: Int) = writer.writeSignedVarint32(value)
        override fun readValue(reader: ProtoReader) = reader.readVarint32()
    }

    @JvmStatic
    fun createUint32(): ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.VARINT, Int::class.javaObjectType) {
        override fun encodedSize(value: Int) = ProtoWriter.varintSize(value)
        override fun writeValue(writer: ProtoWriter, value: Int) = writer.writeVarint(value)
        override fun readValue(reader: ProtoReader) = reader.readVarint32()
    }

    @JvmStatic
    fun createSint32(): ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.VARINT, Int::class.javaObjectType) {
        // ZigZag maps signed values to unsigned ones before varint encoding, so -1 becomes 1 and 1
        // becomes 2, and small negative numbers take one byte instead of ten.
        override fun encodedSize(value: Int) = ProtoWriter.varintSize(ProtoWriter.encodeZigZag32(value))
        override fun writeValue(writer: ProtoWriter, value: Int) = writer.writeVarint(ProtoWriter.encodeZigZag32(value))
        override fun readValue(reader: ProtoReader) = ProtoWriter.decodeZigZag32(reader.readVarint32())
    }

    /**
     * Identity map: int64 and uint64 share the same varint bits, so a uint64 above Long.MAX_VALUE
     * reads back as a negative Long.
     */
    @JvmStatic
    fun createInt64(): ProtoAdapter<Long> = varint64 { it }

    @JvmStatic
    fun createUint64(): ProtoAdapter<Long> = varint64 { it }

    @JvmStatic
    fun createSint64(): ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.VARINT, Long::class.javaObjectType) {
        override fun encodedSize(value: Long) = ProtoWriter.varint64Size(ProtoWriter.encodeZigZag64(value))
        override fun writeValue(writer: ProtoWriter, value: Long) = writer.writeVarint64(ProtoWriter.encodeZigZag64(value))
        override fun readValue(reader: ProtoReader) = ProtoWriter.decodeZigZag64(reader.readVarint64())
    }

    /** Unsigned 32-bit values, carried as Long. */
    @JvmStatic
    fun createFixed32(): ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.FIXED32, Long::class.javaObjectType) {
        // Always four bytes, whatever the value.
        override fun encodedSize(value: Long) = 4
        // Only the low 32 bits of the Long are written.
        override fun writeValue(writer: ProtoWriter, value: Long) = writer.writeFixed32(value.toInt())
        // The mask undoes sign extension: the bytes of 0xFFFFFFFF read as Int -1 and come back as
        // 4294967295.
        override fun readValue(reader: ProtoReader) = reader.readFixed32().toLong() and 0xffffffffL
    }

    /**
     * Uses the same four little-endian bytes as fixed32, but keeps the value as a signed Int.
     */
    @JvmStatic
    fun createSfixed32(): ProtoAdapter<Int> = fixed32()

    @JvmStatic
    fun createFixed64(): ProtoAdapter<Long> = fixed64()

    @JvmStatic
    fun createSfixed64(): ProtoAdapter<Long> = fixed64()

    @JvmStatic
    fun createFloat(): ProtoAdapter<Float> = object : Scalar<Float>(FieldEncoding.FIXED32, Float::class.javaObjectType) {
        override fun encodedSize(value: Float) = 4
        // Writes the IEEE 754 bit pattern, so the float travels as a fixed32.
        override fun writeValue(writer: ProtoWriter, value: Float) = writer.writeFixed32(value.toBits())
        override fun readValue(reader: ProtoReader) = Float.fromBits(reader.readFixed32())
    }

    @JvmStatic
    fun createDouble(): ProtoAdapter<Double> = object : Scalar<Double>(FieldEncoding.FIXED64, Double::class.javaObjectType) {
        override fun encodedSize(value: Double) = 8
        override fun writeValue(writer: ProtoWriter, value: Double) = writer.writeFixed64(value.toBits())
        override fun readValue(reader: ProtoReader) = Double.fromBits(reader.readFixed64())
    }

    @JvmStatic
    fun createString(): ProtoAdapter<String> = object : Scalar<String>(FieldEncoding.LENGTH_DELIMITED, String::class.java) {
        // Counts UTF-8 bytes, not chars: "é" is one char but two bytes.
        override fun encodedSize(value: String) = value.toByteArray(Charsets.UTF_8).size
        override fun writeValue(writer: ProtoWriter, value: String) = writer.writeString(value)
        override fun readValue(reader: ProtoReader) = reader.readString()
    }

    @JvmStatic
    fun createBytes(): ProtoAdapter<ByteString> = object : Scalar<ByteString>(FieldEncoding.LENGTH_DELIMITED, ByteString::class.java) {
        override fun encodedSize(value: ByteString) = value.size
        override fun writeValue(writer: ProtoWriter, value: ByteString) = writer.writeBytes(value)
        override fun readValue(reader: ProtoReader) = reader.readBytes()
    }

    /**
     * Shared by the 64-bit varint types; map is applied to each value before writing and after
     * reading.
     */
    private fun varint64(map: (Long) -> Long): ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.VARINT, Long::class.javaObjectType) {
        override fun encodedSize(value: Long) = ProtoWriter.varint64Size(map(value))
        override fun writeValue(writer: ProtoWriter, value: Long) = writer.writeVarint64(map(value))
        override fun readValue(reader: ProtoReader) = map(reader.readVarint64())
    }

    private fun fixed32(): ProtoAdapter<Int> = object : Scalar<Int>(FieldEncoding.FIXED32, Int::class.javaObjectType) {
        override fun encodedSize(value: Int) = 4
        override fun writeValue(writer: ProtoWriter, value: Int) = writer.writeFixed32(value)
        override fun readValue(reader: ProtoReader) = reader.readFixed32()
    }

    private fun fixed64(): ProtoAdapter<Long> = object : Scalar<Long>(FieldEncoding.FIXED64, Long::class.javaObjectType) {
        override fun encodedSize(value: Long) = 8
        override fun writeValue(writer: ProtoWriter, value: Long) = writer.writeFixed64(value)
        override fun readValue(reader: ProtoReader) = reader.readFixed64()
    }
}
