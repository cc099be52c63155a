/*
 * The parts of material-ripple that AnimatedEffectNode builds on but that the library keeps to
 * itself: its state layer, the buffer it reads by index, and the end radius of a ripple. The node,
 * drawing and interaction types it uses are Compose's own.
 */
package unnamed

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlin.math.hypot

/**
 * Stands in for material-ripple's StateLayer, which is private to the library. Keeps the
 * interactions that are not presses; the latest one is in current. draw paints nothing.
 */
class InteractionLayer(val clip: Boolean, val spec: () -> Any?) {
    var current: Interaction? = null
        private set

    fun handleInteraction(value: Interaction, scope: CoroutineScope) {
        current = value
    }

    fun draw(scope: DrawScope, radius: Float, color: Color) {
    }
}

/**
 * A growable list whose first count slots of items hold the added values in order. It stands in
 * for androidx.collection.MutableObjectList, whose backing array and size are internal.
 */
class MutableEventList<T> {
    var items: Array<Any?> = arrayOfNulls(16)
        private set
    var count: Int = 0
        private set

    fun add(value: T) {
        if (count == items.size) {
            items = items.copyOf(count * 2)
        }
        items[count++] = value
    }

    fun clear() {
        items.fill(null, 0, count)
        count = 0
    }
}

/** Stands in for material-ripple's getRippleEndRadius, which is internal to the library. */
object EffectRadius {
    /**
     * Half the diagonal of the size, reaching every corner from the centre; an unclipped effect
     * reaches 10 dp further.
     */
    fun compute(density: Density, clip: Boolean, size: Size): Float {
        val radius = hypot(size.width, size.height) / 2f
        return if (clip) radius else radius + with(density) { 10.dp.toPx() }
    }
}
