package collection

/** Collection helpers for Java and Kotlin callers. */
object CollectionUtils {
    @JvmStatic
    fun <T> getOrNull(list: List<T>, index: Int): T? = list.getOrNull(index)

    @JvmStatic
    fun <T> first(list: List<T>): T = list.first()

    @JvmStatic
    fun <T> firstOrNull(list: List<T>): T? = list.firstOrNull()

    @JvmStatic
    fun <T> lastOrNull(list: List<T>): T? = list.lastOrNull()

    @JvmStatic
    fun <T> filter(iterable: Iterable<T>, predicate: (T) -> Boolean): List<T> = iterable.filter(predicate)

    /** Removes the elements the predicate accepts; true when any was removed. */
    @JvmStatic
    fun <T> removeIf(list: MutableList<T>, predicate: (T) -> Boolean): Boolean = list.removeAll(predicate)

    @JvmStatic
    fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)

    @JvmStatic
    fun <T> takeLast(list: List<T>, n: Int): List<T> = list.takeLast(n)

    @JvmStatic
    fun <T> toList(iterable: Iterable<T>): List<T> = iterable.toList()

    @JvmStatic
    fun <T> toMutableList(collection: Collection<T>): MutableList<T> = collection.toMutableList()

    @JvmStatic
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

    /** Reverses the list in place, so items added one by one at the front end up in list order. */
    @JvmStatic
    fun <T> normalize(list: MutableList<T>) = list.reverse()

    /** The numbers of the list as a double array, in order. */
    @JvmStatic
    fun toValueArray(list: List<Number>): DoubleArray = DoubleArray(list.size) { list[it].toDouble() }
}
