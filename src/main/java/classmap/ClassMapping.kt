/*
 * Wraps a Java class in a holder that reports the class's annotations and equals any other holder
 * of the same class, and unwraps such a holder back to its class.
 */
package classmap

import reflect.KFunctionHolder

/** Maps Java classes to the holders that stand for them, and back. */
object ClassMapping {
    private class ClassHolder<T>(val javaClass: Class<T>) : KFunctionHolder<T> {
        override fun getAnnotations(): List<Any?> = javaClass.annotations.toList()
        override fun equals(other: Any?) = other is ClassHolder<*> && other.javaClass == javaClass
        override fun hashCode() = javaClass.hashCode()
        override fun toString() = "class " + javaClass.name
    }

    @JvmStatic
    fun <T> holderOf(type: Class<T>): KFunctionHolder<T> = ClassHolder(type)

    /**
     * Only accepts holders made by holderOf; any other holder fails the cast with a
     * ClassCastException.
     */
    @JvmStatic
    fun javaClassOf(holder: KFunctionHolder<*>): Class<*> = (holder as ClassHolder<*>).javaClass
}
