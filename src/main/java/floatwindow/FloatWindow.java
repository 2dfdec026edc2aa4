/*
 * The constructor turns FloatWindowManager.Builder settings into WindowManager.LayoutParams and,
 * for a draggable window, wraps the content in DragFrame. Every later call changes those same
 * params and pushes them through updateLayout, which does nothing until show has added the view.
 * Dragging, edge snapping and slides all write params.x, and one ValueAnimator at a time drives a
 * slide. Call it from the main thread, since window updates must run on the thread that added the
 * view.
 */
package floatwindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One overlay window above other apps, added through WindowManager. Positions are the window's
 * top-left corner in screen pixels. Hiding keeps the view attached, so a camera inside keeps
 * running; minimizing shrinks the window to one pixel for the same reason.
 */
public class FloatWindow {

    private static final long SLIDE_DURATION = 300;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final View contentView;
    private final View rootView;
    private final int width;
    private final int height;
    private final int gravity;
    private final int side;
    private final int margin;
    private final boolean sticky;
    private final boolean minimizeOnDrag;
    private final List<View> dragViews;
    private final DragListener dragListener;

    private boolean added;
    private boolean hidden;
    private boolean minimized;
    private boolean slidOut;
    /**
     * Set once updatePosition has run, so the first show keeps that position instead of the
     * gravity one.
     */
    private boolean positioned;
    private ValueAnimator slideAnimator;

    FloatWindow(FloatWindowManager.Builder builder) {
        context = builder.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        contentView = builder.view;
        width = builder.width;
        height = builder.height;
        gravity = builder.gravity;
        side = builder.side;
        margin = builder.margin;
        sticky = builder.sticky;
        minimizeOnDrag = builder.minimizeOnDrag;
        dragViews = builder.dragViews;
        dragListener = builder.dragListener;

        // A listener or any drag view makes the window draggable even when the builder's flag is
        // off; dragViews must not be null.
        boolean draggable = builder.draggable || dragListener != null || !dragViews.isEmpty();
        if (draggable) {
            // The frame sits between WindowManager and the content, so it sees touches before the
            // content's children do.
            DragFrame frame = new DragFrame(context);
            frame.addView(contentView);
            rootView = frame;
        } else {
            rootView = contentView;
        }

        params = new WindowManager.LayoutParams();
        // TYPE_PHONE is not allowed for apps from Android O, where overlays must use
        // TYPE_APPLICATION_OVERLAY.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = width;
        params.height = height;
        // NOT_TOUCH_MODAL passes touches outside the window to whatever lies below, and
        // LAYOUT_NO_LIMITS lets x go past the screen edges, which slideOut and the slide-in start
        // need.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (!builder.desktopShow) {
            // Without desktopShow the window takes no focus, so keys and back go to the app below
            // and it can't take text input.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (builder.fullScreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
    }

    /**
     * Adds the window on first use, at the place its gravity gives, and makes it visible at full
     * size again after hide or minimize.
     */
    public void show() {
        if (!added) {
            if (!positioned) {
                placeByGravity();
            }
            windowManager.addView(rootView, params);
            added = true;
        }
        hidden = false;
        minimized = false;
        // Restores the builder size that minimize shrank and clears the touch block that hide set.
        params.width = width;
        params.height = height;
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        rootView.setVisibility(View.VISIBLE);
        updateLayout();
    }

    /**
     * Makes the window invisible and lets touches through; its view stays attached.
     */
    public void hide() {
        if (!added) {
            return;
        }
        hidden = true;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // INVISIBLE rather than GONE keeps the view attached and laid out at its size.
        rootView.setVisibility(View.INVISIBLE);
        updateLayout();
    }

    /**
     * True while the window is on the screen and not hidden; a minimized or slid-out window is
     * still showing.
     */
    public boolean isShowing() {
        return added && !hidden;
    }

