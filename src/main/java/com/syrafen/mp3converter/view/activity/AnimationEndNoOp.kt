/*
 * An AppUtils animation-end listener that does nothing when the animation ends.
 */
package com.syrafen.mp3converter.view.activity

import unnamed.AppUtils

internal class AnimationEndNoOp : AppUtils.Companion.AnimationEndListener {
    override fun onAnimationEnd() {}
}
