/*
 * Base modifier node that draws a press-driven effect over its children. Once started, it collects
 * the interaction stream in the node's scope. Press, release and cancel events reach the abstract
 * hooks only after onFrame has set frameTimeNanos and progress, so earlier ones are buffered and
 * replayed. All other interactions go to an InteractionLayer that is created on first use.
 * Subclasses supply applyFrameEvent, applyInput and drawContent, and draw calls them after the
 * children.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

sealed class AnimatedEffectNode(
    private val source: InteractionStream,
    protected val clip: Boolean,
    private val sizeDp: Float,
    private val clock: TimeSource,
    protected val spec: () -> Any?
) : UiModifier.Node(), LocalsConsumerNode, DrawingNode, SizeAwareNode {
    /**
     * Set by onFrame; until then press events from the stream wait in pendingEvents instead of
     * reaching the subclass hooks.
     */
    private var frameReady: Boolean = false
    private var ready: Boolean = false
    private var renderer: InteractionLayer? = null
    /**
     * Holds the pixel value from sizeDp when it is a number, otherwise from EffectRadius; it is
     * passed to applyFrameEvent and to the layer's draw.
     */
    protected var progress: Float = 0.0f
        private set
    protected var frameTimeNanos: Long = Dimensions.zero()
        private set

    // Press events that arrive before the first frame are replayed once the size is known
    private val pendingEvents = MutableEventList<PressEvent>()

    abstract fun applyFrameEvent(event: PressEvent.Press, frameTimeNanos: Long, progress: Float)

    abstract fun applyInput(event: PressEvent.Press)

    abstract fun drawContent(canvas: DrawTarget)

    final fun currentTime(): Long {
        return this.clock.now()
    }

    /**
     * Children draw first, then the interaction layer, then the subclass content, so both effects
     * paint over the children.
     */
    override fun draw(target: ContentDrawTarget) {
        target.drawChildren()
        renderer?.let {
            it.draw(target, this.progress, currentTime())
        }
        drawContent(target)
    }

    final override fun getReady(): Boolean {
        return this.ready
    }

    override fun onFrame(frameDelay: Long) {
        this.frameReady = true
        val density = NodeLocals.requireDensity(this)
        this.frameTimeNanos = SizeUtils.toSize(frameDelay)
        // A NaN sizeDp selects the computed value, which depends on the clip flag and the frame
        // size just stored.
        this.progress = if (!this.sizeDp.isNaN()) density.toPixels(this.sizeDp) else EffectRadius.compute(density, this.clip, this.frameTimeNanos)
        val events: Array<Any?> = this.pendingEvents.items
        val count: Int = this.pendingEvents.count
        // Buffered events are replayed in arrival order only after frameTimeNanos and progress are
        // set, then the buffer is cleared so none is applied twice.
        for (i in 0 until count) {
            handleEvent(events[i] as PressEvent)
        }
        this.pendingEvents.clear()
    }

    override fun startCollecting() {
        nodeScope().launch {
            source.events().collect(EffectCollector(this))
        }
    }

    private fun collectRender(value: InteractionEvent, scope: CoroutineScope) {
        var layer = this.renderer
        // The layer is built on the first non-press event, and draw is invalidated so the next
        // pass picks it up.
        if (layer == null) {
            layer = InteractionLayer(this.clip, this.spec)
            DrawInvalidation.invalidate(this)
            this.renderer = layer
        }
        layer.handleInteraction(value, scope)
    }

    private fun handleEvent(event: PressEvent) {
        if (event is PressEvent.Press) {
            applyFrameEvent(event, this.frameTimeNanos, this.progress)
        } else if (event is PressEvent.Release) {
            applyInput(event.press())
        } else {
            if (event is PressEvent.Cancel) {
                applyInput(event.press())
            }
        }
    }

    private inner class EffectCollector(private val scope: CoroutineScope) : FlowCollector<InteractionEvent> {
        override suspend fun emit(value: InteractionEvent) {
            if (value is PressEvent) {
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
