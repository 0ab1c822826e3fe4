/*
 * Builds the leave-confirm panel in code: a centered vertical layout on the dialog background
 * color, with a white message line above a continue button and a leave button. The host supplies
 * the actions for both buttons through the two listener setters and calls fadeIn to reveal the
 * panel.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.naver.gfpsdk.ext.nda.R

/**
 * The leave-confirm content of [RewardVideoDialog]: a message, a button that keeps watching
 * (dismiss) and one that leaves the ad.
 */
internal class DialogContentView(context: Context) : LinearLayout(context) {

    private val continueButton = Button(context).apply {
        id = R.id.gfp__ad__reward_video_continue_button
        setText(R.string.gfp__ad__reward_video_continue)
    }
    private val leaveButton = Button(context).apply {
        id = R.id.gfp__ad__reward_video_leave_button
        setText(R.string.gfp__ad__reward_video_leave)
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(context.getColor(R.color.gfp__ad__reward_video_dialog_background))
        addView(TextView(context).apply {
            setText(R.string.gfp__ad__reward_video_leave_message)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        })
        addView(continueButton)
        addView(leaveButton)
    }

    fun setOnDismissClickListener(listener: OnClickListener) = continueButton.setOnClickListener(listener)

    fun setOnLeaveClickListener(listener: OnClickListener) = leaveButton.setOnClickListener(listener)

    /**
     * Animates alpha to 1 over FADE_IN_MILLIS (200 ms). A visible fade appears only if the caller
     * lowered alpha beforehand, because nothing in this class lowers it.
     */
    fun fadeIn() {
        animate().alpha(1f).setDuration(FADE_IN_MILLIS).start()
    }

    private companion object {
        const val FADE_IN_MILLIS = 200L
    }
}
