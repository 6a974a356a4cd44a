/*
 * Draws a strip of video frame thumbnails under a band of text height and lets the user drag a
 * cursor between startPos and endPos, reporting through a TimelineCallback. setVideoPath reads the
 * duration; the next onDraw sizes the strip and starts a background RxJava job that grabs frames
 * with MediaMetadataRetriever, scales them with Glide and hands each bitmap back on the main
 * thread to be appended and drawn. The thumbnail list, the retriever and the disposable are shared
 * by the draw path, the job and releaseResources. pixelToTime and timeToPixel map linearly between
 * the view width and the duration in milliseconds.
 */
package com.syrafen.mp3converter.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.TimelineCallback;

public class VideoTimelineView extends View {

    /**
     * Static, so one lock is shared by every instance; only releaseResources takes it.
     */
    private static final Object lock = new Object();
    private int endPos;
    private int startPos;
    private long durationMs;
    private Paint paint;
    /**
     * Appended on the main thread in frame order and drawn left to right, each thumbWidth pixels
     * after the previous one.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private MediaMetadataRetriever retriever;
    private TimelineCallback callBack;
    private int thumbWidth;
    private long frameInterval;
    private int thumbHeight;
    private float textHeight;
    /**
     * The current extraction subscription; null or disposed means no job is running, which onDraw
     * checks before starting another.
     */
    private Disposable disposable;
    /**
     * Makes onVideoLengthLoaded fire once per loaded path.
     */
    private boolean hasNotifiedLength = false;
    /**
     * Stays -1 until a touch or setCursorX sets it.
     */
    private float cursorX = -1;
    private boolean isMove = false;

    public VideoTimelineView(Context context, AttributeSet attrs) {

        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#40BAD6"));

        Paint p = new Paint();
        p.setColor(Color.parseColor("#FFFFFF"));
        p.setTextSize(AppUtils.Companion.spToPx(12.0F, context));
        Paint.FontMetrics fm = p.getFontMetrics();
        // The band is twice the line height of 12sp text, and thumbnails are drawn starting at y =
        // textHeight below it.
        textHeight = (fm.bottom - fm.top + fm.leading) * 2;

    }

