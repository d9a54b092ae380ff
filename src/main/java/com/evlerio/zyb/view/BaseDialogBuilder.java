package com.evlerio.zyb.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the dialog fragment builders: subclasses put their own arguments in prepareArguments(),
 * this adds "cancelable_oto" and "request_code", makes the fragment and adds it under the tag.
 * Dialogs are cancelable, also by a touch outside, unless told otherwise.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    protected final Context mContext;
    protected final FragmentManager mFragmentManager;
    protected final Class<? extends BaseDialogFragment> mClass;

    /**
     * A null tag is allowed, and the fragment is then added without one.
     */
    private String mTag;
    private int mRequestCode = 0;
    private boolean mCancelable = true;
    private boolean mCancelableOnTouchOutside = true;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = clazz;
    }

    /**
     * Returns the concrete builder, so chained setters keep the subclass type.
     */
    protected abstract T self();

    /**
     * Must return a new, non-null Bundle, because the two shared keys are written into it.
     */
    protected abstract Bundle prepareArguments();

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        return self();
    }

    public T setTag(String tag) {
        mTag = tag;
        return self();
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    /**
     * Commits with state loss allowed, so it does not throw after the host saved its state.
     */
    public DialogFragment showAllowingStateLoss() {
        Bundle args = prepareArguments();
        args.putBoolean("cancelable_oto", mCancelableOnTouchOutside);
        args.putInt("request_code", mRequestCode);

        // Fragment.instantiate needs mClass to have a public no-argument constructor.
        DialogFragment fragment = (DialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        // This is set on the fragment itself, unlike touch-outside cancelling, which travels in
        // the arguments.
        fragment.setCancelable(mCancelable);
        mFragmentManager.beginTransaction().add(fragment, mTag).commitAllowingStateLoss();
        return fragment;
    }
}
