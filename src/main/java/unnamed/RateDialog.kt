/*
 * Dialog that asks for a star rating and routes it. Three stars or fewer hands over to a
 * FeedbackDialog with the rating as its type. Higher ratings record a flag with Hawk, open the
 * store listing for this package and close. The submit button starts dimmed and is enabled only
 * for a positive rating. An activity set through setActivity is finished, instead of only
 * cancelling this dialog, when the user skips, rates highly or sends feedback.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide
import com.orhanobut.hawk.Hawk
import com.willy.ratingbar.ScaleRatingBar

class RateDialog(context: Context) : BaseDialog(context){

    /**
     * Null means skipping or rating highly only cancels the dialog, and sending feedback after a
     * low rating does nothing extra.
     */
    private var activity: Activity? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_rate_app
    }

    fun setActivity( activity: Activity):RateDialog {
        this.activity = activity
        return this
    }

    override fun setupViews() {
        Glide.with(context!!)
            .load(R.drawable.img_rate).into(findViewById<ImageView>(AppResources.Ids.imgPermission))
        setCanceledOnTouchOutside(false)
        updateRatingView()
    }

    private fun updateRatingView() {

        // Returns early if the layout has no rating bar; otherwise it resets the rating to zero
        // and dims the submit button.
        if (findViewById<ScaleRatingBar?>(AppResources.Ids.rtRate) == null) return
            val rtRate: ScaleRatingBar = findViewById<ScaleRatingBar>(AppResources.Ids.rtRate)
            rtRate.setRating(0f)
            findViewById<TextView>(AppResources.Ids.btnSubmitRate).alpha = 0.5f
    }

    override fun setupListeners() {
        findViewById<ScaleRatingBar>(AppResources.Ids.rtRate).setOnRatingChangeListener { _, rating, _ ->
            if (rating > 0) {
                findViewById<TextView>(AppResources.Ids.btnSubmitRate).alpha = 1f
                findViewById<TextView>(AppResources.Ids.btnSubmitRate).isEnabled = true
            } else {
                findViewById<TextView>(AppResources.Ids.btnSubmitRate).isEnabled = false
                findViewById<TextView>(AppResources.Ids.btnSubmitRate).alpha = 0.5f
            }
        }

        findViewById<TextView>(AppResources.Ids.btnLateRate).setOnClickListener(View.OnClickListener { closeDialog() })

        findViewById<TextView>(AppResources.Ids.btnSubmitRate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The boundary is inclusive: 3.0 goes to feedback with type 3, while 3.5 opens the
                // store listing.
                if (findViewById<ScaleRatingBar>(AppResources.Ids.rtRate).rating <= 3) {
                    val feedbackDialog = FeedbackDialog.create(context!!)
                        .setFeedbackType(findViewById<ScaleRatingBar>(AppResources.Ids.rtRate).rating.toInt())
                        .setCallback( object : FeedbackDialog.FeedbackCallback {
                            override fun onFeedbackSent() {
                                if (activity != null && !activity!!.isFinishing) activity!!.finish()
                            }

                        })

                    if (isShowing) feedbackDialog.show()
                    // Close this dialog only once the feedback dialog is on screen.
                    val handler = Handler()
                    // Posted to the Handler built on the click's thread, it re-posts itself every
                    // 10 ms until feedbackDialog.isShowing is true, then cancels this dialog and
                    // removes any pending copy of itself.
                    handler.post(object : Runnable {
                        override fun run() {
                            if (feedbackDialog.isShowing) {
                                cancel()
                                handler.removeCallbacks(this)
                            } else {
                                handler.postDelayed(this, 10)
                            }
                        }
                    })


                } else {
                    Hawk.put("check_rate_app", true)
                    AppUtils.openUrl(context!!, "https://play.google.com/store/apps/details?id=" + context!!.packageName)
                    closeDialog()
                }
            }

        })
    }

    /**
     * A live activity is finished rather than the dialog cancelled; if the activity is null or
     * already finishing, only this dialog is cancelled.
     */
    private fun closeDialog() {
        if (activity != null && !activity!!.isFinishing) {
            activity!!.finish()
        } else {
            this.cancel()
        }
    }

    companion object {
        /**
         * Creates a new [RateDialog].
         *
         * @param context Context instance
         * @return Instance of [RateDialog]
         */
        fun create(context: Context): RateDialog {
            return RateDialog(context)
        }
    }
    
}
