package com.naver.gfpsdk.internal

/** A view the SDK draws from a [StyleRecord] (ShadowTextView), with the view extensions it sizes by. */
internal interface StyleableView : ViewExtensions
