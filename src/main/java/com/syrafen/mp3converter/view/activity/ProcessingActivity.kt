/*
 * Trims or copies the audio file named in the launching intent into the AppUtils output directory
 * with one FFmpeg job, shows its progress, then offers play, ringtone, share and delete actions on
 * the result. initViews reads the intent extras, picks a copy or cut command and starts it through
 * RxFFmpegInvoke. Progress callbacks update the bar from worker threads, and on finish a media
 * scan leads to showCompleteUi. showCompleteUi sets calledFinish, which decides whether leaving
 * needs confirmation and whether onResume closes the screen once the output is gone.
 */
package com.syrafen.mp3converter.view.activity

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.syrafen.mp3converter.R
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_prcessing.*
import unnamed.AdLoadCallback
import unnamed.AdsHelper
import unnamed.AppUtils
import unnamed.AudioFiles
import unnamed.AudioShareHelper
import unnamed.BaseActivity
import unnamed.ExitDialog

class ProcessingActivity : BaseActivity() {
    /**
     * Process-wide flag shared by every instance through the companion; this class only clears it,
     * in onStop, and setRunning is the only way to set it.
     */
    companion object {
        private var running = false
        fun setRunning(isRun: Boolean) {
            running = isRun
        }

        fun isRunning(): Boolean {
            return running
        }
    }

    /**
     * Trim bounds in seconds from the time_start and time_end extras, both 0 when absent; duration
     * is their difference truncated to whole seconds.
     */
    private var startTime = 0f
    private var endTime = 0f
    private var duration: Int = 0
    private var inputPath: String = ""
    private var outputPath: String = ""
    /**
     * Bitrate text from the intent_bitrate extra, passed to the command builders and shown with
     * the kbps label; only this class can change it.
     */
    var bitrate = ""
        private set
    /**
     * Becomes true in showCompleteUi once the job has finished and been scanned; from then on
     * leaving skips the confirmation dialog and onResume closes the screen if the output file is
     * gone.
     */
    private var calledFinish: Boolean = false

    // Percentage of the selected duration processed so far; progressTime is in microseconds.
    private fun getProcess(progressTime: Long): Int {
        // Whole seconds come first from long division, then are divided as a float: progressTime
        // 15,500,000 with duration 30 gives 15 / 30 * 100 = 50.
        return ((progressTime / 1000000).toFloat() / duration * 100).toInt()
    }

