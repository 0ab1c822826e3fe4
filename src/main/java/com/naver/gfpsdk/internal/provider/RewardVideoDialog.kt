/*
 * Shows a full-screen dialog whose content view starts transparent and fades in each time the
 * dialog is shown. Clicking the content view's dismiss control closes the dialog, and callers can
 * attach a click listener to its leave control.
 */
package com.naver.gfpsdk.internal.provider

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.naver.gfpsdk.ext.nda.R

internal class RewardVideoDialog(context: Context) : Dialog(context, R.style.FullscreenDialogTheme) {

    private val contentView = DialogContentView(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
        setCancelable(true)

        contentView.setOnDismissClickListener { dismiss() }
        // The content starts invisible so that the fadeIn in show has something to animate from.
        contentView.alpha = 0f
    }

    override fun show() {
        // On the first show, super.show runs onCreate, so the alpha is already 0 when fadeIn
        // starts.
        super.show()
        contentView.fadeIn()
    }

    fun setOnLeaveClickListener(listener: View.OnClickListener) {
        contentView.setOnLeaveClickListener(listener)
    }
}
