/*
 * The row's labels start as fixed strings set in code, where the library reads its defaults from
 * string resources. The row only grows to the pulled height and swaps its text, with none of the
 * library's pull or refreshing animation.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Part of the pull-to-refresh stand-in (not served by Maven Central): the row at one end of the
 * list that shows the image and the pull / release / refreshing label. It has no height while
 * nothing is pulled.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private static final int HIDDEN = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private final LinearLayout content;
    private final ImageView image;
    private final TextView label;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel = "正在加载...";
    private int shown = HIDDEN;

    LoadingLayout(Context context, boolean start) {
        super(context);
        pullLabel = start ? "下拉刷新" : "上拉加载";
        releaseLabel = start ? "松开刷新" : "松开加载";

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        image = new ImageView(context);
        image.setVisibility(View.GONE);
        content.addView(image, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        content.addView(label, labelParams);
        content.setVisibility(View.GONE);
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Shows the pull label, or the release label once past the refresh distance. */
    void pull(int height, boolean releaseToRefresh) {
        show(height, releaseToRefresh ? RELEASE : PULL);
    }

    void refreshing(int height) {
        show(height, REFRESHING);
    }

    void reset() {
        shown = HIDDEN;
        content.setVisibility(View.GONE);
    }

    private void show(int height, int what) {
        shown = what;
        updateLabel();
        if (content.getLayoutParams().height != height) {
            content.getLayoutParams().height = height;
            content.requestLayout();
        }
        content.setVisibility(View.VISIBLE);
    }

    private void updateLabel() {
        if (shown == PULL) {
            label.setText(pullLabel);
        } else if (shown == RELEASE) {
            label.setText(releaseLabel);
        } else if (shown == REFRESHING) {
            label.setText(refreshingLabel);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        updateLabel();
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        updateLabel();
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        updateLabel();
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
        image.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }
}
