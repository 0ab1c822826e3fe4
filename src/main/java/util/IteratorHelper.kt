package util

/** The null check on each element the access point's gift loops take. */
object IteratorHelper {
    @JvmStatic
    fun check(element: Any?) {
        checkNotNull(element)
    }
}
