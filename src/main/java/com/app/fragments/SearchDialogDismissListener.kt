package com.app.fragments

import android.app.Dialog
import android.view.View

/**
 * [View.OnClickListener] that dismisses the given dialog
 */

internal class SearchDialogDismissListener(private val favdialog: Dialog): View.OnClickListener {

    /**
     * Closes the dialog given at construction, whatever view was clicked.
     */
    override fun onClick(view: View?) {
        favdialog.dismiss()
    }
}