    /**
     * Shrinks the window to one pixel at its side of the screen; show restores its size.
     */
    public void minimize() {
        // Does nothing before show or when already minimized; y is left as it is.
        if (!added || minimized) {
            return;
        }
        minimized = true;
        params.width = 1;
        params.height = 1;
        // Only the horizontal bits of side count: START and END mask to LEFT and RIGHT, and any
        // other value leaves x where it was.
        switch (side & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                params.x = 0;
                break;
            case Gravity.RIGHT:
                params.x = screenWidth() - 1;
                break;
            case Gravity.CENTER_HORIZONTAL:
                params.x = screenWidth() / 2;
                break;
        }
        updateLayout();
    }

    public boolean isMinimized() {
        return minimized;
    }

    /**
     * True while the window is slid out to a screen edge.
     */
    public boolean isHideSlide() {
        return slidOut;
    }

    public void updatePosition(int x, int y) {
        positioned = true;
        params.x = x;
        params.y = y;
        updateLayout();
    }

    /**
     * Slides the window past the nearer left or right edge so that only the margin stays on the
     * screen.
     */
    public void slideOut() {
        if (!added || slidOut) {
            return;
        }
        slidOut = true;
        int windowWidth = windowWidth();
        // The window's centre picks the edge: with screen 1080, window 300 and margin 40, right
        // gives x = 1040 and left gives x = -260, showing 40 px either way.
        animateX(isOnRightHalf() ? screenWidth() - margin : margin - windowWidth);
    }

    /**
     * Slides the window fully onto the screen at its edge. A window not yet shown is shown first
     * and slides in from outside that edge.
     */
    public void slideIn() {
        boolean wasAdded = added;
        if (!added) {
            show();
        }
        slidOut = false;
        int windowWidth = windowWidth();
        boolean right = isOnRightHalf();
        if (!wasAdded) {
            // A window that was just added starts past the edge and slides until flush: x = 1080,
            // then 780, for a 300 px window on the right half of a 1080 screen.
            params.x = right ? screenWidth() : -windowWidth;
            updateLayout();
        }
        animateX(right ? screenWidth() - windowWidth : 0);
    }

    public void toggleSlide() {
        if (slidOut) {
            slideIn();
        } else {
            slideOut();
        }
    }

