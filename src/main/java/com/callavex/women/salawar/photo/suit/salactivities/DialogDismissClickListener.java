/*
 * A view click listener that dismisses the Dialog passed to its constructor whenever the view it
 * is attached to is clicked.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
