/*
 * Unit tests, without Robolectric, for Tags.Companion.fromMap,
 * StackTraceHelper.getStackTraceElement, LockedCollector and ListenerRegistry.requireListener. The
 * two private frame classes give getStackTraceElement one frame with DebugInfo and one without.
 */
package unnamed

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

@DebugInfo(version = 1, lineNumbers = [10, 20], className = "a.B", methodName = "m", fileName = "B.kt")
private class AnnotatedFrame : ContinuationFrame() {
    /**
     * With label 2 and lineNumbers [10, 20], the element's line is 20, the second entry.
     */
    private var label = 2
}

private class PlainFrame : ContinuationFrame()

class UnnamedTypesTest {
    @Test
    fun tagsFromMapEqualForEqualMapsAndKeepsItsCopy() {
        // Kotlin reads Tags.Companion as the nested class, so the instance comes from its constructor
        val companion = Tags.Companion(null)
        val map = hashMapOf<Any?, Any?>("k" to "v")
        val tags = companion.fromMap(map)
        assertEquals(companion.fromMap(mapOf("k" to "v")), tags)
        // Changing the source map afterwards leaves the tags unchanged, so fromMap keeps its own
        // copy.
        map["k"] = "changed"
        assertEquals(mapOf("k" to "v"), tags.tags)
    }

    @Test
    fun stackTraceElementComesFromDebugInfoAndLabel() {
        assertEquals(StackTraceElement("a.B", "m", "B.kt", 20), StackTraceHelper.getStackTraceElement(AnnotatedFrame()))
        assertNull(StackTraceHelper.getStackTraceElement(PlainFrame()))
    }

    @Test
    fun lockedCollectorWaitsUntilUnlocked() = runBlocking {
        val collector = LockedCollector(object : Collector {
            override suspend fun collect(action: (Any?) -> Any?) = action(1)
        })
        collector.lock()
        val result = async { collector.collect { "got $it" } }
        // yield lets the async block start and suspend on the lock before completion is checked.
        yield()
        assertFalse(result.isCompleted)
        collector.unlock()
        assertEquals("got 1", result.await())
    }

    @Test
    fun requireListenerThrowsForMissingId() {
        val registry = ListenerRegistry()
        registry.listeners[1] = "listener"
        // A stored id returns null, while a missing one throws IllegalStateException.
        assertNull(registry.requireListener(1, "one"))
        assertThrows(IllegalStateException::class.java) { registry.requireListener(2, "two") }
    }
}
