/*
 * Reads protocol buffer fields from a stream as a state machine. pos counts consumed bytes, limit
 * is where the current message or length-delimited field ends, and pushedLimit keeps the enclosing
 * limit while such a field is open. Callers run beginMessage, then nextTag with one read or
 * skipField per tag until it returns -1, then endMessage with beginMessage's token. Packed fields
 * come out one element per nextTag, and skipped fields collect in a per-depth buffer that
 * endMessage returns.
 */
package proto

import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.io.EOFException
import java.io.IOException
import java.net.ProtocolException

/**
 * Reads protocol buffer messages from a source. Fields that readers do not know are kept
 * (skipField) and handed back by endMessage, so they can be written out again.
 */
class ProtoReader(private val source: BufferedSource) {
    private var pos = 0L
    private var limit = Long.MAX_VALUE
    /**
     * The depth of begun messages; the message at depth n keeps its unknown fields in
     * bufferStack[n - 1].
     */
    private var recursionDepth = 0
    /**
     * Values 0 to 5 equal the wire type numbers, so nextTag compares a tag's low bits with them
     * directly. Starting in LENGTH_DELIMITED lets the first beginMessage open the outermost
     * message.
     */
    private var state = STATE_LENGTH_DELIMITED
    private var tag = -1
    private var pushedLimit = -1L
    private var nextFieldEncoding: FieldEncoding? = null
    /**
     * Buffers are kept after endMessage drains them and reused by the next message at the same
     * depth.
     */
    private val bufferStack = mutableListOf<Buffer>()

    /** Starts a nested message; the returned token goes to endMessage. */
    fun beginMessage(): Long {
        check(state == STATE_LENGTH_DELIMITED) { "Unexpected call to beginMessage()" }
        if (++recursionDepth > RECURSION_LIMIT) throw IOException("Recursion limit exceeded")
        if (recursionDepth > bufferStack.size) bufferStack += Buffer()
        // The token is the outer limit saved by nextTag. For a 10-byte nested message starting at
        // pos 5 inside limit 100, limit is now 15 and the token is 100, which endMessage restores.
        val token = pushedLimit
        pushedLimit = -1L
        state = STATE_TAG
        return token
    }

    /** Ends the message begun with token and returns its unknown fields. */
    fun endMessage(token: Long): ByteString {
        check(state == STATE_TAG) { "Unexpected call to endMessage()" }
        check(--recursionDepth >= 0 && pushedLimit == -1L) { "No corresponding call to beginMessage()" }
        // A nested message must end exactly at its limit; the outermost one is not checked.
        if (pos != limit && recursionDepth != 0) throw IOException("Expected to end at $limit but was $pos")
        limit = token
        // After the decrement, recursionDepth indexes the closing message's buffer, the one
        // skipField wrote to; readByteString empties it for reuse.
        val unknownFields = bufferStack[recursionDepth]
        return if (unknownFields.size > 0L) unknownFields.readByteString() else ByteString.EMPTY
    }

    /** The next field's number, or -1 at the end of the message. */
    fun nextTag(): Int {
        // Between packed elements no tag is read: the saved tag is returned, and the next read
        // continues inside the packed run.
        if (state == STATE_PACKED_TAG) {
            state = STATE_LENGTH_DELIMITED
            return tag
        }
        check(state == STATE_TAG) { "Unexpected call to nextTag()" }
        while (pos < limit && !source.exhausted()) {
            val tagAndEncoding = internalReadVarint32()
            if (tagAndEncoding == 0) throw ProtocolException("Unexpected tag 0")
            // The low three bits are the wire type and the rest is the field number: byte 0x08 is
            // field 1 varint, and 0x12 is field 2 length-delimited.
            tag = tagAndEncoding shr 3
            when (val encoding = tagAndEncoding and 0x7) {
                STATE_START_GROUP -> {
                    skipGroup(tag)
                    continue
                }
                STATE_END_GROUP -> throw ProtocolException("Unexpected end group")
                STATE_LENGTH_DELIMITED -> {
                    nextFieldEncoding = FieldEncoding.LENGTH_DELIMITED
                    state = STATE_LENGTH_DELIMITED
                    val length = internalReadVarint32()
                    if (length < 0) throw ProtocolException("Negative length: $length")
                    // Only one length-delimited field may be open at a time, and its end must not
                    // pass the enclosing limit. A length of 10 at pos 20 inside limit 25 would end
                    // at 30, so it throws EOFException.
                    check(pushedLimit == -1L)
                    pushedLimit = limit
                    limit = pos + length
                    if (limit > pushedLimit) throw EOFException()
                    return tag
                }
                STATE_VARINT -> {
                    nextFieldEncoding = FieldEncoding.VARINT
                    state = STATE_VARINT
                    return tag
                }
                STATE_FIXED64 -> {
                    nextFieldEncoding = FieldEncoding.FIXED64
                    state = STATE_FIXED64
                    return tag
                }
                STATE_FIXED32 -> {
                    nextFieldEncoding = FieldEncoding.FIXED32
                    state = STATE_FIXED32
                    return tag
                }
                else -> throw ProtocolException("Unexpected field encoding: $encoding")
            }
        }
        return -1
    }

