/*
 * Receives actions from an expandable ad: named events with a context, link clicks on a view, and
 * expandable ad events.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.view.View
import com.naver.gfpsdk.ExpandableAdEvent

internal interface ExpandableAdActionListener {
    fun onEvent(context: Context, event: String)

    fun onLinkClick(view: View, resource: KeyedLinkResource)

    fun onExpandableAdEvent(event: ExpandableAdEvent)
}