    /**
     * Takes the window off the screen; called by FloatWindowManager.dismiss.
     */
    void remove() {
        // Stops a running slide first so no animation frames keep writing params after removal.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (added) {
            windowManager.removeView(rootView);
            added = false;
        }
    }

    private void placeByGravity() {
        int screenWidth = screenWidth();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Measured against the screen because the view has no parent yet; Gravity.apply then
        // places that size inside the screen rect.
        rootView.measure(measureSpec(width, screenWidth), measureSpec(height, screenHeight));
        Rect outRect = new Rect();
        Gravity.apply(gravity, rootView.getMeasuredWidth(), rootView.getMeasuredHeight(),
                new Rect(0, 0, screenWidth, screenHeight), outRect);
        // With BOTTOM | RIGHT, a 300x200 view on a 1080x1920 screen lands at x 780, y 1720.
        params.x = outRect.left;
        params.y = outRect.top;
    }

    private static int measureSpec(int size, int screenSize) {
        // Zero or more is exact pixels; MATCH_PARENT takes the whole screen side, and WRAP_CONTENT
        // lets the view choose up to it.
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (size == WindowManager.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.AT_MOST);
    }

    private int screenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int windowWidth() {
        // Falls back to the measured width while the view has not been laid out yet.
        return rootView.getWidth() > 0 ? rootView.getWidth() : rootView.getMeasuredWidth();
    }

    private boolean isOnRightHalf() {
        // Compares centres: a window at x = 700, 300 wide, has its centre at 850 against 540, so
        // it counts as on the right half.
        return params.x + windowWidth() / 2 > screenWidth() / 2;
    }

    private void updateLayout() {
        // Skipped while the view is detached, since updateViewLayout throws for a view that
        // WindowManager does not hold.
        if (added) {
            windowManager.updateViewLayout(rootView, params);
        }
    }

    private void animateX(int targetX) {
        // Cancelling the running slide keeps two animators from writing params.x at once; the new
        // one starts from wherever the old one stopped.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ValueAnimator.ofInt(params.x, targetX);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.x = (int) animation.getAnimatedValue();
                updateLayout();
            }
        });
        slideAnimator.start();
    }

    /**
     * Wraps the view of a draggable window. A move past the touch slop on a drag view (or anywhere
     * when there are none) is taken from the children and moves the window; a tap that reaches
     * this frame goes to DragListener.onClick.
     */
    private class DragFrame extends FrameLayout {
        private final int touchSlop;
        private float downRawX;
        private float downRawY;
        private int startX;
        private int startY;
        private boolean dragging;
        /**
         * The drag view the current gesture began on, or null if it began elsewhere, in which case
         * the frame leaves the gesture to the children.
         */
        private View handle;

        DragFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(ev);
                    // The down always goes on to the children so their own clicks still work; the
                    // frame only records where the gesture began.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Once a gesture that began on a handle moves past the slop, the frame takes
                    // it over: the children get a cancel and later moves come to onTouchEvent.
                    return handle != null && movedPastSlop(ev);
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Reached when no child took the down; returning true only for a handle keeps
                    // the rest of the gesture here.
                    onDown(ev);
                    return handle != null;
                case MotionEvent.ACTION_MOVE:
                    if (handle == null) {
                        return false;
                    }
                    if (!dragging && movedPastSlop(ev)) {
                        startDrag();
                    }
                    if (dragging) {
                        // Raw screen coordinates are used because the window moves under the
                        // finger. Down at (500, 800) with the window at (100, 200), then a move to
                        // (560, 830), puts the window at (160, 230).
                        int x = startX + (int) (ev.getRawX() - downRawX);
                        int y = startY + (int) (ev.getRawY() - downRawY);
                        updatePosition(x, y);
                        if (dragListener != null) {
                            dragListener.onDrag(x, y);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (handle == null) {
                        return false;
                    }
                    if (dragging) {
                        endDrag();
                    } else if (dragListener != null) {
                        dragListener.onClick(handle);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends a drag the way an up does, but never counts as a click.
                    if (dragging) {
                        endDrag();
                    }
                    return true;
                default:
                    return handle != null;
            }
        }

        private void onDown(MotionEvent ev) {
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
            startX = params.x;
            startY = params.y;
            dragging = false;
            handle = findHandle(ev.getRawX(), ev.getRawY());
        }

        private View findHandle(float rawX, float rawY) {
            if (dragViews.isEmpty()) {
                return contentView;
            }
            int[] location = new int[2];
            for (View view : dragViews) {
                // Hidden or null entries are skipped, and the first view in list order whose
                // on-screen rectangle holds the point wins.
                if (view == null || !view.isShown()) {
                    continue;
                }
                view.getLocationOnScreen(location);
                if (rawX >= location[0] && rawX < location[0] + view.getWidth()
                        && rawY >= location[1] && rawY < location[1] + view.getHeight()) {
                    return view;
                }
            }
            return null;
        }

        private boolean movedPastSlop(MotionEvent ev) {
            return Math.abs(ev.getRawX() - downRawX) > touchSlop
                    || Math.abs(ev.getRawY() - downRawY) > touchSlop;
        }

        private void startDrag() {
            dragging = true;
            if (minimizeOnDrag) {
                // The window shrinks as the drag begins, yet each later move still sets x and y
                // from the finger; onDragStart sees x as minimize left it.
                minimize();
            }
            if (dragListener != null) {
                dragListener.onDragStart(params.x, params.y);
            }
        }

        private void endDrag() {
            dragging = false;
            if (sticky) {
                // A sticky window then slides flush to the nearer left or right edge, keeping its
                // y.
                animateX(isOnRightHalf() ? screenWidth() - windowWidth() : 0);
            }
            if (dragListener != null) {
                dragListener.onDragEnd();
            }
        }
    }
}
