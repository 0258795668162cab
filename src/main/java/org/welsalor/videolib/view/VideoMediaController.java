/*
 * Lays playback controls over a VideoView and keeps them in step with it. attach must run before
 * any show, hide or setLockMode call, because those report to the player that attach stores. While
 * the bar is shown, one runnable refreshes the seek bar, time and play icon every second, and
 * another is queued to hide the bar; hide cancels both. Each button tap, seek release and lock
 * change goes through show, which restarts the hide timer.
 */
package org.welsalor.videolib.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The controls over a VideoView: play/pause, a seek bar with the time, and a full-screen switch,
 * in a bar along the bottom. Shown, it hides itself after three seconds; every show and hide is
 * reported to the view's OnStateChangedListener. Locked, the bar stays hidden and the view takes no
 * drags, but shows and hides are still reported.
 */
public class VideoMediaController extends FrameLayout {
    /**
     * In milliseconds: 3000 is the three seconds a shown bar stays up.
     */
    private static final int HIDE_DELAY = 3000;

    public interface OnFullScreenListener {
        void onFullScreen(boolean full);
    }

    private final Activity mActivity;
    private final LinearLayout mBar;
    private final ImageButton mPlayButton;
    private final SeekBar mSeekBar;
    private final TextView mTimeText;
    private VideoView mPlayer;
    private OnFullScreenListener mFullScreenListener;
    private boolean mShowing;
    private boolean mLocked;
    private boolean mFullScreen;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself every 1000 ms, so the loop only stops when show or hide removes it.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, 1000);
        }
    };

    public VideoMediaController(Activity activity) {
        super(activity);
        mActivity = activity;
        // Starts from the window's own flag, so the first zoom tap switches away from the state
        // the screen is really in.
        mFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

        mBar = new LinearLayout(activity);
        mBar.setBackgroundColor(0x99000000);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The icon set here is replaced on the first updateProgress, which picks pause or play
        // from isPlaying.
        mPlayButton = addButton(android.R.drawable.ic_media_pause, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                show();
            }
        });
        mSeekBar = new SeekBar(activity);
        // Zero width with weight 1 lets the seek bar take whatever room the buttons and the time
        // text leave.
        mBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTimeText = new TextView(activity);
        mTimeText.setTextColor(Color.WHITE);
        mBar.addView(mTimeText);
        addButton(android.R.drawable.ic_menu_zoom, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!mFullScreen);
                show();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek: the setProgress calls in updateProgress also reach
                // this listener, but with fromUser false.
                if (fromUser) {
                    mPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            /** The bar stays up while the thumb is held. */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb starts a fresh three-second timer.
                show();
            }
        });
    }

    /**
     * Each button is appended to the bar, so the call order fixes the left-to-right order: play,
     * seek bar, time, zoom.
     */
    private ImageButton addButton(int iconId, OnClickListener listener) {
        ImageButton button = new ImageButton(mActivity);
        button.setImageResource(iconId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        mBar.addView(button);
        return button;
    }

    /** Lays the controller over the player, inside the player's parent, hidden. */
    void attach(VideoView player) {
        mPlayer = player;
        ((ViewGroup) player.getParent()).addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This first hide already reports "hidden" to the player's listener.
        hide();
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        mFullScreenListener = listener;
    }

    /** Full screen hides the status bar; the listener hears every switch. */
    private void setFullScreen(boolean full) {
        mFullScreen = full;
        if (full) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The window flag changes even when no listener is set.
        if (mFullScreenListener != null) {
            mFullScreenListener.onFullScreen(full);
        }
    }

    public void setLockMode(boolean locked) {
        mLocked = locked;
        // Locking or unlocking reports the bar as shown and restarts the timer, even though a
        // locked bar stays GONE.
        show();
    }

    boolean isLocked() {
        return mLocked;
    }

    boolean isShowing() {
        return mShowing;
    }

    /** Shows the controls for three seconds more. */
    public void show() {
        // mShowing turns true even while locked, so VideoView's next tap calls hide rather than
        // show.
        mShowing = true;
        mBar.setVisibility(mLocked ? GONE : VISIBLE);
        // Removing before posting keeps repeated show calls from running two progress loops or
        // stacking hide timers.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
        mPlayer.onControllerVisibilityChanged(true);
    }

    public void hide() {
        mShowing = false;
        mBar.setVisibility(GONE);
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
        mPlayer.onControllerVisibilityChanged(false);
    }

    private void updateProgress() {
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // Before the player is prepared both values are 0. Otherwise, e.g., position 65000 of
        // duration 600000 gives "01:05/10:00".
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) position);
        mTimeText.setText(VideoView.formatTime(position) + "/" + VideoView.formatTime(duration));
        mPlayButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
