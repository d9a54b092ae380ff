/*
 * Fragment counterpart of BaseActivity. It keeps the host activity from onAttach and uses it for
 * CustomToast messages, SimpleDialogFragment dialogs and a single loading dialog held in mDialog.
 * onDestroy dismisses that dialog if it is still showing. The helpers that read the activity field
 * work only once the fragment is attached.
 */
package com.evlerio.zyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evlerio.zyb.view.CustomToast;
import com.evlerio.zyb.view.SimpleDialogFragment;

public class BaseFragment extends Fragment {

    /**
     * Null until onAttach runs; the toast and dialog helpers dereference it.
     */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    protected void showToast(String msg) {
        CustomToast customToast = new CustomToast(activity,msg);
        customToast.show();
    }

    protected void showToast(int resID) {
        CustomToast customToast = new CustomToast(activity,resID);
        customToast.show();
    }

    protected void dismissDialogFragment(String tag){
        // Uses the manager this fragment belongs to, so the tag is looked up among the host's
        // fragments rather than this fragment's children.
        FragmentManager manager = getFragmentManager();
        DialogFragment previous = (DialogFragment) manager
                .findFragmentByTag(tag);
        if(previous != null){
            manager.beginTransaction().remove(previous).commitAllowingStateLoss();
        }
    }

    protected void createConfirmDialog(String title, String message, String tag) {
        // Unlike BaseActivity's version, this dialog's cancelability is left to the builder
        // defaults.
        SimpleDialogFragment.createBuilder(activity.getApplicationContext(), getFragmentManager())
                .setTitle(title).setMessage(message).setPositiveButton(R.string.sure).setTag(tag)
                .showAllowingStateLoss();
    }

    protected void createSimpleDialog(String title, String message, String tag) {
        SimpleDialogFragment.createBuilder(activity.getApplicationContext(), getFragmentManager())
                .setTitle(title).setMessage(message).setPositiveButton(R.string.sure)
                .setNegativeButton(R.string.cancle).setTag(tag).showAllowingStateLoss();
    }

    public void createSimpleDialog(String title, String message, String tag,String positiveStr,String negativeStr) {
        SimpleDialogFragment.createBuilder(activity.getApplicationContext(), getFragmentManager())
                .setTitle(title).setMessage(message).setPositiveButton(positiveStr).setNegativeButton(negativeStr)
                .setTag(tag).showAllowingStateLoss();
    }

    protected Dialog mDialog;
    /**
     * 圆形进度对话框
     */
    public void showRoundProcessDialog(Context mContext,boolean isCancel ){
        DialogInterface.OnKeyListener keyListener=new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Home and Search are consumed. Back falls through and cancels the dialog only
                // when isCancel is true.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        // A dialog that is still showing is closed first, so mDialog is always the one shown.
        dismissDialog();
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(isCancel);
        mDialog.setOnKeyListener(keyListener);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // This runs after show(), once AlertDialog has built its layout, so the loading layout
        // replaces that layout.
        mDialog.setContentView(R.layout.loading_process_dialog_icon);
    }

    /**
     * 关闭进度对话框
     */
    public void dismissDialog(){
        // Does not clear mDialog, so onDestroy still sees the last dialog and checks isShowing
        // before dismissing it.
        if(mDialog != null)  mDialog.dismiss();
    }

    /** 设置添加屏幕的背景透明度 0.0f-1.0f*/
    public void setBackgroundAlpha(Activity activity,float bgAlpha) {
        // Changes the alpha of the given activity's whole window, not just this fragment's views.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 如果有dialog显示出来的时候
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
