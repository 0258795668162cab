/*
 * Wraps a Vitamio MediaPlayer on a SurfaceView. mPrepared, mStartWanted and mSeekWhenPrepared
 * carry start and seek requests across asynchronous preparation, and onPrepared applies them.
 * release saves the position into mSeekWhenPrepared, so when surfaceCreated calls openVideo again
 * playback resumes there. Touch events go first to a GestureDetector, whose onScroll records one
 * drag's mode and starting values. onTouchEvent then applies or dismisses the drag when the finger
 * lifts. The public activity field must be set before any drag, since onScroll and onTouchEvent
 * call it without a null check.
 */
package org.welsalor.videolib.view;

import android.content.Context;
import android.media.AudioManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

import org.welsalor.videolib.activity.VideoPlayActivity;

/**
 * Plays one video file on its surface. start(), pause() and seekTo() may come before the player is
 * prepared; they take effect once it is. The player is released when the surface goes and opened
 * again, at the same position, when it comes back. A tap shows or hides the media controller;
 * unless the controller is locked, a horizontal drag seeks and a vertical drag sets the volume,
 * both shown in the popups of the player activity.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    /** A drag across the whole width seeks two minutes. */
    private static final long SEEK_RANGE = 2 * 60 * 1000;
    /**
     * One drag's mode. It is fixed by the first scroll and kept until ACTION_UP or ACTION_CANCEL
     * resets it to GESTURE_NONE.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_VOLUME = 2;

    public interface OnStateChangedListener {
        void onControllerShown();

        void onControllerHidden();

        void onPaused();

        void onStart();
    }

    /** What the player itself does: playback really starts, or really pauses. */
    public interface OnInfoExListener {
        void onInfoStart();

        void onInfoPaused();
    }

    /** The activity whose popups show the seek and volume drags. */
    public VideoPlayActivity activity;

    private final AudioManager mAudioManager;
    private final GestureDetector mGestureDetector;
    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mSurfaceReady;
    /**
     * True only from onPrepared until release or an error. Every call that needs a prepared player
     * checks it first.
     */
    private boolean mPrepared;
    /**
     * Set by start. It makes onPrepared start playback, and pause, completion and errors clear it.
     */
    private boolean mStartWanted;
    /**
     * The position to seek to once prepared. seekTo before preparation sets it, release stores the
     * last position in it, and setVideoPath resets it to 0.
     */
    private long mSeekWhenPrepared;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private OnStateChangedListener mStateChangedListener;
    private OnInfoExListener mInfoExListener;
    private VideoMediaController mController;
    private int mGesture;
    /**
     * Taken once when a drag begins, so each scroll works from the drag's origin instead of adding
     * up small steps.
     */
    private long mSeekStart;
    private long mSeekTarget;
    private int mVolumeStart;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only once it can no longer be a double tap, so it
                // toggles the controller a little after the finger lifts.
                if (mController != null) {
                    if (mController.isShowing()) {
                        mController.hide();
                    } else {
                        mController.show();
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored with no starting event, before preparation (there is no
                // duration yet), and while the controller is locked.
                if (e1 == null || !mPrepared || (mController != null && mController.isLocked())) {
                    return false;
                }
                float moveX = e2.getX() - e1.getX();
                float moveY = e2.getY() - e1.getY();
                // The first move decides between seeking and volume for the whole drag.
                if (mGesture == GESTURE_NONE) {
                    // E.g. a first move of 30 px across and 10 px up gives GESTURE_SEEK for the
                    // rest of the drag.
                    mGesture = Math.abs(moveX) > Math.abs(moveY) ? GESTURE_SEEK : GESTURE_VOLUME;
                    mSeekStart = mPlayer.getCurrentPosition();
                    mVolumeStart = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (mGesture == GESTURE_SEEK) {
                    long duration = mPlayer.getDuration();
                    // E.g. a 270 px drag on a 1080 px wide view moves 270/1080 × 120000 = 30000 ms
                    // from the start position. The target is clamped between 0 and the duration.
                    mSeekTarget = Math.max(0, Math.min(duration, mSeekStart + (long) (moveX / getWidth() * SEEK_RANGE)));
                    activity.showSeekText(formatTime(mSeekTarget) + "/" + formatTime(duration));
                } else {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Screen Y grows downward, so dragging up raises the volume. E.g. max 15,
                    // height 1000, moveY −200 gives start + 3. A volume of 12 is then shown as
                    // 12×100/15 = "80%".
                    int volume = Math.max(0, Math.min(max, mVolumeStart - Math.round(moveY / getHeight() * max)));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    activity.showVolumeText(volume * 100 / max + "%");
                }
                return true;
            }
        });
    }

    /** Minutes and seconds, with hours in front from one hour on. */
    static String formatTime(long millis) {
        // formatElapsedTime takes seconds, so the milliseconds are dropped. E.g. 3725000 gives
        // "1:02:05".
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setStateChangedListener(OnStateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public void setOnInfoExListener(OnInfoExListener listener) {
        mInfoExListener = listener;
    }

    /** Puts the controller over this view; it starts hidden. */
    public void setMediaController(VideoMediaController controller) {
        mController = controller;
        controller.attach(this);
    }

    /** Vitamio picks a decoding quality here; Android's player has only one. */
    public void setVideoQuality(int quality) {
    }

    public void setVideoPath(String path) {
        // Releasing first frees the old player. The position release saves is then overwritten
        // with 0, so a new path starts from the beginning unless seekTo follows.
        release();
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Listeners are registered before prepareAsync, so none of the player's callbacks can be
        // missed.
        mPlayer = new MediaPlayer(getContext());
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // Asks for a new layout so onMeasure can use the video's size.
                requestLayout();
                // mPrepared is already true here, so seekTo or start calls from this listener go
                // straight to the player. The pending seek and start run after it.
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                }
                if (mStartWanted) {
                    startPlayer();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the start wish keeps a later surface return from replaying a finished
                // file.
                mStartWanted = false;
                setKeepScreenOn(false);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onPlayerError(what, extra);
            }
        });
        try {
            mPlayer.setDataSource(mPath);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (mSurfaceReady) {
                mPlayer.setDisplay(getHolder());
            }
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // A path that cannot be opened goes through the same error path as a player error.
            onPlayerError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** After an error the player is left alone until a new path or surface opens it again. */
    private boolean onPlayerError(int what, int extra) {
        mPrepared = false;
        mStartWanted = false;
        setKeepScreenOn(false);
        // Returns the outside listener's answer, or false when there is none.
        return mOnErrorListener != null && mOnErrorListener.onError(mPlayer, what, extra);
    }

    private void release() {
        if (mPlayer != null) {
            if (mPrepared) {
                // Only a prepared player's position is saved. Otherwise the pending seek is kept
                // as it was.
                mSeekWhenPrepared = mPlayer.getCurrentPosition();
            }
            mPlayer.release();
            mPlayer = null;
            // mStartWanted is left alone, so a player released with the surface starts playing
            // again once reopened.
            mPrepared = false;
        }
    }

    public void start() {
        // The wish is kept even before preparation. onStart is reported at once, while onInfoStart
        // waits for the real start.
        mStartWanted = true;
        if (mPrepared) {
            startPlayer();
        }
        if (mStateChangedListener != null) {
            mStateChangedListener.onStart();
        }
    }

    private void startPlayer() {
        mPlayer.start();
        setKeepScreenOn(true);
        if (mInfoExListener != null) {
            mInfoExListener.onInfoStart();
        }
        if (mController != null) {
            // Each real start shows the controller and restarts its hide timer.
            mController.show();
        }
    }

    public void pause() {
        mStartWanted = false;
        // isPlaying is false before preparation, so an early pause only clears the start wish
        // before reporting onPaused.
        if (isPlaying()) {
            mPlayer.pause();
            setKeepScreenOn(false);
            if (mInfoExListener != null) {
                mInfoExListener.onInfoPaused();
            }
        }
        if (mStateChangedListener != null) {
            mStateChangedListener.onPaused();
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /** Before the player is prepared, the position it will start from. */
    public long getCurrentPosition() {
        // E.g. seekTo(90000) before preparation makes this return 90000.
        return mPrepared ? mPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    /**
     * Called by the controller's show and hide, including while locked.
     */
    void onControllerVisibilityChanged(boolean shown) {
        if (mStateChangedListener != null) {
            if (shown) {
                mStateChangedListener.onControllerShown();
            } else {
                mStateChangedListener.onControllerHidden();
            }
        }
    }

    /** A drag ends with the seek it chose, and its popup goes. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including the final ACTION_UP.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mGesture == GESTURE_SEEK) {
                // The seek is applied once, at the end of the drag. While dragging, only the popup
                // text changes.
                seekTo(mSeekTarget);
                activity.dismissSeekPopup();
            } else if (mGesture == GESTURE_VOLUME) {
                activity.dismissVolumePopup();
            }
            mGesture = GESTURE_NONE;
        }
        // Always claiming the event keeps the whole gesture coming to this view.
        return true;
    }

    /** The largest size in the space given that keeps the video's aspect ratio. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Compares aspect ratios by cross-multiplying. E.g. a 1920×1080 video in 1080×1920
            // space: 1920×1920 > 1080×1080, so height = 1080×1080/1920 = 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        // An existing player is only given the new surface. Without one, the saved path reopens at
        // the stored position.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        } else if (mPath != null) {
            openVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // release keeps mPath and the position, which surfaceCreated needs to reopen.
        release();
    }
}
