/*
 * The node, drawing, interaction and sizing types that AnimatedEffectNode builds on. Sizes are
 * packed into a Long with the width in the high 32 bits and the height in the low 32 bits, both
 * whole pixels.
 */
package unnamed

import android.content.res.Resources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlin.math.hypot

interface UiModifier {
    /**
     * A modifier node: it is started once attached, reports whether it is ready, and runs its work
     * in the scope from nodeScope.
     */
    abstract class Node {
        abstract fun nodeScope(): CoroutineScope

        abstract fun startCollecting()

        abstract fun getReady(): Boolean
    }
}

/** A node that reads values such as the density from where it is placed. */
interface LocalsConsumerNode

/** A node that draws itself. */
interface DrawingNode {
    fun draw(target: ContentDrawTarget)
}

/** A node told of each frame, given as the packed size of the area to draw in. */
interface SizeAwareNode {
    fun onFrame(frameDelay: Long)
}

/** Something to draw on. */
interface DrawTarget

/** A DrawTarget that also holds the node's children, which drawChildren draws. */
interface ContentDrawTarget : DrawTarget {
    fun drawChildren()
}

/** A source of interaction events. */
interface InteractionStream {
    fun events(): Flow<InteractionEvent>
}

/** The current time in nanoseconds. */
interface TimeSource {
    fun now(): Long
}

/** One user interaction. */
interface InteractionEvent

/** A press, and its end by release or cancel; both ends name the press they end. */
sealed interface PressEvent : InteractionEvent {
    class Press : PressEvent

    class Release(private val press: Press) : PressEvent {
        fun press(): Press = press
    }

    class Cancel(private val press: Press) : PressEvent {
        fun press(): Press = press
    }
}

/**
 * Keeps the interactions that are not presses; the latest one is in current. draw paints nothing,
 * as DrawTarget offers no drawing calls.
 */
class InteractionLayer(val clip: Boolean, val spec: () -> Any?) {
    var current: InteractionEvent? = null
        private set

    fun handleInteraction(value: InteractionEvent, scope: CoroutineScope) {
        current = value
    }

    fun draw(target: DrawTarget, radius: Float, timeNanos: Long) {
    }
}

/** A growable list whose first count slots of items hold the added values in order. */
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

object Dimensions {
    /** The packed size of an empty area. */
    fun zero(): Long = 0L
}

object NodeLocals {
    /** Display density in pixels per dp; toPixels converts a dp value to pixels. */
    class Density(val density: Float) {
        fun toPixels(dp: Float): Float = dp * density
    }

    /** Gives the density of the device's display. */
    fun requireDensity(node: LocalsConsumerNode): Density {
        return Density(Resources.getSystem().displayMetrics.density)
    }
}

object SizeUtils {
    /** Takes a frame's packed size as it is. */
    fun toSize(packed: Long): Long = packed
}

object EffectRadius {
    /**
     * Half the diagonal of the packed size, reaching every corner from the centre; an unclipped
     * effect reaches 10 dp further.
     */
    fun compute(density: NodeLocals.Density, clip: Boolean, size: Long): Float {
        val radius = hypot((size ushr 32).toFloat(), (size and 0xFFFFFFFFL).toFloat()) / 2f
        return if (clip) radius else radius + density.toPixels(10f)
    }
}

object DrawInvalidation {
    /** Asks for a node to be drawn again; these nodes have no host to ask, so nothing happens. */
    fun invalidate(node: DrawingNode) {
    }
}
