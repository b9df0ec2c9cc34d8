/*
 * A small dialog in the loading_small style with the loadingdialog layout, whose line of text
 * callers change through setLoadText.
 */
package com.ralvemex.shortplayu.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralvemex.shortplayu.R;

/** A spinner with a line of text, shown while a request runs. */
public class LoadingDialog extends Dialog {
    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_small);
        setContentView(R.layout.loadingdialog);
        // The lookup comes right after setContentView, so the view exists when setLoadText uses
        // it.
        loadingText = findViewById(R.id.loading_text);
    }

    public void setLoadText(String text) {
        loadingText.setText(text);
    }
}
