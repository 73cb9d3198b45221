// Stands in for com.daimajia.swipe (AndroidSwipeLayout, not served here; its releases are pre-AndroidX).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A row whose last child (the surface) can be dragged to the left to reveal the bottom view behind
 * its right edge. The bottom view is the one given to addDrag, else the first child. Released past
 * half the bottom view's width the row stays open, otherwise it closes. While closed the bottom
 * view is invisible.
 */
public class SwipeLayout extends FrameLayout {

    /** The edge the bottom view is revealed from. */
    public enum DragEdge {
        Right
    }

    /** PullOut: the bottom view moves in with the surface. LayDown: it lies still under it. */
    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Open, Close
    }

    /** Told when the row settles open or closed. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private View bottomView;
    private ShowMode showMode = ShowMode.PullOut;
    private Status status = Status.Close;
    private SwipeListener swipeListener;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        if (bottomView == null && getChildCount() > 1) {
            bottomView = getChildAt(0);
        }
        return bottomView;
    }

    public void addDrag(DragEdge edge, View child) {
        bottomView = child;
        applyOffset(status == Status.Open ? -openWidth() : 0);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset(getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX());
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public Status getOpenStatus() {
        return status;
    }

    public void setSwipeListener(@Nullable SwipeListener listener) {
        swipeListener = listener;
    }

    public void open() {
        applyOffset(-openWidth());
        setStatus(Status.Open);
    }

    public void close() {
        applyOffset(0);
        setStatus(Status.Close);
    }

    private void setStatus(Status newStatus) {
        if (status == newStatus) return;
        status = newStatus;
        if (swipeListener != null) {
            if (newStatus == Status.Open) swipeListener.onOpen(this);
            else swipeListener.onClose(this);
        }
    }

    private int openWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    /** Moves the surface to x (0 = closed, -bottom width = open) and the bottom view with it. */
    private void applyOffset(float x) {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null || surface == bottom) return;
        surface.setTranslationX(x);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? bottom.getWidth() + x : 0);
        bottom.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomChild = getBottomView();
        if (bottomChild != null) {
            // The bottom view sits at the right edge, whatever its gravity.
            int width = right - left - getPaddingRight();
            bottomChild.layout(width - bottomChild.getMeasuredWidth(), bottomChild.getTop(), width, bottomChild.getBottom());
        }
        applyOffset(status == Status.Open ? -openWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    float x = Math.max(-openWidth(), Math.min(0, startOffset + ev.getX() - downX));
                    applyOffset(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View surface = getSurfaceView();
                    if (surface != null && surface.getTranslationX() < -openWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View surface = getSurfaceView();
        startOffset = surface == null ? 0 : surface.getTranslationX();
    }

    /** Whether a horizontal drag is under way; starts one once the finger moved past the slop. */
    private boolean checkDragStart(MotionEvent ev) {
        if (!dragging && getBottomView() != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
