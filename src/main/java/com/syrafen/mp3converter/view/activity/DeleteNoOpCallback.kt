package com.syrafen.mp3converter.view.activity

import unnamed.AudioFiles

/**
 * This is the listener for the media scan after a delete; nothing follows the scan.
 */
internal class DeleteNoOpCallback : AudioFiles.Companion.OnFinishedListener {
    override fun onFinished() {
        // Nothing to do once the media scan finishes.
    }
}
