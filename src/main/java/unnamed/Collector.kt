/*
 * Something that can be collected: collect hands each value to action and returns a result.
 */
package unnamed

interface Collector {
    suspend fun collect(action: (Any?) -> Any?): Any?
}
