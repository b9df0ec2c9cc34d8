/*
 * A fluent builder over one SpannableStringBuilder. append records where the new text starts, and
 * each style call spans from that start to the current end, so a style covers only the segment
 * appended last. create puts the result on the TextView, if one was given, and returns that same
 * builder, so appending afterwards changes the returned text too.
 */
package com.ralvemex.shortplayu.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Builds styled text segment by segment: each setter styles the text last appended; {@link #create()}
 * returns the text, and sets it on the TextView given to {@link #with(TextView)}.
 */
public final class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private TextView textView;
    /**
     * Start offset of the segment appended last; every style spans from here to the end of the
     * text.
     */
    private int segmentStart;

    public static SpanUtils with(TextView textView) {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.textView = textView;
        return spanUtils;
    }

    public SpanUtils append(CharSequence text) {
        segmentStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanUtils setFontSize(int size) {
        return setFontSize(size, false);
    }

    /**
     * AbsoluteSizeSpan reads size as pixels when the flag is false and as dip when it is true.
     */
    public SpanUtils setFontSize(int size, boolean isSp) {
        return span(new AbsoluteSizeSpan(size, isSp));
    }

    public SpannableStringBuilder create() {
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    private SpanUtils span(Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this style.
        builder.setSpan(span, segmentStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
