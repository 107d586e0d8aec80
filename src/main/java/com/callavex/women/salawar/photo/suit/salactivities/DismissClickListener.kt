/*
 * Closes the dialog it is given when the clicked view fires, but only while that dialog is still
 * showing.
 */
package com.callavex.women.salawar.photo.suit.salactivities

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
