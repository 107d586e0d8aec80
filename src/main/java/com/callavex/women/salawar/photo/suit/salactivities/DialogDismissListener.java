/*
 * A shared, stateless DialogInterface click listener that dismisses whichever dialog reports the
 * click, whatever button index it receives.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