    public void setCallBackMaker(TimelineCallback callBack) {
        this.callBack = callBack;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
        invalidate();
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An endPos of 0 is treated as unset, so the full measured width becomes the end.
        if (endPos == 0) {
            endPos = getMeasuredWidth();
        }
        if (event == null) {
            return true;
        }
        float x = event.getX();

        // Touches more than 50 px outside the range are ignored, and those within 50 px select the
        // nearer edge. Example: startPos 100 with x 70 selects 100, while x 40 does nothing.
        if (x < startPos - 50) {
            isMove = false;
            return true;
        } else if (x > endPos + 50) {
            isMove = false;
            return true;
        } else if (x < startPos) {
            isMove = false;
            callBack.onPositionSelected(startPos);
            return true;
        } else if (x > endPos) {
            isMove = false;
            callBack.onPositionSelected(endPos);
            return true;
        }
        // Inside the range, a press starts a drag and moves the cursor, a move follows the finger,
        // and a release selects the touched x; only the press returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = true;
                cursorX = x;
                callBack.onCursorMoved(cursorX, false);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                cursorX = x;
                callBack.onCursorMoved(cursorX, false);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                isMove = false;
                callBack.onPositionSelected(x);
                break;
        }
        return false;
    }

    public void setCursorX(int x) {
        this.cursorX = x;
    }

    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setVideoPath(String path) {

        // Drops the old job, retriever, thumbnails and length, so the next onDraw recomputes sizes
        // and loads again, and the new length is reported. getContext() must be an Activity.
        if (disposable != null) {
            disposable.dispose();
        }
        hasNotifiedLength = false;
        durationMs = 0;
        releaseResources();
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // On failure durationMs stays 0, and onDraw keeps scheduling redraws.
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        }
        ((Activity) getContext()).runOnUiThread(this::invalidate);
    }

    public long getVideoLength() {
        return durationMs;
    }

    public void seekToTime(long time) {
        // The time is in milliseconds and becomes a pixel via timeToPixel; it is skipped during a
        // drag so playback does not pull the cursor away from the finger.
        if (!isMove)
            callBack.onCursorMoved((int) timeToPixel(time), false);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        // Example: height 200 with textHeight 40 gives thumbHeight 140. Width 1080 minus 48 px
        // gives 1032 / 140 = 7 thumbnails, each ceil(1080 / 7) = 155 px wide.
        // One extraction job at a time, started once the length is known.
        if (thumbnails.isEmpty() && durationMs != 0 && (disposable == null || disposable.isDisposed())) {
            thumbHeight = (int) (getMeasuredHeight() - textHeight - textHeight / 2);
            int thumbCount = (getMeasuredWidth() - (int) AppUtils.Companion.dpToPx(16.0F, getContext())) / thumbHeight;
            thumbWidth = (int) Math.ceil((float) getMeasuredWidth() / thumbCount);
            // Milliseconds between sampled frames, for example 70000 ms over 7 thumbnails gives
            // 10000 ms.
            frameInterval = durationMs / thumbCount;
            loadThumbnails(thumbCount);
        } else {
            int x = 0;
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, thumbWidth * x, textHeight, null);
                }
                x++;
            }
        }
        canvas.restore();
        // Keeps redrawing until a length is known, then reports that length once.
        if(durationMs == 0) {
            invalidate();
        }
        else if(!hasNotifiedLength) {
            callBack.onVideoLengthLoaded(durationMs);
            hasNotifiedLength = true;
        }
    }

    private void loadThumbnails(int thumbs) {

        // Frames are grabbed on the computation scheduler and delivered on the main thread, where
        // the thumbnail list is changed.
        Observable.create((ObservableEmitter<Bitmap> emitter) -> extractFrames(thumbs, emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable _disposable) {
                        // Stored so onDraw, setVideoPath and onDetachedFromWindow can see and stop
                        // the running job.
                        disposable = _disposable;
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        addThumbnail(bitmap);
                    }

                    void addThumbnail(Bitmap bitmap) {
                        // Bitmaps that arrive after the job was disposed are not added.
                        if (!disposable.isDisposed()) {
                            thumbnails.add(bitmap);
                            invalidate();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Marks the job finished; since thumbnails is then non-empty, onDraw draws
                        // them instead of starting a new job.
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }
                });
    }


    private void extractFrames(int thumbs, ObservableEmitter emitter) throws Exception {
        try {
            for (int i = 0; i < thumbs; i++) {
                // Under low memory the stream is completed, so thumbnails already emitted stay and
                // later frames are not delivered.
                if (AppUtils.Companion.getMemoryInfo(getContext()).lowMemory) {
                    emitter.onComplete();
                } else {
                    // getFrameAtTime takes microseconds, hence the factor 1000: frame 3 at 10000
                    // ms spacing asks for 30000000 µs. submit().get() blocks this worker thread
                    // until Glide has centre-cropped the frame to the thumbnail size.
                    Bitmap bitmap = Glide.with(this)
                            .asBitmap()
                            .centerCrop()
                            .load(retriever.getFrameAtTime(frameInterval * i * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC))
                            .apply(new RequestOptions().override(thumbWidth, thumbHeight))
                            .submit().get();
                    emitter.onNext(bitmap);
                }
            }
            emitter.onComplete();
        } catch (Exception ex) {
        }
    }

    public float pixelToTime(float x) {
        if (getMeasuredWidth() != 0) {
            // Example: width 1000 and duration 60000 ms map x 250 to 15000 ms.
            return x * durationMs / getMeasuredWidth();
        } else {
            return 0;
        }
    }

    public float timeToPixel(long time) {
        if (getMeasuredWidth() != 0) {
            // Inverse of pixelToTime; before measuring, with width 0, it returns 0.
            return (float) time * getMeasuredWidth() / durationMs;
        } else {
            return 0;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops thumbnail delivery; the retriever and bitmaps are freed only by releaseResources.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    public void releaseResources() {
        // Frees the retriever and recycles every bitmap, then clears the list so recycled bitmaps
        // are never drawn; setVideoPath calls this before creating a new retriever.
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
                for (int i = 0; i < thumbnails.size(); i++) {
                    Bitmap bitmap = thumbnails.get(i);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                thumbnails.clear();
            } catch (Exception e) {
            }
        }
    }
}