    override fun initViews() {
        loadImage(btnTrigger, R.drawable.ic_trigger)
        loadImage(btnBack, R.drawable.ic_back)
        loadImage(imgComplete, R.drawable.ic_select)
        loadImage(btnPlayProcess, R.drawable.ic_play_done)
        loadImage(btnSetRingtone, R.drawable.ic_ringtone_done)
        loadImage(btnShare, R.drawable.ic_share_done)
        loadImage(btnDelete, R.drawable.ic_delete_done)
        txtNameToolBar.text = getString(R.string.processing)
        inputPath = intent.getStringExtra("intent_video_convert")
        // When the input file does not exist the method returns after the toast, so no job starts
        // and the screen stays open.
        if (AudioFiles.fileExists(this.inputPath).not()) {
            Toast.makeText(this, getString(R.string.file_not_exits), Toast.LENGTH_SHORT).show()
            return
        }
        val nameFile = intent.getStringExtra("intent_name_audio")
        txtNameFileProcess.text = nameFile
        // The output file takes the requested name inside the AppUtils output directory.
        outputPath = "${AppUtils.getDirectory()}/$nameFile"
        startTime = intent.getFloatExtra("time_start", 0f)
        endTime = intent.getFloatExtra("time_end", 0f)
        // Truncated toward zero: start 2.5 and end 10.0 give a duration of 7, the divisor used by
        // getProcess.
        duration = (endTime - startTime).toInt()
        bitrate = intent.getStringExtra("intent_bitrate")
        txtQualityProcess.text = "$bitrate ${getString(R.string.kbps)}"

        // A job starts only when both the input path and the requested name are non-empty.
        if (inputPath.isNotEmpty()) {
            if (nameFile.isNotEmpty()) {
                try {
                    // The copy command is used only when the requested name ends in .aac, compared
                    // without case, and AudioFiles reports the input as AAC; every other case
                    // builds a cut command.
                    if (nameFile.endsWith(".aac", true) && AudioFiles.isAac(inputPath)) {
                        runFFmpegCopyCommand(AppUtils.buildCopyCommand(inputPath, startTime, endTime, bitrate, outputPath))
                    } else {
                        runFFmpegCommand(AppUtils.buildCutCommand(inputPath, startTime, endTime, bitrate, outputPath))
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, getString(R.string.error_convert), Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    override fun setupListeners() {
        // Back and the stop button both lead to exitProcessingFlow; stop first waits for
        // AppUtils.showAdThen.
        btnBack.setOnClickListener { exitProcessingFlow() }
        btnPlayProcess.setOnClickListener {
            // Each result action is wrapped in AppUtils.showAdThen and runs only from its onReady
            // callback; play checks that the output still exists and closes the screen otherwise.
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AudioFiles.fileExists(outputPath).apply {
                        if (this) {
                            AppUtils.openPlayer(this@ProcessingActivity, outputPath)
                        } else {
                            Toast.makeText(
                                this@ProcessingActivity,
                                getString(R.string.file_not_exits),
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                }
            })
        }
        btnSetRingtone.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AudioShareHelper.setAsRingtone(this@ProcessingActivity, outputPath)
                }
            })
        }
        btnShare.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AudioFiles.shareFile(this@ProcessingActivity, outputPath)
                }
            })
        }
        btnDelete.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    // Confirming deletes the output; on success a media scan with a no-op listener
                    // follows, and the screen finishes whichever toast is shown.
                    ExitDialog.create(this@ProcessingActivity)
                        .setCallback(object : ExitDialog.ExitCallback {
                            override fun onConfirm() {
                                if (AudioFiles.deleteFile(outputPath)) {
                                    AudioFiles.scanMedia(this@ProcessingActivity, outputPath, DeleteNoOpCallback())
                                    Toast.makeText(
                                        this@ProcessingActivity,
                                        getString(R.string.delete_successful),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else
                                    Toast.makeText(
                                        this@ProcessingActivity,
                                        getString(R.string.delete_error),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                finish()
                            }

                            override fun onCancel() {}
                        })
                        .show()
                }
            })
        }
        btnStopProcess.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    exitProcessingFlow()
                }
            })
        }
        // This button only logs the v2_it_trigger event once the ad callback fires.
        btnTrigger.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AppUtils.logEvent(this@ProcessingActivity, "v2_it_trigger")
                }
            })
        }
    }

    /**
     * onFinish runs a media scan on the output, and only when that scan reports back is
     * showCompleteUi posted to the UI thread. Exceptions thrown while starting show a toast and
     * close the screen.
     */
    private fun runFFmpegCommand(commandLine: Array<String>) {
        try {
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commandLine)
                    .subscribe(object : RxFFmpegSubscriber() {
                        override fun onFinish() {
                            AudioFiles.scanMedia(this@ProcessingActivity, outputPath, object : AudioFiles.Companion.OnFinishedListener {
                                override fun onFinished() {
                                    runOnUiThread { showCompleteUi() }
                                }
                            })
                        }

                        override fun onProgress(progress: Int, progressTime: Long) {
                            // Each progress event starts a new thread that computes the percentage
                            // and reads the growing output file's size, then posts both to the UI;
                            // events are dropped once the activity is finishing.
                            if (processBar != null && !isFinishing) {
                                Thread {
                                    val process = getProcess(progressTime)
                                    // Keeps at most two decimals and drops trailing zeros: 3.456
                                    // becomes 3.46 and 12.0 becomes 12.
                                    val size = DecimalFormat("##.##").format(AudioFiles.getFileSizeMb(outputPath))
                                    runOnUiThread {
                                        processBar.setProcess(process)
                                        txtQualityProcess.text = "$size MB | $bitrate ${getString(R.string.kbps)}"
                                    }
                                }.start()
                            }
                        }

                        override fun onCancel() {}

                        override fun onError(message: String?) {
                            // The toast and finish happen only when deleteFile returns true, and
                            // are posted with runOnUiThread.
                            if (AudioFiles.deleteFile(outputPath))
                                runOnUiThread {
                                    Toast.makeText(
                                        this@ProcessingActivity, getString(R.string.cut_error), Toast.LENGTH_SHORT
                                    ).show()
                                    finish()
                                }
                        }
                    })
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.error_convert), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Same subscriber as runFFmpegCommand, used for the AAC copy path; the one difference is
     * onError, which shows its toast and finishes directly rather than through runOnUiThread.
     */
    private fun runFFmpegCopyCommand(commandLine: Array<String>) {
        try {
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commandLine)
                    .subscribe(object : RxFFmpegSubscriber() {
                        override fun onFinish() {
                            AudioFiles.scanMedia(this@ProcessingActivity, outputPath, object : AudioFiles.Companion.OnFinishedListener {
                                override fun onFinished() {
                                    runOnUiThread { showCompleteUi() }
                                }
                            })
                        }

                        override fun onProgress(progress: Int, progressTime: Long) {
                            if (processBar != null && !isFinishing) {
                                Thread {
                                    val process = getProcess(progressTime)
                                    val size = DecimalFormat("##.##").format(AudioFiles.getFileSizeMb(outputPath))
                                    runOnUiThread {
                                        processBar.setProcess(process)
                                        txtQualityProcess.text = "$size MB | $bitrate ${getString(R.string.kbps)}"
                                    }
                                }.start()
                            }
                        }

                        override fun onCancel() {}

                        override fun onError(message: String?) {
                            if (AudioFiles.deleteFile(outputPath)) {
                                Toast.makeText(
                                        this@ProcessingActivity, getString(R.string.cut_error), Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }
                        }
                    })
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.error_convert), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onBackPressed() {
        exitProcessingFlow()
    }

    /**
     * Before completion this asks for confirmation; confirming stops FFmpeg, deletes the partial
     * output and finishes whether or not the delete succeeded. After completion it stops FFmpeg
     * and finishes without a dialog, keeping the saved file.
     */
    private fun exitProcessingFlow() {
        if (calledFinish.not()) {
            // No dialog is shown once the activity is already finishing.
            if (!isFinishing) {
                ExitDialog.createExit(this@ProcessingActivity)
                        .setExitMode()
                        .setCallback(object : ExitDialog.ExitCallback {
                            override fun onConfirm() {
                                RxFFmpegInvoke.getInstance().exit()
                                if (AudioFiles.deleteFile(outputPath))
                                    finish()
                                finish()
                            }

                            override fun onCancel() {}
                        }).show()
            }
        } else {
            RxFFmpegInvoke.getInstance().exit()
            finish()
        }
    }

    private fun showCompleteUi() {
        // Set before the isFinishing check, so completion is recorded even when the UI update is
        // skipped.
        calledFinish = true
        if (!isFinishing) {
            txtNameToolBar.text = getString(R.string.audio_save)
            val size = DecimalFormat("##.##").format(AudioFiles.getFileSizeMb(outputPath))
            txtQualityProcess.text = "$size Mb | $bitrate ${getString(R.string.kbps)}"
            lnComplete.visibility = View.VISIBLE
            // The complete panel fades in while the stop button fades out; the stop button is made
            // invisible only when the fade-in ends.
            AppUtils.fadeView(lnComplete, 0.0f, 1.0f, object : AppUtils.Companion.AnimationEndListener {
                override fun onAnimationEnd() {
                    btnStopProcess.visibility = View.INVISIBLE
                }
            })
            AppUtils.fadeView(btnStopProcess, 1.0f, 0.0f, AnimationEndNoOp())
            processBar.showPlaying()
            // Two scaleView calls enlarge imgComplete to 1.3 and then bring it back to 1.
            AppUtils.scaleView(imgComplete, 1.3f, 1.3f, 300, 0)
            AppUtils.scaleView(imgComplete, 1f, 1f, 150, 300)
        }
    }

    override fun onResume() {
        super.onResume()
        // Finishes when a completed output has since been deleted; this does not return, so the
        // permission check below still runs.
        if (calledFinish && AudioFiles.fileExists(outputPath).not()) {
            finish()
        }
        // Without storage permission any running job is stopped and the screen closes before any
        // ad work starts.
        if (AppUtils.hasStoragePermission(this).not()) {
            RxFFmpegInvoke.getInstance().exit()
            Toast.makeText(
                this@ProcessingActivity,
                getString(R.string.permission_deny),
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }
        // The ad check runs on a background thread: if the v2_ad_process placement is enabled the
        // ad is shown directly, otherwise it is requested and shown once loaded.
        Thread {
            if (AdsHelper.isAdEnabled(this@ProcessingActivity, "v2_ad_process")) {
                showAdInContainer()
            } else {
                requestAdFromServer()
            }
        }.start()
    }

    private fun requestAdFromServer() {
        AdsHelper.loadAd(this, "v2_ad_process", object : AdLoadCallback() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                this@ProcessingActivity.showAdInContainer()
            }
        })
    }

    private fun showAdInContainer() {
            // Posted to the UI thread because onResume calls this from a background thread; the
            // banner goes into rlContainerAdsProcessing, and AdsHelper.showAd then runs on its own
            // thread.
            this@ProcessingActivity.runOnUiThread {
                AdsHelper.showBanner(
                        this@ProcessingActivity,
                        "v2_ad_process",
                        this@ProcessingActivity.rlContainerAdsProcessing,
                        R.layout.layout_ads_main
                )
                Thread { AdsHelper.showAd(this@ProcessingActivity, "v2_ad_process") }.start()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, request code 99 sets the ringtone only if
            // Settings.System.canWrite now reports that the app may change system settings.
            if (requestCode == 99) if (Settings.System.canWrite(this)) {
                AudioShareHelper.setAsRingtone(this, outputPath)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cleared whenever the screen stops; the FFmpeg job itself is stopped only on the exit
        // paths and in onDestroy.
        running = false
    }

    override fun onDestroy() {
        // Closing the screen stops any running FFmpeg job; sending it to the background does not.
        RxFFmpegInvoke.getInstance().exit()
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_prcessing
    }
}
