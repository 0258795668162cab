// A stand-in for the ijkplayer example app's VideoActivity: plays the video named by the "_path_" extra.
package tv.danmaku.ijk.media.example.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("_title_");
        if (title != null) {
            setTitle(title);
        }
        // Playback runs on Android's VideoView, so only formats the platform player decodes will
        // play, unlike ijkplayer's FFmpeg-based view.
        mVideoView = new VideoView(this);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(mp -> finish());
        FrameLayout root = new FrameLayout(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        mVideoView.setVideoPath(getIntent().getStringExtra("_path_"));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