    /** The encoding of the field nextTag last returned. */
    fun peekFieldEncoding(): FieldEncoding? = nextFieldEncoding

    /** Reads the current field and keeps it among the message's unknown fields. */
    fun skipField(tag: Int) {
        val encoding = nextFieldEncoding ?: throw IllegalStateException("No field to skip")
        @Suppress("UNCHECKED_CAST")
        val adapter = encoding.rawProtoAdapter() as ProtoAdapter<Any>
        val value = adapter.readValue(this)
        // Re-encodes the value with the same tag into the current message's unknown-field buffer.
        adapter.encodeWithTag(ProtoWriter(bufferStack[recursionDepth - 1]), tag, value)
    }

    /**
     * readBytes and readString take all remaining bytes of the open field, limit - pos, and close
     * it.
     */
    fun readBytes(): ByteString = source.readByteString(beforeLengthDelimitedScalar())

    fun readString(): String = source.readUtf8(beforeLengthDelimitedScalar())

    fun readVarint32(): Int {
        // LENGTH_DELIMITED is also accepted, for elements of a packed field.
        if (state != STATE_VARINT && state != STATE_LENGTH_DELIMITED) {
            throw ProtocolException("Expected VARINT or LENGTH_DELIMITED but was $state")
        }
        val result = internalReadVarint32()
        afterPackableScalar(STATE_VARINT)
        return result
    }

    /** The current varint field as an Int. */
    fun readVarint(): Int = readVarint32()

    fun readVarint64(): Long {
        if (state != STATE_VARINT && state != STATE_LENGTH_DELIMITED) {
            throw ProtocolException("Expected VARINT or LENGTH_DELIMITED but was $state")
        }
        var shift = 0
        var result = 0L
        // At most ten bytes of seven bits each; a tenth byte that still has its continuation bit
        // set is malformed.
        while (shift < 64) {
            source.require(1)
            pos++
            val b = source.readByte().toInt()
            result = result or ((b and 0x7f).toLong() shl shift)
            if (b and 0x80 == 0) {
                afterPackableScalar(STATE_VARINT)
                return result
            }
            shift += 7
        }
        throw ProtocolException("WireInput encountered a malformed varint")
    }

    fun readFixed32(): Int {
        if (state != STATE_FIXED32 && state != STATE_LENGTH_DELIMITED) {
            throw ProtocolException("Expected FIXED32 or LENGTH_DELIMITED but was $state")
        }
        source.require(4)
        pos += 4
        val result = source.readIntLe()
        afterPackableScalar(STATE_FIXED32)
        return result
    }

    fun readFixed64(): Long {
        if (state != STATE_FIXED64 && state != STATE_LENGTH_DELIMITED) {
            throw ProtocolException("Expected FIXED64 or LENGTH_DELIMITED but was $state")
        }
        source.require(8)
        pos += 8
        val result = source.readLongLe()
        afterPackableScalar(STATE_FIXED64)
        return result
    }

