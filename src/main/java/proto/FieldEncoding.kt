package proto

/** The wire types of the protocol buffer encoding. */
enum class FieldEncoding(@JvmField val value: Int) {
    VARINT(0), FIXED64(1), LENGTH_DELIMITED(2), FIXED32(5);

    /** The adapter that reads and writes a value of this encoding without knowing its type. */
    fun rawProtoAdapter(): ProtoAdapter<*> = when (this) {
        VARINT -> ProtoAdapter.uint64Adapter
        FIXED32 -> ProtoAdapter.fixed32Adapter
        FIXED64 -> ProtoAdapter.fixed64Adapter
        LENGTH_DELIMITED -> ProtoAdapter.bytesAdapter
    }

    companion object {
        @JvmStatic
        fun get(value: Int): FieldEncoding = values().firstOrNull { it.value == value }
            ?: throw java.net.ProtocolException("Unexpected FieldEncoding: $value")
    }
}
