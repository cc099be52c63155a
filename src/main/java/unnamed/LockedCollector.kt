/*
 * Wraps a Collector so that collect first waits on the gate. lock and unlock close and open that
 * gate for later calls.
 */
package unnamed

class LockedCollector(private val delegate: Collector) : Collector {
    private val gate = Gate()

    // Suspends until the gate is open, then hands the action to the delegate
    override suspend fun collect(action: (Any?) -> Any?): Any? {
        gate.await()
        return delegate.collect(action)
    }
    fun lock() { gate.close() }
    fun unlock() { gate.open() }
}
