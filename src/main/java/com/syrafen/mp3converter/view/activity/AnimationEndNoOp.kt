package com.syrafen.mp3converter.view.activity

import unnamed.AppUtils2

/**
 * This is used where a fade needs a listener but nothing follows it.
 */
internal class AnimationEndNoOp : AppUtils2.Companion.AnimationEndListener {
    override fun onAnimationEnd() {}
}
