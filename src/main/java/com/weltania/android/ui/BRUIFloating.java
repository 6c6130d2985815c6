/*
 * Shows a draggable floating ball above the current activity and docks it at a screen edge.
 * setShown adds or removes the view through WindowManager, and savedParams carries the last x/y
 * across a removal. While touched, the ball is upright and opaque. On release it snaps to the
 * nearer side, tilts, fades and slides half off-screen; a release without a drag opens a
 * FloatingPopup instead. The touch handlers, snapToEdge and setY share the window LayoutParams,
 * the moved flag, onLeftSide and yRatio, which keeps the vertical position as a fraction of screen
 * height.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.core.ActivityContextHolder;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements View.OnTouchListener {

    /**
     * Degrees the ball is rotated at rest: positive on the left side, negative on the right (see
     * setDefaultFloatingState). snapToEdge compares the current rotation against this value.
     */
    private static final int TILT_ANGLE = 45;
    /**
     * Eagerly created singleton, built with the application context through the private
     * constructor.
     */
    private static BRUIFloating instance = new BRUIFloating();
    private WindowManager windowManager;
    private BRFloating floatingView;
    private FloatingPopup popup;
    private int screenWidth;
    private int screenHeight;
    private int ballSize;
    private int margin = 4;
    private boolean onLeftSide = true;

    private float downRawX;
    private float downRawY;
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Vertical position as a fraction of screen height, recorded on release and reapplied by setY
     * after every snap and show, so the ball keeps its relative height across rotations; starts at
     * one third.
     */
    private float yRatio = 1f / 3;

    private ValueAnimator snapAnimator;
    /**
     * Window params remembered when setShown detaches the view, or when updateLayout fails; the
     * next show reuses their x/y and then clears them.
     */
    private WindowManager.LayoutParams savedParams = null;
    /**
     * True after a drag. It decides between snapping and opening the popup on release. It starts
     * true so the first snap after a show animates, and snapToEdge resets it to false.
     */
    private boolean moved = true;
    /**
     * Set only while setShown runs; onTouch ignores events while it is true.
     */
    private boolean attached;

    /**
     * Posted to the view's queue after addView, so the snap runs on the UI thread after the add
     * call has returned.
     */
    private final Runnable snapRunnable = new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
            snapToEdge();
        }
    };

    public static BRUIFloating getInstance() {
        return instance;
    }

    private BRUIFloating() {
        this(AppContextHolder.getContext());
    }

    public BRUIFloating(Context context) {
        this(context, null);
    }

    public BRUIFloating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIFloating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Local size for the child only; the ballSize field is set later, in onLayout, from the
        // measured frame.
        int ballSize = BRUtils.dpToPx(48f);
        this.margin = BRUtils.dpToPx(margin);
        setOnTouchListener(this);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.floatingView = new BRFloating(context);
        // The frame wraps a single 48dp-square child, so onLayout's min(width, height) yields the
        // ball diameter.
        addView(floatingView, new LayoutParams(ballSize, ballSize));
    }

    /**
     * Either removes the ball, or removes it and re-adds it with fresh window params. The method
     * is synchronized so that overlapping calls cannot both add the same view. Any failure is
     * logged rather than thrown.
     */
    public synchronized void setShown(boolean show) {
        try {
            ControlCenter controlCenter = ControlCenter.instance;
            // stay hidden while the popup or the control center is open
            if (show && (BRUtils.isNotEmpty(popup) && popup.isShowing()
                    || BRUtils.isNotEmpty(controlCenter) && controlCenter.isShowing())) {
                BRLogger.d("Control center in reality");
                return;
            }
            // Screen size is re-read on every call so that snapping and clamping use the current
            // orientation.
            screenWidth = BRUtils.getScreenWidth();
            screenHeight = BRUtils.getScreenHeight();
            attached = BRUtils.isNotEmpty(getParent());
            // Adding a view that is already in a window throws, so an attached ball is removed
            // first. A pending snap is cancelled and the ball's position is kept for reuse. If
            // savedParams is already set, the removal is skipped.
            if (attached && BRUtils.isEmpty(savedParams)) {
                removeCallbacks(snapRunnable);
                savedParams = (WindowManager.LayoutParams) getLayoutParams();
                windowManager.removeViewImmediate(this);
            }
            // With show false, the code only removes the ball above and nothing is added back.
            if (show) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.format = PixelFormat.RGBA_8888;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.gravity = Gravity.LEFT | Gravity.TOP;
                // Restores the saved position if there is one. Otherwise y is one fifth of the
                // screen height in portrait or half of it in landscape; for example, a 1920 px
                // portrait screen gives 384.
                if (BRUtils.isNotEmpty(savedParams)) {
                    params.x = savedParams.x;
                    params.y = savedParams.y;
                } else {
                    params.x = (int) getX();
                    params.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2);
                }
                // The window manager comes from the current activity. The ball is added as an
                // application window, so it belongs to that activity rather than floating over
                // other apps.
                windowManager = (WindowManager) ActivityContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, params);
                // Moves to the remembered height: with a 1920 px screen and yRatio 1/3 the target
                // is 640, which differs from 384, so setY(640) runs and clamps the value.
                if (screenHeight * yRatio != params.y) { setY(screenHeight * yRatio); }
                post(snapRunnable);
                savedParams = null;
            }
            // Cleared on every path, so touches are accepted again once the view is in place.
            attached = false;
        } catch (Throwable e) {
            BRLogger.e(e, "Hover ball operation failed");
        }
    }

    public void setDraggable(boolean draggable) { }

    public void setEdgeMargin(int margin) { }

    /**
     * Records the ball diameter after every layout; snapping, side detection and setY clamping all
     * depend on it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ballSize = Math.min(getWidth(), getHeight());
    }

    /**
     * Ignores touches while the ball is not in a window or while setShown is rebuilding it. Cancel
     * is handled like up, so an interrupted drag still snaps.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (BRUtils.isEmpty(getParent()) || attached) { return false; }
        switch (event.getAction()) {
            default: return false;
            case MotionEvent.ACTION_DOWN: return onTouchDown(event);
            case MotionEvent.ACTION_CANCEL: case MotionEvent.ACTION_UP: return onTouchUp(event);
            case MotionEvent.ACTION_MOVE: return onTouchMove(event);
        }
    }

    private boolean onTouchDown(MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        // Offset between the finger and the window origin, so the ball keeps the spot where it was
        // grabbed instead of jumping to the finger.
        touchOffsetX = downRawX - params.x;
        touchOffsetY = downRawY - params.y;
        // Becomes upright and opaque, and setX(0) undoes the half-hidden translation applied by
        // slideOut.
        setDefaultFloatingState(true);
        floatingView.setX(0f);
        return true;
    }

    private boolean onTouchMove(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        float dx = x - downRawX;
        float dy = y - downRawY;
        // Ignores jitter of 10 px or less on both axes, so a tap leaves moved unchanged; for
        // example, dx 6 and dy -4 does not move the ball.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
            moveTo((int) (x - touchOffsetX), (int) (y - touchOffsetY));
        }
        return moved;
    }

    private boolean onTouchUp(MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // The side is picked by the ball's centre: with width 1080, ball 144 and x 500, the centre
        // is 572, which is past 540, so the ball goes to the right.
        onLeftSide = params.x + ballSize / 2f <  screenWidth / 2f;
        yRatio = (float) params.y / screenHeight;
        if (moved) {
            snapToEdge();
            return moved;
        }
        // A new popup is built on each tap; setShown checks popup.isShowing() to keep the ball
        // hidden while it is open.
        popup = new FloatingPopup();
        popup.open();
        return false;
    }

    protected void moveTo(float x, float y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.x = (int) x;
        params.y = (int) y;
        updateLayout(params);
        moved = true;
    }

    private void snapToEdge() {
        // Animates when the ball was dragged or is not exactly at the right-hand resting x, which
        // is screenWidth - ballSize.
        if (moved || isOffRightEdge()) {
            // Cancels any running snap so that two animators never write params.x at the same
            // time.
            if (BRUtils.isNotEmpty(snapAnimator)) {
                snapAnimator.cancel();
            }
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            // Target x is 0 on the left or screenWidth - ballSize on the right; for example, 1080
            // - 144 gives 936.
            snapAnimator = ValueAnimator.ofFloat(params.x, onLeftSide ? 0f : screenWidth - ballSize);
            snapAnimator.setDuration(200L);
            snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes into the same params object and pushes it to the window.
                    params.x = (int) (float) animation.getAnimatedValue();
                    updateLayout(params);
                }
            });
            snapAnimator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only after the slide to the edge finishes does the ball tilt, fade and tuck
                    // half out of view.
                    animation.cancel();
                    setDefaultFloatingState(false);
                    slideOut();
                }
            });
            snapAnimator.start();
        } else if (floatingView.getRotation() != TILT_ANGLE) {
            setDefaultFloatingState(false);
            slideOut();
        } else {
            slideOut();
        }
        // Reapplies the remembered height, then clears moved so that the next still tap opens the
        // popup.
        setY(screenHeight * yRatio);
        moved = false;
    }

    private void slideOut() {
        // Shifts the child by half the ball size toward the outside edge using integer division; a
        // 144 px ball moves -72 on the left or +72 on the right.
        int slideTo = onLeftSide ? -ballSize : ballSize;
        floatingView.animate().translationX(slideTo / 2).setListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }
        }).start();
    }

    private void updateLayout(WindowManager.LayoutParams params) {
        // Failures are logged, and the params are kept in savedParams so the next setShown reuses
        // that position.
        try { windowManager.updateViewLayout(this, params); }
        catch (Throwable thr) {
            savedParams = params;
            BRLogger.w(thr);
        }
    }

    /**
     * Moves the whole window, not the view's translation, clamping y to the range 0 to
     * screenHeight - ballSize; -50 becomes 0, and 2000 on a 1920 px screen with a 144 px ball
     * becomes 1776.
     */
    @Override
    public void setY(float y) {
        WindowManager.LayoutParams params =  (WindowManager.LayoutParams) getLayoutParams();
        if (y < 0f) { params.y = (int) Math.max(y, 0f); }
        else { params.y = (int) Math.min(y, screenHeight - ballSize); }
        updateLayout(params);
    }

    private void setDefaultFloatingState(boolean isActive) {
        // Active state is rotation 0 and alpha 1; rest state is +45 on the left or -45 on the
        // right, at alpha 0.6.
        floatingView.setRotation(isActive ? 0 : (onLeftSide ? 1 : -1) * TILT_ANGLE);
        floatingView.setAlpha(isActive ? 1f : 0.6f);
    }

    /**
     * True unless x sits exactly at the right-hand resting position, which includes a ball resting
     * at x 0 on the left.
     */
    private boolean isOffRightEdge() {
        WindowManager.LayoutParams params =  (WindowManager.LayoutParams) getLayoutParams();
        return params.x != screenWidth - ballSize;
    }

    public boolean isOnLeftSide() { return onLeftSide; }

    /**
     * No-op listener, so that the anonymous subclasses only override onAnimationEnd.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override public void onAnimationStart(Animator animation) {}
        @Override public void onAnimationCancel(Animator animation) {}
        @Override public void onAnimationRepeat(Animator animation) {}
        @Override public void onAnimationEnd(Animator animation) {}
    }
}
