/*
 * Opens PreConvertActivity with the tapped video's path, but only if the file still exists and has
 * an audio track; otherwise a short toast explains why.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.syrafen.mp3converter.R
import com.syrafen.mp3converter.view.activity.PreConvertActivity

internal class ItemClickListener(private val holder: RecyclerView.ViewHolder, private val item: Any) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // VideoAdapter attaches this listener only to VideoItem rows, so the cast holds there.
        val video = item as VideoItem
        val context = holder.itemView.context
        if (AudioFiles.fileExists(video.path)) {
            val hasAudio = AudioFiles.hasAudio(video.path)
            if (hasAudio) {
                // While isActive() is true, taps are ignored; the flag is set before the launch,
                // so a quick second tap returns here.
                if (PreConvertActivity.isActive()) {
                    return
                }
                PreConvertActivity.setActive(true)
                context.startActivity(
                    Intent(context, PreConvertActivity::class.java).putExtra(
                        "intent_video", video.path
                    )
                )
            } else {
                Toast.makeText(holder.itemView.context, "No audio", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(
                holder.itemView.context, context.getString(R.string.file_not_exits), Toast.LENGTH_SHORT
            ).show()
        }
    }
}
