package proto

import classmap.ClassMapping
import reflect.KFunctionHolder

/**
 * A protocol adapter for types with well-defined integer values. Kotlin or Java enum types are
 * expected to implement [EnumValue].
 */
abstract class EnumAdapter<E : EnumValue> protected constructor(type: KFunctionHolder<E>) :
    ProtoAdapter<E>(FieldEncoding.VARINT, type) {
    constructor(type: Class<E>) : this(ClassMapping.holderOf(type))

    protected abstract fun fromTag(tag: Int): E?

    override fun readValue(reader: ProtoReader): E {
        val tag = reader.readVarint()
        // A tag that fromTag does not know throws instead of yielding null, so it fails the whole
        // read.
        return fromTag(tag) ?: throw UnknownEnumTagException(tag, type)
    }

    override fun writeValue(writer: ProtoWriter, value: E) {
        // This writes the constant's integer value, not its ordinal. The writer and encodedSize
        // must both use value.value.
        writer.writeVarint(value.value)
    }

    override fun encodedSize(value: E): Int = ProtoWriter.varintSize(value.value)
}
