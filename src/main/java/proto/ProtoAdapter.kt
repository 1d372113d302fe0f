/*
 * Base for protobuf-style adapters. Subclasses supply encodedSize, writeValue and readValue, and
 * the base builds byte encoding, decoding and tagged field encoding on okio buffers. Each plain
 * adapter also builds a repeated adapter at construction, plus a packed one unless it is
 * length-delimited; packed and repeated adapters build neither. The companion holds shared
 * built-in adapters for scalars, strings and bytes.
 */
package proto

import okio.Buffer as DataBuffer
import okio.BufferedSink as DataSink
import okio.BufferedSource as DataSource
import classmap.ClassMapping
import reflect.KFunctionHolder

/**
 * Encodes and decodes values of type `E` into their binary form and back.
 */
abstract class ProtoAdapter<E>(
    val fieldEncoding: FieldEncoding,
    val type: KFunctionHolder<E>?,
) {
    constructor(fieldEncoding: FieldEncoding, type: Class<E>) :
            this(fieldEncoding, ClassMapping.holderOf(type))

    /**
     * Null for packed, repeated and length-delimited adapters; repeatedAdapter is null only for
     * packed and repeated ones.
     */
    private val packedAdapter: ProtoAdapter<List<E>>?
    private val repeatedAdapter: ProtoAdapter<List<E>>?

    init {
        val isPackedAdapter = this is PackedAdapter<*>
        if (!isPackedAdapter
            && this !is RepeatedAdapter<*>
            && fieldEncoding != FieldEncoding.LENGTH_DELIMITED
        ) {
            if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) {
                throw IllegalArgumentException("Unable to pack a length-delimited type.")
            }
            packedAdapter = PackedAdapter(this)
        } else {
            packedAdapter = null
        }
        // Without this exclusion, constructing a RepeatedAdapter would run this init and create
        // another one, recursing without end.
        repeatedAdapter = if (this !is RepeatedAdapter<*> && !isPackedAdapter) {
            RepeatedAdapter(this)
        } else {
            null
        }
    }

    /**
     * Throws for packed and repeated adapters, whose repeatedAdapter was left null.
     */
    fun getRepeatedAdapter(): ProtoAdapter<List<E>>                                                                                                                        {
        return repeatedAdapter ?: throw UnsupportedOperationException("Can't create a repeated adapter from a repeated or packed adapter.")
    }
    
    /** Returns the encoded size of `value` when written to a [ProtoWriter]. */
    abstract fun encodedSize(value: E): Int

    /** Writes `value` to `writer`. */
    abstract fun writeValue(writer: ProtoWriter, value: E)

    /** Reads one value from `reader` and returns it. */
    @Throws(java.io.IOException::class)
    abstract fun readValue(reader: ProtoReader): E

    /** Encode `value` and return it as a byte string. */
    fun encode(value: E): ByteArray {
        // Writes into an in-memory buffer, then drains it as the returned bytes.
        val buffer = DataBuffer()
        encodeTo(buffer, value)
        return buffer.readByteArray()
    }

    /** Encode `value` to `sink`. */
    fun encodeTo(sink: DataSink, value: E) {
        // Writes only the bare value with a fresh ProtoWriter; no tag or length prefix is added.
        writeValue(ProtoWriter(sink), value)
    }

    /**
     * Null contributes zero bytes. Length-delimited values add a varint length prefix: for
     * example, a 200-byte payload needs a 2-byte prefix, so with a tagSize of 1 the total is 203.
     */
    open fun encodedSizeWithTag(tag: Int, value: E?): Int {
        if (value == null) return 0

        var nValues = encodedSize(value)
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) {
            nValues += ProtoWriter.varintSize(nValues)
        }
        return ProtoWriter.tagSize(tag) + nValues
    }

    /**
     * Order is tag, then the length prefix for length-delimited encoding, then the value.
     * encodedSize must match what writeValue emits, or the prefix misframes the field. Null writes
     * nothing.
     */
    open fun encodeWithTag(writer: ProtoWriter, tag: Int, value: E?) {
        if (value == null) return
        writer.writeTag(tag, fieldEncoding)
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) {
            writer.writeVarint(encodedSize(value))
        }
        writeValue(writer, value)
    }

    /** Decode `source` and return the value read from it. */
    fun decode(source: DataSource): E {
        // Reads exactly one bare value with no leading tag, mirroring encodeTo.
        return readValue(ProtoReader(source))
    }


    /**
     * Thrown by EnumAdapter.readValue when fromTag returns null; the message names the Java class
     * when a type is known, otherwise null.
     */
    class UnknownEnumTagException(@JvmField val tag: Int, type: KFunctionHolder<*>?) :
        IllegalArgumentException("Unknown enum tag $tag for ${type?.let { ClassMapping.javaClassOf(it) }?.name}")
    /**
     * Each built-in adapter is created once, when the companion is initialized, and shared by all
     * callers.
     */
    companion object {

        @JvmField
        val boolAdapter = BuiltInAdapters.createBool()
        @JvmField
        val int32Adapter = BuiltInAdapters.createInt32()
        @JvmField
        val uint32Adapter = BuiltInAdapters.createUint32()
        @JvmField
        val sint32Adapter = BuiltInAdapters.createSint32()
        @JvmField
        val int64Adapter = BuiltInAdapters.createInt64()
        @JvmField
        val uint64Adapter = BuiltInAdapters.createUint64()
        @JvmField
        val sint64Adapter = BuiltInAdapters.createSint64()
        @JvmField
        val fixed32Adapter = BuiltInAdapters.createFixed32()
        @JvmField
        val fixed64Adapter = BuiltInAdapters.createFixed64()
        @JvmField
        val sfixed32Adapter = BuiltInAdapters.createSfixed32()
        @JvmField
        val sfixed64Adapter = BuiltInAdapters.createSfixed64()
        @JvmField
        val floatAdapter = BuiltInAdapters.createFloat()
        @JvmField
        val doubleAdapter = BuiltInAdapters.createDouble()
        @JvmField
        val stringAdapter = BuiltInAdapters.createString()
        @JvmField
        val bytesAdapter = BuiltInAdapters.createBytes()
    }
}
