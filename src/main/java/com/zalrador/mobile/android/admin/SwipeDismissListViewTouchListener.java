/*
 * Tracks a drag from the row under the finger. The down picks the row and starts a velocity
 * tracker. Moves that pass the touch slop and stay mostly horizontal turn into a swipe that shifts
 * and fades the row. The up then slides the row off or snaps it back. Rows that slide off are
 * counted while they animate and are passed to the callbacks together, highest position first,
 * once none is still moving. Swiping pauses during touch scrolls only if the listener from
 * makeScrollListener is set on the list.
 */
package com.zalrador.mobile.android.admin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets rows of a ListView be swiped away. A row dragged past half the list's width, or flung
 * sideways, slides off and is handed to DismissCallbacks.onDismiss; a shorter drag slides it back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked at each down, so a refused row is never tracked. onDismiss gets
     * positions sorted highest first, e.g. [5, 2], so removing them one by one from the end keeps
     * the lower indexes valid.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    /**
     * False only while the list is being dragged by touch, as set by the scroll listener.
     */
    private boolean enabled = true;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Non-null only between a down on a dismissable row and the matching up or cancel.
     */
    private View downView;
    private int downPosition;
    /**
     * Also marks that a row is being tracked: the move and up handlers return early when it is
     * null.
     */
    private VelocityTracker velocityTracker;

    // Rows that have slid off, handed on together once the last running slide ends
    private int sliding;
    private final ArrayList<Integer> dismissedPositions = new ArrayList<Integer>();
    private final ArrayList<View> dismissedViews = new ArrayList<View>();

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Eight times the platform's scaled minimum, so a flick must be far faster than an
        // ordinary platform fling to count.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Turns swiping off while the list is being scrolled by touch.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll disables swiping; idle and fling states both turn it
                // back on.
                enabled = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (enabled) {
                    downView = rowAt((int) event.getX(), (int) event.getY());
                    if (downView != null) {
                        downPosition = listView.getPositionForView(downView);
                        if (callbacks.canDismiss(downPosition)) {
                            downX = event.getX();
                            downY = event.getY();
                            velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(event);
                        } else {
                            downView = null;
                        }
                    }
                }
                // Returning false lets the list still see the down, so taps and scrolls that never
                // become swipes work as usual.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float dx = event.getX() - downX;
                // A swipe starts once the horizontal drag passes the slop and the vertical drift
                // is under half of it. For example, dx 40 with dy 15 qualifies, but dy 25 does
                // not.
                if (!swiping && Math.abs(dx) > slop && Math.abs(event.getY() - downY) < Math.abs(dx) / 2) {
                    // The row takes the gesture over from the list
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list gets a cancel copy of this event so it drops any press or scroll it
                    // had begun for the same gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Fades linearly to fully transparent at half the list's width. For example, a
                    // width of 1000 and dx 250 give alpha 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / listView.getWidth()));
                    // Consuming the move keeps the list from scrolling while the row follows the
                    // finger.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float moved = event.getX() - downX;
                    // A fling must be within the speed range, more horizontal than vertical, and
                    // point the same way as the drag, so flinging back toward the start does not
                    // dismiss.
                    boolean fling = Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity
                            && Math.abs(velocityTracker.getYVelocity()) < Math.abs(vx) && (vx > 0) == (moved > 0);
                    // A cancel always snaps back. An up dismisses on a fling or past half the
                    // width by integer division, e.g. more than 500 of 1001.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(moved) > listView.getWidth() / 2 || fling)) {
                        slideOff(downView, downPosition, moved > 0);
                    } else {
                        // The null listener clears any end listener left on this row's animator by
                        // an earlier slide-off.
                        downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                    }
                }
                // Reset on every up or cancel of a tracked gesture, swiped or not, so the next
                // down starts clean.
                velocityTracker.recycle();
                velocityTracker = null;
                downView = null;
                swiping = false;
                // True only after a swipe. This consumes the up so the list does not also treat it
                // as a tap on the row.
                return wasSwiping;
        }
        return false;
    }

    /**
     * Finds the visible child whose hit rectangle, in list coordinates, holds the point. A point
     * in a gap or in padding gives null.
     */
    private View rowAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideOff(final View row, final int position, boolean right) {
        // Counted before the animation starts, so dismissed knows how many slides are still
        // running.
        sliding++;
        row.animate().translationX(right ? listView.getWidth() : -listView.getWidth()).alpha(0)
                .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared first because the row's animator keeps its listener for later
                        // animations of the same view.
                        row.animate().setListener(null);
                        dismissed(row, position);
                    }
                });
    }

    private void dismissed(View row, int position) {
        dismissedViews.add(row);
        dismissedPositions.add(position);
        // While another slide is still running, the row only waits here, so rows swiped in quick
        // succession reach onDismiss in one call.
        if (--sliding > 0) {
            return;
        }

        Collections.sort(dismissedPositions, Collections.reverseOrder());
        int[] positions = new int[dismissedPositions.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = dismissedPositions.get(i);
        }
        // The rows are still shifted and transparent during the callback; they are restored only
        // after it returns.
        callbacks.onDismiss(listView, positions);

        // The list reuses these views for the rows that remain
        for (View view : dismissedViews) {
            view.setTranslationX(0);
            view.setAlpha(1);
        }
        dismissedPositions.clear();
        dismissedViews.clear();
    }
}
