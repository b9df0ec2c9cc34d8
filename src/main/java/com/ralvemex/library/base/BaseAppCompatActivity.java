/*
 * onCreate runs in a fixed order: the transition, mContext, readArguments with the extras, the
 * translucent status flag, the layout, then initView and initData. So the extras are read before
 * either init step, and initView can find the layout's views. Subclasses choose the layout and the
 * transition, status bar and event settings, and the same TransitionMode is applied on entering
 * and on finish.
 */
package com.ralvemex.library.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvemex.shortplayu.MintsApplication;
import com.ralvemex.shortplayu.R;

/**
 * Base of every activity: inflates {@link #getLayoutId()}, hands the intent extras to
 * {@link #readArguments(Bundle)}, then runs {@link #initView()} and {@link #initData()}.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Each mode pairs the enter and exit animation resources that overridePendingTransition
     * receives.
     */
    public enum TransitionMode {
        LEFT(R.anim.left_in, R.anim.left_out),
        RIGHT(R.anim.right_in, R.anim.right_out),
        TOP(R.anim.top_in, R.anim.top_out),
        BOTTOM(R.anim.push_bottom_in, R.anim.push_bottom_out),
        SCALE(R.anim.scale_in, R.anim.scale_out),
        FADE(R.anim.fade_in, R.anim.fade_out);

        final int enter;
        final int exit;

        TransitionMode(int enter, int exit) {
            this.enter = enter;
            this.exit = exit;
        }
    }

    protected Context mContext;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void readArguments(Bundle extras) {
    }

    protected boolean isSwipeEnabled() {
        return false;
    }

    protected abstract boolean isTransitionEnabled();

    protected abstract TransitionMode getTransitionMode();

    protected abstract boolean useEventBus();

    protected abstract boolean isStatusBarTranslucent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied right after super.onCreate for the opening animation, and again right after
        // super.finish for the closing one.
        overrideTransition();
        mContext = this;
        // getExtras returns null when the intent carries no extras, so readArguments has to accept
        // null.
        readArguments(getIntent().getExtras());
        if (isStatusBarTranslucent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        overrideTransition();
    }

    private void overrideTransition() {
        TransitionMode mode = getTransitionMode();
        // With transitions turned off or a null mode, nothing is overridden and the platform's
        // default animation runs.
        if (isTransitionEnabled() && mode != null) {
            overridePendingTransition(mode.enter, mode.exit);
        }
    }

    protected void setSystemBarDrawable(Drawable drawable) {
        getWindow().setBackgroundDrawable(drawable);
    }

    public MintsApplication getApiHolder() {
        // The cast throws ClassCastException unless the application object is a MintsApplication.
        return (MintsApplication) getApplication();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
