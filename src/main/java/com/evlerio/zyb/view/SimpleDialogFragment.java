/*
 * Turns the Bundle written by SimpleDialogBuilder into a CustomAlertDialog: build() receives a
 * CustomAlertDialog.Builder and adds only the non-empty title, message and buttons. Listeners are
 * not stored; they are looked up on each click or cancel. The request code reported to them is
 * settled in onActivityCreated.
 */
package com.evlerio.zyb.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

/**
 * Dialog with a title, a message and a positive and/or negative button. A click reaches the
 * ISimpleDialogListener of the target fragment, or else of the activity, with the tag and request
 * code, and then closes the dialog; cancelling reaches ISimpleDialogCancelListener.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    /**
     * Keys shared by SimpleDialogBuilder.prepareArguments and build(); both must use the same
     * names.
     */
    private static String ARG_TITLE = "title";
    private static String ARG_MESSAGE = "message";
    private static String ARG_POSITIVE_BUTTON = "positive_button";
    private static String ARG_NEGATIVE_BUTTON = "negative_button";
    /**
     * Stays 0 until onActivityCreated runs, and is worked out again from the target or the
     * arguments each time that method runs.
     */
    private int mRequestCode;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // As in SingleChoiceListDialogFragment: the target fragment's request code, else the
        // "request_code" argument.
        if (getTargetFragment() != null) {
            // The target's request code is taken even when the target implements neither listener
            // interface.
            mRequestCode = getTargetRequestCode();
        } else {
            Bundle args = getArguments();
            // Without arguments the code keeps its previous value, which is 0 on a fresh fragment.
            if (args != null) {
                mRequestCode = args.getInt("request_code", 0);
            }
        }
    }

    /**
     * The target fragment when it implements the interface, else the activity when it does.
     */
    protected ISimpleDialogListener getDialogListener() {
        Fragment targetFragment = getTargetFragment();
        // instanceof is false for null, so with no target the activity is tried.
        if (targetFragment instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) targetFragment;
        } else if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }

    protected ISimpleDialogCancelListener getCancelListener() {
        Fragment targetFragment = getTargetFragment();
        // Unlike getDialogListener, a target that does not implement the cancel interface blocks
        // the fallback; the activity is asked only when there is no target at all.
        if (targetFragment != null) {
            if (targetFragment instanceof ISimpleDialogCancelListener)
                return (ISimpleDialogCancelListener) targetFragment;
        } else if (getActivity() instanceof ISimpleDialogCancelListener) {
            return (ISimpleDialogCancelListener) getActivity();
        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dismiss() calls in the button handlers do not cancel, so button taps never reach the
        // cancel listener.
        super.onCancel(dialog);
        ISimpleDialogCancelListener cancelListener = getCancelListener();
        if (cancelListener != null) {
            cancelListener.onCancelled(getTag(), mRequestCode);
        }
    }

    @Override
    protected CustomAlertDialog.Builder build(CustomAlertDialog.Builder builder) {
        // Reads the Bundle without a null check; showAllowingStateLoss on the builder supplies
        // one.
        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE);
        // Null and empty texts are both skipped, which leaves that part hidden in the dialog; the
        // same holds for each text below.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        String message = args.getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        String positive = args.getString(ARG_POSITIVE_BUTTON);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, and the dialog is dismissed whether
                    // or not one was found.
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getTag(), mRequestCode);
                    }
                    dismiss();
                }
            });
        }
        String negative = args.getString(ARG_NEGATIVE_BUTTON);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getTag(), mRequestCode);
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;

        public SimpleDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }

        @Override
        protected SimpleDialogBuilder self() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            // Unset texts are stored as null and build() skips them, so a builder with no button
            // texts gives a dialog with no button bar.
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_POSITIVE_BUTTON, positiveButtonText);
            args.putString(ARG_NEGATIVE_BUTTON, negativeButtonText);
            return args;
        }

        public SimpleDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SimpleDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveButton(String text) {
            this.positiveButtonText = text;
            return this;
        }

        /**
         * Resolved at once through the builder's context, so the Bundle holds plain text.
         */
        public SimpleDialogBuilder setPositiveButton(int textResId) {
            this.positiveButtonText = mContext.getString(textResId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButton(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setNegativeButton(int textResId) {
            this.negativeButtonText = mContext.getString(textResId);
            return this;
        }
    }
}
