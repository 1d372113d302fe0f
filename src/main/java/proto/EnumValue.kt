package proto

/** An enum constant with a fixed number on the wire. */
interface EnumValue {
    val value: Int
}
