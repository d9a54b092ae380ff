package com.evlerio.zyb.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.zyb.R;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * Small red label shown over a target view. The constructor puts the target into a FrameLayout
 * that takes its place in the parent, and adds the label to that frame, hidden until show().
 */
public class BadgerView extends TextView {

    // Positions for setBadgePosition: the corners of the target, or its centre.
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;

    /**
     * The target must already sit in a ViewGroup parent, since applyTo reads that parent.
     */
    public BadgerView(Context context, View target) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(getResources().getColor(R.color.views_badge_text));
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.views_badge_bg));
        background.setCornerRadius(DensityUtils.dip2px(context, 8));
        setBackgroundDrawable(background);
        // The badge is added already GONE, so it takes no space until show().
        setVisibility(View.GONE);
        applyTo(target);
    }

    /**
     * The frame takes the target's index and layout params in its parent; the target fills the
     * frame.
     */
    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The index and params are read before removal, because removing the target loses its
        // index.
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        // Reusing the target's params keeps its size and margins in the parent.
        parent.addView(container, index, lp);
        // The target goes in before the badge, so the FrameLayout draws the badge on top.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // During construction badgePosition still holds its default, top right.
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                gravityOf(badgePosition)));
    }

    private int gravityOf(int position) {
        switch (position) {
            case POSITION_TOP_LEFT:
                return Gravity.LEFT | Gravity.TOP;
            case POSITION_BOTTOM_LEFT:
                return Gravity.LEFT | Gravity.BOTTOM;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case POSITION_CENTER:
                return Gravity.CENTER;
            case POSITION_TOP_RIGHT:
            default:
                return Gravity.RIGHT | Gravity.TOP;
        }
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre; any other value is top
     * right.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        // The cast holds only because the constructor added this view to a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravityOf(position);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
