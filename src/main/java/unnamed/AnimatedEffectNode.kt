/*
 * Base modifier node that draws a press-driven effect over its children. Once started, it collects
 * the interaction stream in the node's scope. Press, release and cancel events reach the abstract
 * hooks only after onRemeasured sets effectSize and targetRadius, so earlier ones are buffered and
 * replayed. All other interactions go to an InteractionLayer that is created on first use.
 * Subclasses supply addRipple, removeRipple and drawRipples, and draw calls them after the
 * children.
 */
package unnamed

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.requireDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

sealed class AnimatedEffectNode(
    private val source: InteractionSource,
    protected val clip: Boolean,
    private val radius: Dp,
    private val color: ColorProducer,
    protected val spec: () -> Any?
) : Modifier.Node(), CompositionLocalConsumerModifierNode, DrawModifierNode, LayoutAwareModifierNode {
    /**
     * Set by onRemeasured; until then press events from the stream wait in pendingEvents instead of
     * reaching the subclass hooks.
     */
    private var frameReady: Boolean = false
    private var ready: Boolean = false
    private var renderer: InteractionLayer? = null
    /**
     * Holds the pixel value from radius when it is specified, otherwise from EffectRadius; it is
     * passed to addRipple and to the layer's draw.
     */
    protected var targetRadius: Float = 0.0f
        private set
    protected var effectSize: Size = Size.Zero
        private set

    // Press events that arrive before the first frame are replayed once the size is known
    private val pendingEvents = MutableEventList<PressInteraction>()

    abstract fun addRipple(event: PressInteraction.Press, size: Size, targetRadius: Float)

    abstract fun removeRipple(event: PressInteraction.Press)

    abstract fun drawRipples(scope: DrawScope)

    final fun effectColor(): Color {
        return this.color()
    }

    /**
     * Children draw first, then the interaction layer, then the subclass content, so both effects
     * paint over the children.
     */
    override fun ContentDrawScope.draw() {
        drawContent()
        renderer?.let {
            it.draw(this, targetRadius, effectColor())
        }
        drawRipples(this)
    }

    final override val shouldAutoInvalidate: Boolean
        get() {
            return this.ready
        }

    override fun onRemeasured(size: IntSize) {
        this.frameReady = true
        val density = requireDensity()
        this.effectSize = size.toSize()
        // A NaN radius selects the computed value, which depends on the clip flag and the frame
        // size just stored.
        this.targetRadius = if (this.radius.isSpecified) with(density) { radius.toPx() } else EffectRadius.compute(density, this.clip, this.effectSize)
        val events: Array<Any?> = this.pendingEvents.items
        val count: Int = this.pendingEvents.count
        // Buffered events are replayed in arrival order only after effectSize and targetRadius are
        // set, then the buffer is cleared so none is applied twice.
        for (i in 0 until count) {
            handleEvent(events[i] as PressInteraction)
        }
        this.pendingEvents.clear()
    }

    override fun onAttach() {
        coroutineScope.launch {
            source.interactions.collect(EffectCollector(this))
        }
    }

    private fun collectRender(value: Interaction, scope: CoroutineScope) {
        var layer = this.renderer
        // The layer is built on the first non-press event, and draw is invalidated so the next
        // pass picks it up.
        if (layer == null) {
            layer = InteractionLayer(this.clip, this.spec)
            invalidateDraw()
            this.renderer = layer
        }
        layer.handleInteraction(value, scope)
    }

    private fun handleEvent(event: PressInteraction) {
        if (event is PressInteraction.Press) {
            addRipple(event, this.effectSize, this.targetRadius)
        } else if (event is PressInteraction.Release) {
            removeRipple(event.press)
        } else {
            if (event is PressInteraction.Cancel) {
                removeRipple(event.press)
            }
        }
    }

    private inner class EffectCollector(private val scope: CoroutineScope) : FlowCollector<Interaction> {
        override suspend fun emit(value: Interaction) {
            if (value is PressInteraction) {
                if (frameReady) {
                    handleEvent(value)
                } else {
                    pendingEvents.add(value)
                }
            } else {
                collectRender(value, this.scope)
            }
        }
    }
}
