package com.naver.ads.deferred

/** A token a caller checks before it starts work; play-services-tasks' own. */
typealias CancellationToken = com.google.android.gms.tasks.CancellationToken