    /**
     * Reads fields until the end-group tag matches expectedEndTag; nested groups recurse and count
     * against the same recursion limit.
     */
    private fun skipGroup(expectedEndTag: Int) {
        while (pos < limit && !source.exhausted()) {
            val tagAndEncoding = internalReadVarint32()
            if (tagAndEncoding == 0) throw ProtocolException("Unexpected tag 0")
            val tag = tagAndEncoding shr 3
            when (val encoding = tagAndEncoding and 0x7) {
                STATE_START_GROUP -> {
                    try {
                        if (++recursionDepth > RECURSION_LIMIT) throw IOException("Recursion limit exceeded")
                        skipGroup(tag)
                    } finally {
                        recursionDepth--
                    }
                }
                STATE_END_GROUP -> {
                    if (tag == expectedEndTag) return
                    throw ProtocolException("Unexpected end group")
                }
                STATE_LENGTH_DELIMITED -> {
                    val length = internalReadVarint32()
                    pos += length
                    source.skip(length.toLong())
                }
                STATE_VARINT -> {
                    // Setting the state first lets the read function accept the field and then
                    // return to STATE_TAG.
                    state = STATE_VARINT
                    readVarint64()
                }
                STATE_FIXED64 -> {
                    state = STATE_FIXED64
                    readFixed64()
                }
                STATE_FIXED32 -> {
                    state = STATE_FIXED32
                    readFixed32()
                }
                else -> throw ProtocolException("Unexpected field encoding: $encoding")
            }
        }
        throw EOFException()
    }

    private fun afterPackableScalar(fieldEncoding: Int) {
        // A state equal to the encoding means a plain field, so reading goes back to tags.
        // Otherwise the value came from a packed field: at its end the outer limit returns, and
        // before it the same tag is served again. For example, three one-byte varints packed from
        // pos 10 to limit 13 give PACKED_TAG after the first two and restore the outer limit after
        // the third.
        if (state == fieldEncoding) {
            state = STATE_TAG
        } else {
            when {
                pos > limit -> throw IOException("Expected to end at $limit but was $pos")
                pos == limit -> {
                    limit = pushedLimit
                    pushedLimit = -1L
                    state = STATE_TAG
                }
                else -> state = STATE_PACKED_TAG
            }
        }
    }

    private fun beforeLengthDelimitedScalar(): Long {
        if (state != STATE_LENGTH_DELIMITED) {
            throw ProtocolException("Expected LENGTH_DELIMITED but was $state")
        }
        val byteCount = limit - pos
        // Fails with EOFException unless the whole field is available.
        source.require(byteCount)
        state = STATE_TAG
        limit = pushedLimit
        pushedLimit = -1L
        pos += byteCount
        return byteCount
    }

    private fun internalReadVarint32(): Int {
        // Returns the low 32 bits of a varint. 300, sent as 0xAC 0x02, gives 44 from the first
        // byte and 44 | (2 shl 7) = 300 from the second.
        source.require(1)
        pos++
        var tmp = source.readByte().toInt()
        if (tmp >= 0) return tmp
        var result = tmp and 0x7f
        for (shift in intArrayOf(7, 14, 21)) {
            source.require(1)
            pos++
            tmp = source.readByte().toInt()
            if (tmp >= 0) return result or (tmp shl shift)
            result = result or ((tmp and 0x7f) shl shift)
        }
        source.require(1)
        pos++
        tmp = source.readByte().toInt()
        // The fifth byte supplies the top four bits; up to five more bytes of a sign-extended
        // negative value are read and dropped.
        result = result or (tmp shl 28)
        if (tmp < 0) {
            for (i in 0..4) {
                source.require(1)
                pos++
                if (source.readByte() >= 0) return result
            }
            throw ProtocolException("Malformed VARINT")
        }
        return result
    }

    private companion object {
        /**
         * Caps both nested messages and nested skipped groups.
         */
        const val RECURSION_LIMIT = 65
        const val STATE_VARINT = 0
        const val STATE_FIXED64 = 1
        const val STATE_LENGTH_DELIMITED = 2
        const val STATE_START_GROUP = 3
        const val STATE_END_GROUP = 4
        const val STATE_FIXED32 = 5
        const val STATE_TAG = 6
        const val STATE_PACKED_TAG = 7
    }
}
