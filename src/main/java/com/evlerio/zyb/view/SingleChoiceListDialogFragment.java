/*
 * Single-choice list dialog set up through its nested builder. The builder packs title, items and
 * checked index into the argument Bundle, and build reads them back to configure the
 * CustomAlertDialog. onActivityCreated resolves the pick listener and request code from the target
 * fragment or the hosting activity. A pick notifies that listener with the item index and then
 * dismisses the dialog, while a cancel goes to a cancel listener that is resolved separately.
 */
package com.evlerio.zyb.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

public class SingleChoiceListDialogFragment extends BaseDialogFragment {
    private ISingleChoiceListDialogListener mListener;
    /**
     * These keys are shared by the fragment's getters and the nested builder, so both sides read
     * and write the same Bundle entries.
     */
    private static String ARG_TITLE = "title";
    private static String ARG_ITEMS = "items";
    private static String ARG_CHECKED_ITEM = "checked_item";
    /**
     * Stays 0 until onActivityCreated sets it.
     */
    private int mRequestCode;

    public static SingleChoiceListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SingleChoiceListDialogBuilder(context, fragmentManager, SingleChoiceListDialogFragment.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment targetFragment = getTargetFragment();
        // A target fragment that implements the interface comes first, then the activity. If
        // neither implements it, a pick reaches no listener but still dismisses the dialog.
        if (targetFragment != null && targetFragment instanceof ISingleChoiceListDialogListener) {
            mListener = (ISingleChoiceListDialogListener) getTargetFragment();
        } else if (getActivity() instanceof ISingleChoiceListDialogListener) {
            mListener = (ISingleChoiceListDialogListener) getActivity();
        }

        // A target fragment's request code takes precedence; otherwise the "request_code" argument
        // is read, defaulting to 0.
        if (targetFragment != null) {
            mRequestCode = getTargetRequestCode();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mRequestCode = args.getInt("request_code", 0);
            }
        }
    }

    protected ISimpleDialogCancelListener getCancelListener() {
        Fragment targetFragment = getTargetFragment();
        // Unlike the pick listener, a target fragment that does not implement the interface yields
        // null here. The activity is consulted only when there is no target fragment.
        if (targetFragment != null) {
            if (targetFragment instanceof ISimpleDialogCancelListener)
                return (ISimpleDialogCancelListener) getTargetFragment();
        } else if (getActivity() instanceof ISimpleDialogCancelListener) {
            return (ISimpleDialogCancelListener) getActivity();
        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogCancelListener simpleDialogCancelListener = getCancelListener();
        if (simpleDialogCancelListener != null) {
            simpleDialogCancelListener.onCancelled(getTag(), mRequestCode);
        }
    }

    @Override
    protected CustomAlertDialog.Builder build(CustomAlertDialog.Builder initialBuilder) {
        String title = getTitle();
        // A null or empty title leaves the builder's title unset.
        if (!TextUtils.isEmpty(title)) {
            initialBuilder.setTitle(title);
        }

        String[] items = getItems();
        // Without items no list is set on the builder.
        if (items != null) {
            // Example: items {"A","B","C"} with checked item 1 show B selected, and tapping C
            // passes index 2.
            initialBuilder.setSingleChoiceItems(getItems(), getCheckedItem(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onSingleChoiceListItemClicked(getTag(), mRequestCode, which);
                    }
                    // Dismisses after notifying, so a single tap both reports the choice and
                    // closes the dialog.
                    dismiss();
                }
            });
        }
        return initialBuilder;
    }


    public String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    public String[] getItems() {
        return getArguments().getStringArray(ARG_ITEMS);
    }

    public int getCheckedItem() {
        // The builder always stores this key, so the default 0 applies only to arguments made some
        // other way.
        return getArguments().getInt(ARG_CHECKED_ITEM, 0);
    }

    /**
     * Collects the dialog's data through chained setters. prepareArguments turns that data into
     * the Bundle the fragment reads in build.
     */
    public static class SingleChoiceListDialogBuilder extends BaseDialogBuilder<SingleChoiceListDialogBuilder> {
        private String title;
        private String[] items;
        private int checkedItem;

        public SingleChoiceListDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }

        @Override
        protected SingleChoiceListDialogBuilder self() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putStringArray(ARG_ITEMS, items);
            args.putInt(ARG_CHECKED_ITEM, checkedItem);
            return args;
        }

        public SingleChoiceListDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SingleChoiceListDialogBuilder setTitle(int resId) {
            // The string is resolved at once against the builder's context, so the Bundle holds
            // the text rather than the resource id.
            this.title = mContext.getString(resId);
            return this;
        }

        public SingleChoiceListDialogBuilder setSingleChoiceItems(String[] items, int checkedItem) {
            this.items = items;
            // Any negative index becomes -1: for example, -5 becomes -1 and 2 stays 2.
            this.checkedItem = checkedItem >= 0 ? checkedItem : -1;
            return this;
        }

        public SingleChoiceListDialogBuilder setSingleChoiceItems(int itemsResId, int checkedItem) {
            this.items = mContext.getResources().getStringArray(itemsResId);
            this.checkedItem = checkedItem >= 0 ? checkedItem : -1;
            return this;
        }
    }
}
