/*
 * Base activity for the app's screens. It removes the title bar before content is set, shows
 * CustomToast messages, builds SimpleDialogFragment dialogs through one builder chain, and keeps a
 * single loading dialog in mDialog from when it is shown until onDestroy. It also stores objects
 * as Gson JSON strings in the "activity_data_cache" preferences. It implements the dialog button
 * callbacks with empty bodies for subclasses to override.
 */
package com.evlerio.zyb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evlerio.zyb.util.ActivityHelper;
import com.evlerio.zyb.view.CustomToast;
import com.evlerio.zyb.view.ISimpleDialogCancelListener;
import com.evlerio.zyb.view.ISimpleDialogListener;
import com.evlerio.zyb.view.SimpleDialogFragment;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class BaseActivity extends KJActivity implements ISimpleDialogCancelListener,ISimpleDialogListener{

    @Override
    public void setRootView() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // requestWindowFeature must run before any content is added, so it comes before
        // super.setContentView; Android rejects it once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        // Only this overload passes the activity to ActivityHelper.pushActivity; the two View
        // overloads below do not.
        ActivityHelper.getInstance().pushActivity(this);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view, params);

    }

    @Override
    public void setContentView(View view) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

    }

    protected void setTopPaddingView(final LinearLayout linearLayout) {
    }

    public void showToast(String msg){
        CustomToast customToast = new CustomToast(this,msg);
        customToast.show();
    }

    protected void showToast(int resID) {
        CustomToast customToast = new CustomToast(this, resID);
        customToast.show();

    }

    protected void dismissDialogFragment(String tag){
        FragmentManager manager = getSupportFragmentManager();
        // The fragment found under the tag is cast to DialogFragment, and nothing happens when no
        // fragment has that tag. commitAllowingStateLoss lets the removal go through even after
        // the activity's state was saved.
        DialogFragment previous = (DialogFragment) manager
                .findFragmentByTag(tag);
        if(previous != null){
            manager.beginTransaction().remove(previous).commitAllowingStateLoss();
        }
    }

    protected long intervalTime = 0;

    public void createConfirmDialog(String title, String message, String tag) {
        // Shows a positive button only and turns off both cancel paths, so the button is the way
        // to close it.
        SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                .setTitle(title).setMessage(message).setPositiveButton(R.string.sure)
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setTag(tag)
                .showAllowingStateLoss();
    }
    public void createSimpleDialog(String title, String message, String tag) {
        SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                .setTitle(title).setMessage(message).setPositiveButton(R.string.sure).setNegativeButton(R.string.cancle)
                .setCancelableOnTouchOutside(false).setCancelable(false).setTag(tag)
                .showAllowingStateLoss();
    }
    /**
     * The caller supplies the button texts. Cancelability is left at the builder defaults, unlike
     * the two helpers above.
     */
    public void createSimpleDialog(String title, String message, String tag,String positiveStr,String negativeStr) {
        SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                .setTitle(title).setMessage(message).setPositiveButton(positiveStr).setNegativeButton(negativeStr)
                .setTag(tag).showAllowingStateLoss();
    }

    private Dialog mDialog;

    /**
     * 圆形进度对话框
     */
    public void showRoundProcessDialog(Context mContext,boolean isCancel){
        DialogInterface.OnKeyListener keyListener=new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes Home and Search. Other keys such as Back fall through, and Back then
                // cancels the dialog only when isCancel is true.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        // A dialog that is still showing is closed first, so mDialog is always the one shown.
        dismissProcessDialog();
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(isCancel);
        mDialog.setOnKeyListener(keyListener);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // This runs after show(), once AlertDialog has built its own layout, so the loading layout
        // replaces that layout.
        mDialog.setContentView(R.layout.loading_process_dialog_icon);
    }

    /**
     * 关闭圆形进度对话框
     */
    public void dismissProcessDialog(){
        if(mDialog != null){
            // mDialog keeps its reference after dismissal; the next showRoundProcessDialog
            // replaces it.
            mDialog.dismiss();
        }
    }

    protected void hideSoftInputFromWindow(){
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the catch turns that, and any
            // other failure, into a no-op.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception ex){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果有dialog显示出来的时候
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void saveObject(Context context, String key, Object object){
        Gson gson=new Gson();
        // The object becomes a JSON string, and readData returns only that string, so callers
        // parse it back with Gson themselves.
        String strJson=gson.toJson(object);
        saveData(context, key, strJson);
    }
    private void saveData(Context context, String key, String strJson) {
        // Every key lives in the single preferences file "activity_data_cache", so equal keys
        // written from different activities overwrite each other.
        PreferenceHelper.write(this, "activity_data_cache",key,strJson);
    }
    public String readData(Context context,String key){
        return PreferenceHelper.readString(this, "activity_data_cache",key);
    }

    @Override
    public void onPositiveButtonClicked(String tag, int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(String tag, int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(String tag, int requestCode) {

    }

    @Override
    public void onCancelled(String tag, int requestCode) {

    }
    /** 设置添加屏幕的背景透明度 0.0f-1.0f*/
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applies the alpha to the whole activity window, so everything in it is dimmed, not a
        // single view.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
