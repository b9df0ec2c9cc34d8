/*
 * Lines switch without animation, unlike the library's MarqueeView, which slides each line in.
 */
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Stand-in for sunfusheng's MarqueeView (not on Maven Central): a ViewFlipper that shows one line
 * of text per message and flips through them.
 */
public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startWithList(List<? extends CharSequence> messages) {
        removeAllViews();
        for (CharSequence message : messages) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setText(message);
            addView(textView);
        }
        startFlipping();
    }
}
