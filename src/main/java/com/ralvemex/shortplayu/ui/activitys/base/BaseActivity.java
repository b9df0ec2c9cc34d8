/*
 * Base for the app's screens. It hides the soft keyboard when a tap lands outside the focused
 * EditText, and in onCreate it picks a window style from the concrete class's simple name. It also
 * runs one shared loading dialog and finishes the screen when a "package.exit" broadcast arrives.
 * Each instance registers its exit receiver at the end of onCreate and unregisters it in
 * onDestroy. A single broadcast therefore closes every live subclass instance. showLoading,
 * blockDialogBackKey and hideLoading share the loadingDialog field, and the order of calls between
 * them matters.
 */
package com.ralvemex.shortplayu.ui.activitys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.ralvemex.library.base.BaseAppCompatActivity;
import com.ralvemex.shortplayu.MintsApplication;
import com.ralvemex.shortplayu.R;
import com.ralvemex.shortplayu.ui.widgets.LoadingDialog;
import com.ralvemex.shortplayu.utils.StatusBarUtils;
import com.ralvemex.shortplayu.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

import app.view.BaseView;

public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {

    protected LoadingDialog loadingDialog;

    public Context getContext() {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the finger-up event is checked. The event is still handed to super afterward, so
        // child views keep getting every touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            // A null or non-EditText focus makes isOutsideEditText return false, so v is never
            // dereferenced when null.
            if (isOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Example: an EditText at window position (40,200), size 300x60, spans 40..340 by 200..260, so
     * a tap at (100,300) counts as outside. Because the comparisons are strict, a tap exactly on
     * an edge also counts as outside.
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 点击事件不在编辑控件区域内
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isTransitionEnabled() {
        return false;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getTransitionMode() {
        return null;
    }

    @Override
    protected void readArguments(Bundle extras) {
    }

    protected abstract boolean shouldSetBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is applied on every API level except exactly 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            // Style is chosen by class simple name. A renamed subclass silently changes style:
            // SplashActivity and GuideActivity go fullscreen, VideoActivity gets only a
            // transparent status bar, and every other screen also gets dark status-bar mode.
            if (TextUtils.equals(getClass().getSimpleName(), "SplashActivity") ||
                    TextUtils.equals(getClass().getSimpleName(), "GuideActivity")) {
                // 全屏模式
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if (TextUtils.equals(getClass().getSimpleName(), "VideoActivity")) {
                    StatusBarUtils.setTransparentStatusBar(this);
                } else {
                    StatusBarUtils.setTransparentStatusBar(this);
                    StatusBarUtils.setStatusBarDarkMode(this);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subclasses decide through shouldSetBackground whether the sr_primary drawable goes
        // behind the system bars.
        if (shouldSetBackground()) {
            setSystemBarDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sr_primary));
        }
        registerExitReceiver();
    }

    @Override
    public void showLoading(String msg) {
        if (getWindow() == null || isFinishing()) {
            return;
        }
        // The message is applied only when a new dialog is built. Because hideLoading clears the
        // field, the next showLoading after a hide picks up its new text. A second showLoading
        // before a hide reuses the old text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadText(msg);
        }
        // show must come first: blockDialogBackKey only installs its key listener while the dialog
        // is showing.
        loadingDialog.show();
        //设置点击外部dialog不消失
        setDialogCanceledOnTouchOutside(false);
        //屏蔽dialog返回键
        blockDialogBackKey();
    }

    @Override
    public void hideLoading() {
        try {
            // Skipped once the window is gone or the activity is destroyed, so no dismiss is
            // attempted on a dead window.
            if (getWindow() == null || isDestroyed()) {
                return;
            }
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The field is cleared on every path, even when the dialog was not showing or dismiss
            // threw, so the next showLoading always builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Null or empty messages produce no toast. The toast uses the application context, not
        // this activity.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showShortToast(MintsApplication.getContext(), errorMsg);
        }
    }

    @Override
    public MintsApplication getMintsApplication() {
        return (MintsApplication) getApplication();
    }

    /**
     * 屏蔽dialog返回键
     */
    public final void blockDialogBackKey() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent ev) {
                    // Only the back key is consumed. Returning false lets every other key take the
                    // dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setDialogCanceledOnTouchOutside(boolean cancel) {
        if (null != loadingDialog) {
            loadingDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setStatusBarDarkFont(boolean darkFont) {
        ImmersionBar.with(this)
                .statusBarDarkFont(darkFont, 0.5f)  //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                .init();
    }

    /**
     * Finishes this activity when the "package.exit" action arrives.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("package.exit")) {
                finish();
            }
        }
    };

    /**
     * Registered on the application context rather than the activity, so it has to be unregistered
     * explicitly in onDestroy.
     */
    private void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("package.exit");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // From Android 13 a receiver registered at run time says whether other apps may reach it;
        // before that, only senders holding this app's signature permission reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MintsApplication.getInstance().registerReceiver(exitReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MintsApplication.getInstance().registerReceiver(exitReceiver, intentFilter, getPackageName() + ".permission.EXIT", null);
        }
    }

    private void unregisterExitReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("package.exit");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Unregistering a receiver that is not registered throws; the catch lets onDestroy
            // continue.
            MintsApplication.getInstance().unregisterReceiver(exitReceiver);
        } catch (Exception e) {
            //ignore...
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no exit broadcast reaches a destroyed activity.
        unregisterExitReceiver();
        super.onDestroy();
    }
}
