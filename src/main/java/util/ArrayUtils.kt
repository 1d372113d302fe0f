package util

/** Array helpers for Java and Kotlin callers. */
object ArrayUtils {
    /** The position of the first element equal to element, or -1. */
    @JvmStatic
    fun <T> indexOf(array: Array<out T>, element: T): Int = array.indexOf(element)

    @JvmStatic
    fun <T> toList(array: Array<out T>): List<T> = array.toList()
}
