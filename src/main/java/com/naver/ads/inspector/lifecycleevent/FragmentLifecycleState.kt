/*
 * The steps of a fragment's lifecycle, from attach to detach.
 */
package com.naver.ads.inspector.lifecycleevent

enum class FragmentLifecycleState {
    ATTACHED,
    SAVE_INSTANCE_STATE,
    VIEW_CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    VIEW_DESTROYED,
    DETACHED,
}
