/*
 * Dialog that collects free-text feedback and sends it, with a numeric feedback type, through
 * AppUtils.sendFeedback. The type defaults to 5 and can be replaced by setFeedbackType, as
 * RateDialog does with the star rating. The optional FeedbackCallback is told when the dialog
 * ends, whether feedback was sent or skipped.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.syrafen.mp3converter.R
import com.bumptech.glide.Glide

class FeedbackDialog(context: Context) : BaseDialog(context){
    /**
     * Used as sent, with no range check; RateDialog passes the rating truncated to an integer, so
     * 2.5 stars gives 2.
     */
    private var feedbackType = 5
    private var callback: FeedbackCallback? = null

    fun setFeedbackType(feedbackType: Int): FeedbackDialog {
        this.feedbackType = feedbackType
        return this
    }

    fun setCallback(callBackFeedBack: FeedbackCallback): FeedbackDialog {
        callback = callBackFeedBack
        return this
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_feed_back
    }

    override fun setupViews() {

        Glide.with(context!!).load(R.drawable.img_feedback).into(findViewById<ImageView>(AppResources.Ids.imgPermission))

        setCanceledOnTouchOutside(false)
        val edtContent: EditText = findViewById(AppResources.Ids.edtContentFeedBack)
        AppUtils.setupEditText(context, edtContent)
    }

    override fun setupListeners() {
        // Skipping still notifies the callback, so callers cannot tell a skip from a sent message.
        findViewById<TextView>(AppResources.Ids.btnLateFeedBack).setOnClickListener(View.OnClickListener {
            if (callback != null) {
                callback!!.onFeedbackSent()
            }
            cancel()
        })


        findViewById<TextView>(AppResources.Ids.btnSubmitFeedback).setOnClickListener {

            val edtFeedback: EditText = findViewById<EditText?>(AppResources.Ids.edtContentFeedBack)!!
            val content = edtFeedback.text.toString()
            // An empty box does nothing and leaves the dialog open; whitespace-only text is not
            // empty and is sent.
            if (content.isEmpty()) return@setOnClickListener
            AppUtils.sendFeedback(context, feedbackType, content)

            Toast.makeText(context, R.string.thank_feed_back, Toast.LENGTH_SHORT).show()
            if (callback != null) {
                callback!!.onFeedbackSent()
            }

            cancel()
        }

    }

    interface FeedbackCallback {
        fun onFeedbackSent()
    }

    companion object {
        /**
         * Creates a new [FeedbackDialog].
         *
         * @param context Context instance
         * @return Instance of [FeedbackDialog]
         */
        fun create(context: Context): FeedbackDialog {
            return FeedbackDialog(context)
        }
    }

}
