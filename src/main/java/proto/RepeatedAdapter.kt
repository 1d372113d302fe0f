/*
 * Lifts an element adapter to a list field written unpacked: both sizing and encoding repeat the
 * element's tagged form once per element. A null list costs and writes nothing. The untagged entry
 * points throw, because a list has no single body.
 */
package proto

/** A repeated field: each element is written with its own tag; reading yields one element. */
class RepeatedAdapter<E>(private val originalAdapter: ProtoAdapter<E>) :
    ProtoAdapter<List<E>>(originalAdapter.fieldEncoding, null as reflect.KFunctionHolder<List<E>>?) {

    override fun encodedSize(value: List<E>): Int = throw UnsupportedOperationException("Repeated values are sized with their tags")

    override fun encodedSizeWithTag(tag: Int, value: List<E>?): Int =
        value?.sumOf { originalAdapter.encodedSizeWithTag(tag, it) } ?: 0

    override fun writeValue(writer: ProtoWriter, value: List<E>) = throw UnsupportedOperationException("Repeated values are written with their tags")

    override fun encodeWithTag(writer: ProtoWriter, tag: Int, value: List<E>?) {
        value?.forEach { originalAdapter.encodeWithTag(writer, tag, it) }
    }

    override fun readValue(reader: ProtoReader): List<E> = listOf(originalAdapter.readValue(reader))
}
