package app.view

/** What a tracked view's owner does when the view may have moved on screen or left the window. */
interface ViewListener {
    fun checkVisibility()

    fun onDetached()
}
