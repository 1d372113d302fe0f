/*
 * Writes a list as one packed, length-delimited field of its elements' bare values.
 */
package proto

/** A packed repeated field: all elements in one length-delimited field; reading yields one element. */
class PackedAdapter<E>(private val originalAdapter: ProtoAdapter<E>) :
    ProtoAdapter<List<E>>(FieldEncoding.LENGTH_DELIMITED, null as reflect.KFunctionHolder<List<E>>?) {

    /**
     * An empty or null list writes nothing.
     */
    override fun encodeWithTag(writer: ProtoWriter, tag: Int, value: List<E>?) {
        if (value != null && value.isNotEmpty()) super.encodeWithTag(writer, tag, value)
    }

    override fun encodedSizeWithTag(tag: Int, value: List<E>?): Int =
        if (value == null || value.isEmpty()) 0 else super.encodedSizeWithTag(tag, value)

    /**
     * Int32 values 1, 2 and 300 give 1 + 1 + 2 = 4 bytes.
     */
    override fun encodedSize(value: List<E>): Int = value.sumOf { originalAdapter.encodedSize(it) }

    override fun writeValue(writer: ProtoWriter, value: List<E>) {
        value.forEach { originalAdapter.writeValue(writer, it) }
    }

    /**
     * ProtoReader returns packed elements one per nextTag, so each read yields a single element.
     */
    override fun readValue(reader: ProtoReader): List<E> = listOf(originalAdapter.readValue(reader))
}
