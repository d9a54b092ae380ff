package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (not served by Maven Central): only
 * the members this app calls. Holds the refreshable view; a touch drag past its start (top) or end
 * (bottom), where the mode allows, shows the pull label, then the release label once pulled far
 * enough; letting go there shows the refreshing label and calls the listener, and
 * onRefreshComplete hides the label again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. */
    public static enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told when a pull at either end is let go past the refresh distance. */
    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told which end was pulled: the start (down) or the end (up). */
    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many pixels for each pixel the label row grows. */
    private static final float FRICTION = 2.0f;
    /** Height of the label row, and the pull that makes letting go refresh, in dp. */
    private static final int REFRESH_DISTANCE_DP = 60;

    private final T refreshableView;
    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    private final int touchSlop;
    private final int refreshDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean dragging;
    private boolean draggingStart;
    private boolean releaseToRefresh;
    private boolean refreshing;
    private float downY;

    /**
     * The layout's pull-to-refresh attributes, such as ptrMode, are not read here, so the mode
     * stays PULL_FROM_START until setMode; the library takes them from the layout.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (REFRESH_DISTANCE_DP
                * context.getResources().getDisplayMetrics().density + 0.5f);
        startLayout = new LoadingLayout(context, true);
        endLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(endLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the refreshable view and places getStartLayout() at its beginning. The end's row sits
     * below the refreshable view, which gives up the height that row takes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its very beginning, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its very end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Told when a pull at the end starts (true) and when it is over (false), so the view can keep
     * its last rows in sight while the end's row below it takes height.
     */
    protected void onPullEndChanged(boolean pullingEnd) {
    }

    protected final View getStartLayout() {
        return startLayout;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** The labels of both ends. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the start (top) and / or the end (bottom). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart ? startLayout : null,
                includeEnd ? endLayout : null);
    }

    /** Ends a refresh: hides the label row. */
    public final void onRefreshComplete() {
        // The row is hidden at once, and even when no refresh is running; the library slides it
        // back and does nothing unless it is refreshing.
        refreshing = false;
        dragging = false;
        startLayout.reset();
        endLayout.reset();
        onPullEndChanged(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                startDragIfPulled(ev.getY());
            }
            if (dragging) {
                pullTo(ev.getY());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                startDragIfPulled(ev.getY());
            }
            if (dragging) {
                pullTo(ev.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                pullTo(ev.getY());
                dragging = false;
                if (releaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing();
                } else {
                    onRefreshComplete();
                }
            }
            return true;
        }
        return false;
    }

    private void startDragIfPulled(float y) {
        float dy = y - downY;
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            dragging = true;
            draggingStart = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            dragging = true;
            draggingStart = false;
            onPullEndChanged(true);
        }
        releaseToRefresh = false;
    }

    private void pullTo(float y) {
        float pulled = (draggingStart ? y - downY : downY - y) / FRICTION;
        int height = Math.max(0, Math.round(pulled));
        releaseToRefresh = height >= refreshDistance;
        if (draggingStart) {
            startLayout.pull(height, releaseToRefresh);
        } else {
            endLayout.pull(height, releaseToRefresh);
        }
    }

    private void startRefreshing() {
        refreshing = true;
        if (draggingStart) {
            startLayout.refreshing(refreshDistance);
        } else {
            endLayout.refreshing(refreshDistance);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (draggingStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Hands each label call on to the chosen ends' rows. */
    private static final class LoadingLayoutProxy implements ILoadingLayout {
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        LoadingLayoutProxy(LoadingLayout start, LoadingLayout end) {
            if (start != null) {
                layouts.add(start);
            }
            if (end != null) {
                layouts.add(end);
            }
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setPullLabel(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setReleaseLabel(releaseLabel);
            }
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            for (LoadingLayout layout : layouts) {
                layout.setLoadingDrawable(drawable);
            }
        }
    }
}
