package com.naver.gfpsdk.internal

/** Parts of a label's text styled on their own. */
object Labels {
    /** The characters start until end (exclusive) of the label, in this colour and weight. */
    data class LabelSpan(val start: Int, val end: Int, val textColor: Int?, val bold: Boolean)
}
