/*
 * Adapts View.OnClickListener so that one handler, shared by a dialog's views, also knows which
 * dialog those views belong to.
 */
package com.ralvemex.shortplayu.ui.widgets;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog's click listener: a click on any of its views arrives at {@link #onClick(Dialog, View)}
 * with the dialog that {@link #setDialog(Dialog)} named.
 */
public abstract class DialogListener implements View.OnClickListener {
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Passes whatever setDialog stored, which is null if setDialog was never called.
        onClick(dialog, v);
    }

    /**
     * Does nothing by default; subclasses override it to act on a click.
     */
    protected void onClick(Dialog dialog, View view) {
    }
}
