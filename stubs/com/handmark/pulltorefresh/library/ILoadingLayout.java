package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the pull-to-refresh library's ILoadingLayout (not served by Maven Central): only the
 * members this app calls. The labels and image shown while pulling at one end of the list.
 */
public interface ILoadingLayout {

    /** Shown while pulled less than the refresh distance. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown while pulled far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** The image beside the label; null shows none. */
    void setLoadingDrawable(Drawable drawable);
}
