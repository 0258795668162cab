package org.welsalor.pfbw.activity;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.videolib.activity.VideoPlayActivity;

/**
 * The app's video player: it resumes each file where it was left, as kept in PFBWConfig. A file
 * played to its end starts from the beginning next time.
 */
public class PFBWVideoPlayActivity extends VideoPlayActivity {

    @Override
    protected ActivityWrapper createWrapper() {
        return new PFBWPlayerController();
    }

    public class PFBWPlayerController extends PlayerController {
        private boolean mCompleted;

        public PFBWPlayerController() {
            super(PFBWVideoPlayActivity.this);
        }

        @Override
        protected long getSavedPosition(String path) {
            return PFBWConfig.me().getVideoLastProgress(path);
        }

        @Override
        public void savePosition(String path, long seekPosition) {
            PFBWConfig.me().setVideoLastProgress(path, mCompleted ? 0 : seekPosition);
        }

        @Override
        protected void onPlaybackCompleted() {
            mCompleted = true;
            super.onPlaybackCompleted();
        }
    }
}
