/*
 * Lists the device's videos from the media store in a three-column grid. On each resume, if
 * storage permission is granted, a query runs on an IO thread and delivers one sorted list to
 * videoObserver on the main thread. The observer fills the adapter, toggles the empty-list warning
 * and stops both the progress bar and the pull-to-refresh spinner. Without permission the screen
 * shows a toast and closes. loadVideos dereferences videoObserver and adapter, which only
 * initViews creates, so initViews has to run before the first resume.
 */
package com.syrafen.mp3converter.view.activity

import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.syrafen.mp3converter.R
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_select_video.*
import unnamed.AppUtils
import unnamed.AudioFiles
import unnamed.BaseActivity
import unnamed.ListUtils
import unnamed.VideoAdapter
import unnamed.VideoItem

class SelectVideoActivity : BaseActivity(){

    /**
     * Set in onSubscribe on each load, which disposes the load before it, so that onDestroy can
     * dispose the running query.
     */
    private var disposable: Disposable? = null
    /**
     * One observer is shared by every load, so a refresh reuses the same callbacks and the same
     * disposable slot.
     */
    private var videoObserver: Observer<ArrayList<VideoItem>>? = null

    private var adapter: VideoAdapter? = null

    /**
     * Becomes true after the first completed load, whether it succeeded or not, so later loads
     * skip the centre progress bar and rely on the refresh spinner.
     */
    private var loaded = false

    override fun initViews() {
        loadImage(btnTrigger, R.drawable.ic_trigger)
        loadImage(btnBack, R.drawable.ic_back)

        txtNameToolBar.setText(getString(R.string.select_video))
        adapter = VideoAdapter()
        rclAllVideo.setHasFixedSize(true)

        // Three columns: a view-type-0 item fills one cell, and any other type fills a whole row
        // of three.
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.reverseLayout = false
        // View type 0 takes one column, every other type spans the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter!!.getItemViewType(position) == 0) {
                    1
                } else {
                    3
                }
            }
        }

        rclAllVideo.setLayoutManager(layoutManager)
        rclAllVideo.adapter = adapter

        videoObserver = object : Observer<ArrayList<VideoItem>> {
            override fun onSubscribe(disposable: Disposable) {
                this@SelectVideoActivity.disposable?.dispose()
                this@SelectVideoActivity.disposable = disposable
            }

            override fun onNext(videos: ArrayList<VideoItem>) {
                showVideos(videos)
            }

            override fun onComplete() {
                pbrLoad.visibility = View.INVISIBLE
                rfAllVideo.isRefreshing = false

                loaded = true
            }

            // A failed load ends as an empty one, with the warning shown and the indicators stopped.
            override fun onError(throwable: Throwable) {
                showVideos(ArrayList())
                onComplete()
            }

            private fun showVideos(videos: ArrayList<VideoItem>) {
                if (videos.isNotEmpty()) {
                    // The adapter gets a new list typed as Any, not the list built by the query.
                    adapter?.updateList(ArrayList<Any>(videos))
                    txtWarning.visibility = View.INVISIBLE
                } else {
                    adapter?.updateList(ArrayList())
                    txtWarning.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_select_video

    override fun onResume() {
        super.onResume()

        if (AppUtils.hasStoragePermission(this)) {
            // Runs on every resume, so returning to this screen queries the media store again.
            loadVideos()
        } else {
            Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show()

            finish()
        }
    }

    private fun loadVideos() {
        // The progress bar appears only until a load has completed once.
        if (!loaded) {
            pbrLoad.visibility = View.VISIBLE
        }

        // Reads all videos with a non-zero duration from the media store off the main thread
        Observable.create(ObservableOnSubscribe<ArrayList<VideoItem>> { emitter ->
            val videoList = ArrayList<VideoItem>()

            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val contentResolver = this@SelectVideoActivity.contentResolver
            // With no projection, selection or sort order, the query returns every column of every
            // row in the provider's default order.
            val cursor = contentResolver.query(uri!!, null, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA))
                        val duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))

                        // The duration column is read as text: null and "0" are skipped, and a
                        // non-numeric value throws NumberFormatException, which is handled below.
                        if (duration != null && duration.toInt() != 0) {
                            val videoDuration = AudioFiles.formatDuration(duration)

                            // A video whose formatted duration is empty is left out of the list.
                            if (videoDuration.isNotEmpty()) {
                                videoList.add(VideoItem(path, videoDuration))
                            }
                        }
                    } catch (exception: NumberFormatException) {
                        // The first bad duration ends the stream with an error, and the emitter
                        // drops anything emitted after that, so the observer shows an empty list.
                        emitter.onError(exception)
                    }
                } while (cursor.moveToNext())
            } else {
                // A null or empty cursor emits an empty list and completes here, and the emitter
                // ignores the emissions at the end.
                emitter.onNext(ArrayList())
                emitter.onComplete()
            }

            cursor?.close()
            // The list is sorted in place before it is emitted, so the adapter receives it in that
            // order.
            ListUtils.sortList(videoList)

            emitter.onNext(videoList)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(videoObserver!!)
    }

    override fun setupListeners() {
        // Pull-to-refresh reruns the whole query, and onComplete stops the spinner.
        rfAllVideo.setOnRefreshListener { loadVideos() }

        btnBack.setOnClickListener { finish() }
        btnTrigger.setOnClickListener {
            AppUtils.showAdThen(object : AppUtils.Companion.AppHelperCallback {
                override fun onReady() {
                    AppUtils.logEvent(this@SelectVideoActivity, "v2_it_trigger")
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing here stops the pending result from reaching views that are already destroyed.
        disposable?.dispose()
    }
}
