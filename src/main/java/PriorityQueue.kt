/**
 * Queue contract: insert elements, poll one out, test emptiness, clear.
 */
interface PriorityQueue<E: Comparable<*>> {

    fun insert(element: E)

    fun isEmpty(): Boolean

    fun poll(): E?

    fun clear()

}
