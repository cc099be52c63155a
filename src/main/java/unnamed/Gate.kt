/*
 * A gate that starts open. await returns at once while it is open and suspends while it is closed
 * until open is called.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class Gate {
    private val isOpen = MutableStateFlow(true)

    suspend fun await() {
        isOpen.first { it }
    }

    fun close() {
        isOpen.value = false
    }

    fun open() {
        isOpen.value = true
    }
}
