/*
 * Turns a touch held near the edge of a view into repeated scroll steps. onTouch measures, per
 * axis, how deep the finger is inside an edge zone, turns that depth into a signed speed in pixels
 * per millisecond and stores it in a ScrollState. It then starts a self-reposting ScrollRunnable
 * that hands each frame's delta to the subclass's scrollTo. ScrollState ramps the speed up after
 * start and down after requestStop, and the runnable ends once the ramp-down is over or canScroll
 * finds no room; active, needsReset and sentCancel carry state between onTouch and the runnable
 * within one gesture.
 */
package unnamed;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

/**
 * Subclasses do the actual movement in scrollTo and report remaining room per direction, where the
 * direction argument is the sign, -1 or 1, taken from ScrollState.
 */
public abstract class EdgeAutoScroller implements View.OnTouchListener {
    /**
     * Read once at class load and used as the default activation delay: a touch released within it
     * stops before any scroll, because stopAnimation then only clears active and the delayed
     * runnable returns at once.
     */
    private static final int TAP_TIMEOUT;

    static {
        TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    /**
     * Milliseconds to wait before the first frame of a gesture; zero or less runs the first frame
     * immediately.
     */
    private int activationDelay;

    /**
     * Cleared on each ACTION_DOWN and set by startAnimation, so only the first start in a gesture
     * waits for activationDelay.
     */
    private boolean animating;

    private boolean enabled;

    private int edgeType;

    private boolean exclusive;

    /**
     * True from startAnimation until the runnable ends or an early stop clears it; onTouch starts
     * nothing while it is set.
     */
    boolean active;

    /**
     * Set by startAnimation and cleared by the runnable's first frame, which calls
     * scrollState.start(); while set, the scroll state has no start time yet.
     */
    boolean needsReset;

    /**
     * Set on each ACTION_DOWN so the runnable sends exactly one ACTION_CANCEL to targetView on its
     * first scrolling frame.
     */
    boolean sentCancel;

    /**
     * Lower bound of the per-axis speed in pixels per millisecond; the setter divides its
     * per-second input by 1000.
     */
    private float[] minimumVelocity = {0f, 0f};

    /**
     * Upper bound of the per-axis speed in pixels per millisecond, applied in computeAxisDelta.
     */
    private float[] maximumVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

    /**
     * Caps the edge zone size in pixels before depth is measured in computeInterpolated.
     */
    private float[] maximumEdges = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

    /**
     * Edge zone size per axis as a fraction of the listener view's width or height.
     */
    private float[] relativeEdges = {0f, 0f};

    /**
     * Speed scale per pixel of target size; at full depth the speed is this value times the target
     * size.
     */
    private float[] relativeVelocity = {0f, 0f};

    final ScrollState scrollState;

    private Runnable scrollRunnable;

    final View targetView;

    /**
     * With its default factor this curve is x squared, so speed grows with the square of edge
     * depth.
     */
    private final Interpolator interpolator = new AccelerateInterpolator();

    public EdgeAutoScroller(final View targetView) {
        this.scrollState = new ScrollState();
        this.targetView = targetView;
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // dp values converted to whole pixels
        final float upperVelocity = (int) (1575.0f * density + 0.5f);
        // Bounds are given per second and stored per millisecond: at density 2, 1575 dp becomes
        // 3150 px, stored as 3.15 px/ms, and 315 dp becomes 630 px, stored as 0.63 px/ms.
        setMinVelocity(upperVelocity, upperVelocity);
        final float lowerVelocity = (int) (density * 315.0f + 0.5f);
        setRelativeVelocity(lowerVelocity, lowerVelocity);
        setEdgeType(1);
        setMaxVelocity(Float.MAX_VALUE, Float.MAX_VALUE);
        // Edge zones cover 20% of the view's width and height.
        setEdgeValues(0.2f, 0.2f);
        // Stored as 1/1000, so a 1000 px target scrolls at up to 1 px/ms before clamping.
        setRelativeEdges(1f, 1f);
        setActivationDelay(TAP_TIMEOUT);
        // This sets ScrollState's ramp-up time; the ramp-down time is computed in requestStop and
        // capped by setMaxDuration.
        setRampDownDuration(500);
        setMaxDuration(500);
    }

    /**
     * Returns a signed speed in px/ms for one axis from touch coordinate s, listener view size f
     * and target size f2: negative near the start edge, positive near the end. Example: a2 =
     * -0.5625 and f2 = 1000 give 0.5625, raised to the 0.63 lower bound, so -0.63.
     */
    private float computeAxisDelta(final int index, final float s, final float f, final float f2) {
        final float a2 = this.computeInterpolated(
                relativeEdges[index],
                f,
                maximumEdges[index],
                s
        );
        // Zero means outside both zones; returning early keeps the lower bound from turning it
        // into a minimum scroll speed.
        if (a2 == 0.0f) {
            return 0.0f;
        }
        final float n = relativeVelocity[index];
        final float n2 = minimumVelocity[index];
        final float n3 = maximumVelocity[index];
        final float n4 = n * f2;
        if (a2 > 0.0f) {
            return clampFloat(a2 * n4, n2, n3);
        }
        // The magnitude is clamped and the sign restored so both directions share the same bounds.
        return -clampFloat(-a2 * n4, n2, n3);
    }

    /**
     * Checks the upper bound first; NaN fails both comparisons and passes through unchanged.
     */
    static float clampFloat(final float v, final float v2, final float v3) {
        if (v > v3) {
            return v3;
        }
        if (v < v2) {
            return v2;
        }
        return v;
    }

    static int clampInt(final int n, final int n2, final int n3) {
        if (n > n3) {
            return n3;
        }
        if (n < n2) {
            return n2;
        }
        return n;
    }

    /**
     * Maps distance n from one edge and zone size n2 to a depth from 0 to 1, e.g. zone 200 and
     * distance 50 give 0.75.
     */
    private float computeEdgeValue(final float n, final float n2) {
        // A zero-sized zone disables scrolling on this axis and avoids dividing by zero.
        if (n2 == 0.0f) {
            return 0.0f;
        }
        final int edgeType = this.edgeType;
        if ((edgeType == 0 || edgeType == 1) && n < n2) {
            if (n >= 0.0f) {
                return 1.0f - n / n2;
            }
            // Type 1 keeps full strength once the finger leaves the view past this edge, but only
            // after scrolling is active; before that, outside counts as 0.
            if (this.active && edgeType == 1) {
                return 1.0f;
            }
        } else {
            // Type 2 reacts only outside the view and grows with distance: 100 px past a 200 px
            // zone gives 0.5, and larger results are clamped later.
            if (edgeType == 2 && n < 0.0f) {
                return n / -n2;
            }
            return 0.0f;
        }
        return 0.0f;
    }

    /**
     * Depth is measured from the leading edge at coordinate n4 and from the trailing edge at n2 -
     * n4, and the result is trailing minus leading. Example: size 1000 and fraction 0.2 give a 200
     * px zone; coordinate 50 gives leading 0.75 and trailing 0, so -0.75, then -(0.75 squared) =
     * -0.5625.
     */
    private float computeInterpolated(final float n, final float n2, final float n3, final float n4) {
        final float clampFloat = clampFloat(n * n2, 0.0f, n3);
        final float computeEdgeValue = this.computeEdgeValue(n4, clampFloat);
        final float n5 = n2 - n4;
        final float n6 = this.computeEdgeValue(n5, clampFloat) - computeEdgeValue;
        float n7;
        // The curve is applied to the magnitude and the sign restored, so the two directions
        // behave symmetrically.
        if (n6 < 0.0f) {
            n7 = -this.interpolator.getInterpolation(-n6);
        } else {
            // Equal depths, including both zero, mean no scroll.
            if (!(n6 > 0.0f)) {
                return 0.0f;
            }
            n7 = this.interpolator.getInterpolation(n6);
        }
        return clampFloat(n7, -1.0f, 1.0f);
    }

    private void stopAnimation() {
        // Before the first frame the scroll state has not started, so clearing active makes the
        // pending runnable return at once; otherwise ScrollState ramps down and the runnable ends
        // when isFinished.
        if (needsReset) {
            active = false;
            return;
        }
        this.scrollState.requestStop();
    }

    private void startAnimation() {
        // The runnable is created on first use and reused, so at most one instance reposts itself.
        Runnable scrollRunnable = this.scrollRunnable;
        if (scrollRunnable == null) {
            scrollRunnable = new ScrollRunnable();
            this.scrollRunnable = scrollRunnable;
        }
        active = true;
        needsReset = true;
        final int activationDelay = this.activationDelay;
        // animating is cleared on ACTION_DOWN, so later starts within the same gesture skip the
        // delay.
        if (animating || activationDelay <= 0) {
            scrollRunnable.run();
        } else {
            ViewCompat.postOnAnimationDelayed(targetView, scrollRunnable, activationDelay);
        }
        animating = true;
    }

    void cancelTouch() {
        final long uptimeMillis = SystemClock.uptimeMillis();
        // The cancel is at (0, 0); it goes straight to targetView so it drops its own
        // touch handling, and the pooled event is recycled afterwards.
        final MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        this.targetView.onTouchEvent(obtain);
        obtain.recycle();
    }

    public EdgeAutoScroller setActivationDelay(final int n) {
        this.activationDelay = n;
        return this;
    }

    public EdgeAutoScroller setEdgeType(final int n) {
        this.edgeType = n;
        return this;
    }

    public EdgeAutoScroller setEnabled(final boolean b) {
        // Disabling while enabled stops any scroll in progress; repeated disabling does nothing.
        if (this.enabled && !b) {
            this.stopAnimation();
        }
        this.enabled = b;
        return this;
    }

    /**
     * Caps the edge zone size in pixels for each axis.
     */
    public EdgeAutoScroller setMaxVelocity(final float n, final float n2) {
        this.maximumEdges[0] = n;
        this.maximumEdges[1] = n2;
        return this;
    }

    /**
     * Takes px per second and stores px per ms; used as the upper speed bound.
     */
    public EdgeAutoScroller setMinVelocity(final float n, final float n2) {
        this.maximumVelocity[0] = n / 1000.0f;
        this.maximumVelocity[1] = n2 / 1000.0f;
        return this;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (!this.enabled) {
            return false;
        }
        final int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    if (actionMasked != MotionEvent.ACTION_CANCEL) {
                        // other actions are ignored
                    } else {
                        this.stopAnimation();
                    }
                } else {
                    // Each move refreshes the speed; a running runnable picks it up on its next
                    // frame, and a new start happens only if none is active and the subclass has
                    // room in that direction.
                    final float computeAxisDelta = this.computeAxisDelta(
                            0,
                            motionEvent.getX(),
                            view.getWidth(),
                            this.targetView.getWidth()
                    );
                    final float computeAxisDelta2 = this.computeAxisDelta(
                            1,
                            motionEvent.getY(),
                            view.getHeight(),
                            this.targetView.getHeight()
                    );
                    this.scrollState.setDirection(computeAxisDelta, computeAxisDelta2);
                    if (!this.active && this.canScroll()) {
                        this.startAnimation();
                    }
                }
            } else {
                this.stopAnimation();
            }
        } else {
            // Resets per-gesture flags: the target gets one cancel when scrolling begins, and the
            // first start waits for activationDelay.
            this.sentCancel = true;
            this.animating = false;
            final float computeAxisDelta3 = this.computeAxisDelta(
                    0,
                    motionEvent.getX(),
                    view.getWidth(),
                    this.targetView.getWidth()
            );
            final float computeAxisDelta4 = this.computeAxisDelta(
                    1,
                    motionEvent.getY(),
                    view.getHeight(),
                    this.targetView.getHeight()
            );
            this.scrollState.setDirection(computeAxisDelta3, computeAxisDelta4);
            if (!this.active && this.canScroll()) {
                this.startAnimation();
            }
        }
        // The event is consumed only when exclusive is set and scrolling is active.
        return exclusive && active;
    }

    /**
     * Takes px per second and stores px per ms; used as the lower speed bound.
     */
    public EdgeAutoScroller setRelativeVelocity(final float n, final float n2) {
        this.minimumVelocity[0] = n / 1000.0f;
        this.minimumVelocity[1] = n2 / 1000.0f;
        return this;
    }

    public EdgeAutoScroller setMaxDuration(final int maxDuration) {
        this.scrollState.setMaxDuration(maxDuration);
        return this;
    }

    public EdgeAutoScroller setRampDownDuration(final int rampUpDuration) {
        this.scrollState.setRampUpDuration(rampUpDuration);
        return this;
    }

    public EdgeAutoScroller setEdgeValues(final float n, final float n2) {
        this.relativeEdges[0] = n;
        this.relativeEdges[1] = n2;
        return this;
    }

    public EdgeAutoScroller setRelativeEdges(final float n, final float n2) {
        // Divided by 1000 so that n target sizes per second becomes the full-depth speed.
        this.relativeVelocity[0] = n / 1000.0f;
        this.relativeVelocity[1] = n2 / 1000.0f;
        return this;
    }

    public abstract void scrollTo(final int dx, final int dy);

    public abstract boolean canScrollVertical(final int direction);

    public abstract boolean canScrollHorizontal(final int direction);

    boolean canScroll() {
        final ScrollState scrollState = this.scrollState;
        final int directionY = scrollState.getDirectionY();
        final int directionX = scrollState.getDirectionX();
        // Vertical room is checked first; a zero direction on an axis skips that axis's check.
        return (directionY != 0 && this.canScrollVertical(directionY)) || (directionX != 0 && this.canScrollHorizontal(directionX));
    }

    /**
     * Tracks one scroll's timeline and turns direction speeds into whole-pixel deltas per frame.
     */
    private static class ScrollState {
        private float directionX;

        private float directionY;

        private int deltaX;

        private int deltaY;

        private long startTime;

        private long stopTime;

        private long lastTime;

        private float stopScale;

        private int maxDuration;

        private int rampUpDuration;

        private int rampDownDuration;

        ScrollState() {
            // startTime MIN_VALUE and lastTime 0 mark "not started"; stopTime -1 marks "not
            // stopping".
            this.startTime = Long.MIN_VALUE;
            this.stopTime = -1L;
            this.lastTime = 0L;
            this.deltaX = 0;
            this.deltaY = 0;
        }

        /**
         * Returns a phase from 0 to 1: it rises from 0 to 0.5 over rampUpDuration, then after a
         * stop runs from 1 - stopScale to 1 over rampDownDuration.
         */
        private float computeSmoothness(final long n) {
            final long startTime = this.startTime;
            if (n < startTime) {
                return 0.0f;
            }
            final long stopTime = this.stopTime;
            if (stopTime < 0L || n < stopTime) {
                return clampFloat((n - startTime) / (float) this.rampUpDuration, 0.0f, 1.0f) * 0.5f;
            }
            final float n2 = (float) (n - stopTime) / (float) this.rampDownDuration;
            final float stopScale = this.stopScale;
            // Mirroring the phase keeps speed continuous: stopping at phase 0.25 resumes at 0.75,
            // and parabolic gives 0.75 for both.
            return 1.0f - stopScale + stopScale * clampFloat(n2, 0.0f, 1.0f);
        }

        /**
         * Maps phase to a speed factor: 0 at 0 and 1, peak 1 at 0.5.
         */
        private float parabolic(final float n) {
            return -4.0f * n * n + n * 4.0f;
        }

        public void computeScrollDelta() {
            // lastTime 0 means start() never ran; after Errors.fail the deltas keep their previous
            // values.
            if (this.lastTime == 0L) {
                Errors.fail("Cannot compute scroll delta before calling start()");
                return;
            }
            final long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            final long n = currentAnimationTimeMillis - this.lastTime;
            final float parabolic = this.parabolic(this.computeSmoothness(currentAnimationTimeMillis));
            this.lastTime = currentAnimationTimeMillis;
            // Elapsed ms times speed factor times direction in px/ms, truncated toward zero: 16
            // ms, factor 1 and direction -0.63 give -10.08, stored as -10.
            final float n2 = n * parabolic;
            this.deltaX = (int) (this.directionX * n2);
            this.deltaY = (int) (n2 * this.directionY);
        }

        public int getDeltaX() {
            return this.deltaX;
        }

        public int getDeltaY() {
            return this.deltaY;
        }

        public int getDirectionX() {
            final float directionX = this.directionX;
            // Gives -1, 0 or 1; a zero direction yields 0/0 = NaN, which casts to 0.
            return (int) (directionX / Math.abs(directionX));
        }

        public int getDirectionY() {
            final float directionY = this.directionY;
            return (int) (directionY / Math.abs(directionY));
        }

        public boolean isFinished() {
            // True only after requestStop set a positive stopTime and the whole ramp-down has
            // passed.
            return this.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > this.stopTime + this.rampDownDuration;
        }

        public void requestStop() {
            final long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            // Ramp-down lasts as long as scrolling has run, capped at maxDuration: 200 ms of
            // scrolling gives 200 ms, and 2 s gives 500 with the defaults.
            this.rampDownDuration = EdgeAutoScroller.clampInt(
                    (int) (currentAnimationTimeMillis - this.startTime),
                    0,
                    this.maxDuration
            );
            // Must be read before stopTime changes, since computeSmoothness still needs the
            // ramp-up branch here.
            this.stopScale = this.computeSmoothness(currentAnimationTimeMillis);
            this.stopTime = currentAnimationTimeMillis;
        }

        public void setMaxDuration(final int maxDuration) {
            this.maxDuration = maxDuration;
        }

        public void setRampUpDuration(final int rampUpDuration) {
            this.rampUpDuration = rampUpDuration;
        }

        public void setDirection(final float directionX, final float directionY) {
            this.directionX = directionX;
            this.directionY = directionY;
        }

        public void start() {
            final long n = startTime = AnimationUtils.currentAnimationTimeMillis();
            stopTime = -1L;
            lastTime = n;
            stopScale = 0.5f;
            deltaX = 0;
            deltaY = 0;
        }
    }

    private class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (!active) {
                return;
            }
            // The first frame starts the clock; its delta is 0 because elapsed time and phase are
            // both zero.
            if (needsReset) {
                needsReset = false;
                scrollState.start();
            }
            final ScrollState scrollState = EdgeAutoScroller.this.scrollState;
            // Ending here clears active so the next touch event can start again.
            if (scrollState.isFinished() || !EdgeAutoScroller.this.canScroll()) {
                active = false;
                return;
            }
            // The cancel is sent only once scrolling is sure to proceed, once per gesture.
            if (sentCancel) {
                sentCancel = false;
                cancelTouch();
            }
            scrollState.computeScrollDelta();
            final int deltaX = scrollState.getDeltaX();
            final int deltaY = scrollState.getDeltaY();
            scrollTo(deltaX, deltaY);
            // Reposts itself on targetView to run again; the loop ends only through the checks
            // above.
            ViewCompat.postOnAnimation(targetView, this);
        }
    }
}
