/*
 * Plays a local video file full screen through Vitamio's VideoView, with popup windows laid over
 * it for a title bar (back button, file name, clock, battery), a lock toggle, and seek and volume
 * readouts. VideoPlayActivity hands its lifecycle to the inner PlayerController made in
 * createWrapper, and its public show and dismiss methods cast mWrapper to forward calls from the
 * view layer. onCreate sets up a full-screen window with no title and loads the layout;
 * onPostCreate then reads "_title_" and "_path_" from the intent and builds the popups before
 * setupPlayer, because setupPlayer writes into titleText, which initTitleBar creates. onResume
 * registers the battery receiver and onPause unregisters it, so the two must stay paired.
 */
package org.welsalor.videolib.activity;

import org.welsalor.base.util.Utils;
import org.welsalor.fmbase.util.FileUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsalor.base.viewbuilder.VB;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.File;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.activity.base.BaseActivity;

import org.welsalor.videolib.R;
import org.welsalor.videolib.view.VideoMediaController;
import org.welsalor.videolib.view.VideoView;

public class VideoPlayActivity extends BaseActivity {

	/**
	 * Holds all player and popup state; the fields are shared between lifecycle methods, handler
	 * messages, popup clicks and player callbacks.
	 */
	public class PlayerController extends ActivityWrapper {
		private static final int MSG_HIDE = 0;
		private static final int MSG_SHOW_CONTROLS = 1;
		private static final int MSG_CHECK_COMPLETE = 2;
		private VideoView videoView;
		protected String title;
		protected String path;
		/**
		 * Filled in onPause and replayed one second after onResume, then reset to 0, so a resume
		 * with no pause before it does not seek.
		 */
		private long seekPosition;
		private TextView timeText;
		private ImageView batteryIcon;
		private TextView seekText;
		private ImageView lockIcon;
		/**
		 * Set from the media controller's full-screen callback; while false, the controller
		 * shown/hidden callbacks leave the popups alone.
		 */
		private boolean controlsEnabled = true;
		private TextView titleText;
		private PopupWindow lockPopup;
		protected VideoMediaController mediaController;
		private PopupWindow titleBarPopup;
		private PopupWindow seekPopup;
		/**
		 * Stays false until the first onInfoStart, and is never set back to false.
		 */
		private boolean playbackStarted;
		/**
		 * Toggled by the lock icon; while true, showTitleBar shows nothing and the media
		 * controller is kept in lock mode.
		 */
		protected boolean locked;
		private TextView volumeText;
		private PopupWindow volumePopup;
		private boolean landscape;

		private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
				{
					int level = intent.getIntExtra("level", 0);
					// Adds 10 to the reported level and caps it at 100 before scaling; for example
					// level 50 with scale 100 gives 60, then percent 60, then icon level
					// round(10.8) = 11.
					level = Math.min(10 + level, 100);
					int scale = intent.getIntExtra("scale", 100);
					int percent = Math.round(level * 100f / scale);
					// the battery icon has 18 levels
					int icon = Math.round(percent / 100f * 18);
					batteryIcon.setImageLevel(icon);
				}
			}
		};

		/**
		 * Only MSG_HIDE is acted on; the other two message codes are only ever removed, in
		 * onPause.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_HIDE)
				{
					hidePopups();
				}
			}
		};

		public PlayerController(Activity act)
		{
			super(act);
		}

		/**
		 * Dismisses only the title bar and lock popups; the seek and volume popups are closed
		 * through their own dismiss methods.
		 */
		private void hidePopups()
		{
			if (titleBarPopup != null)
				titleBarPopup.dismiss();
			if (lockPopup != null)
				lockPopup.dismiss();
		}

		/**
		 * A tap flips locked, swaps the icon and passes the state to mediaController, which
		 * setupPlayer's posted runnable must already have assigned.
		 */
		private void initLockPopup()
		{
			// The window takes no focus, so key events stay with the activity window.
			lockPopup = new PopupWindow(getActivity());
			lockPopup.setFocusable(false);
			lockPopup.setBackgroundDrawable(null);
			lockPopup.setOutsideTouchable(true);
			lockPopup.setAnimationStyle(android.R.style.Animation);

			RelativeLayout lockContainer = (RelativeLayout) VB.relativeLayout(getActivity()).bkResource(R.drawable.video_lock_bg).getView();
			lockIcon = (ImageView) VB.imageView(getActivity()).image(R.drawable.video_unlock).layoutParent(lockContainer).addTo(lockContainer).centerInParent().size(35).clickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					locked = !locked;
					lockIcon.setImageResource(locked ? R.drawable.video_lock : R.drawable.video_unlock);
					mediaController.setLockMode(locked);
				}
			}).getView();
			lockPopup.setContentView(lockContainer);
			// A square popup of 45dp on each side.
			lockPopup.setWidth(Utils.dip2pix(getActivity(), 45));
			lockPopup.setHeight(Utils.dip2pix(getActivity(), 45));
		}

		private void initSeekPopup()
		{
			seekPopup = new PopupWindow(getActivity());
			seekPopup.setFocusable(false);
			seekPopup.setBackgroundDrawable(null);
			seekPopup.setOutsideTouchable(true);
			seekPopup.setAnimationStyle(android.R.style.Animation);

			seekText = (TextView) VB.textView(getActivity()).textSize(24).centerText().getView();
			seekPopup.setContentView(seekText);
			seekPopup.setWidth(Utils.dip2pix(getActivity(), 100));
			seekPopup.setHeight(Utils.dip2pix(getActivity(), 50));
		}

		private void initVolumePopup()
		{
			volumePopup = new PopupWindow(getActivity());
			volumePopup.setFocusable(false);
			volumePopup.setBackgroundDrawable(null);
			volumePopup.setOutsideTouchable(true);
			volumePopup.setAnimationStyle(android.R.style.Animation);

			volumeText = (TextView) VB.textView(getActivity()).textSize(24).centerText().getView();
			volumePopup.setContentView(volumeText);
			volumePopup.setWidth(Utils.dip2pix(getActivity(), 180));
			volumePopup.setHeight(Utils.dip2pix(getActivity(), 45));
		}

		/**
		 * No width is set here; showTitleBar sets it to the current window width each time it
		 * shows the bar, so the bar follows rotation.
		 */
		private void initTitleBar()
		{
			titleBarPopup = new PopupWindow(getActivity());
			titleBarPopup.setFocusable(false);
			titleBarPopup.setBackgroundDrawable(null);
			titleBarPopup.setOutsideTouchable(true);
			titleBarPopup.setAnimationStyle(android.R.style.Animation);

			View titleBar = getLayoutInflater().inflate(R.layout.video_title_bar, null);
			new VB(titleBar.findViewById(R.id.back)).clickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			titleText = titleBar.findViewById(R.id.title);
			timeText = titleBar.findViewById(R.id.time);
			batteryIcon = titleBar.findViewById(R.id.battery);
			titleBarPopup.setContentView(titleBar);
			titleBarPopup.setHeight(Utils.dip2pix(getActivity(), 40));
		}

		/**
		 * Must run before setupPlayer, which uses titleText created by initTitleBar.
		 */
		private void initPopups()
		{
			initLockPopup();
			initTitleBar();
			initVolumePopup();
			initSeekPopup();
		}

		private void logDebug(String msg)
		{
			if (ActivityHelper.me().enableDebug())
				Log.d("CFJ", msg);
		}

		/**
		 * Sends an ACTION_VIEW intent with a URI from FileUtil and the file's MIME type, grants
		 * read permission on that URI, then closes this player.
		 */
		private void openWithExternalPlayer()
		{
			Intent intent = new Intent();
			// The type is looked up from the path, by the file's original name.
			Uri uri = FileUtil.getUri(getActivity(), new File(path));
			intent.setAction(Intent.ACTION_VIEW);
			String type = FileUtil.getMimeTypeOfFile(new File(path));
			intent.setDataAndType(uri, type);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			finish();
		}

		private void showLockPopup()
		{
			if (lockPopup != null)
			{
				// Placed 50dp from the left edge and half the window height down.
				lockPopup.showAtLocation(VideoPlayActivity.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, Utils.dip2pix(getActivity(), 50), Config.getInstance().getWindowHeight() / 2);
			}
		}

		private void showTitleBar()
		{
			if (titleBarPopup != null && !locked)
			{
				titleBarPopup.setWidth(Config.getInstance().getWindowWidth());

				titleBarPopup.showAtLocation(VideoPlayActivity.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

				// The clock text is refreshed each time the bar is shown, not while it is already
				// on screen.
				timeText.setText(DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
			}
		}

		/**
		 * Any pending hide is removed first, so repeated calls restart the 3-second timer instead
		 * of stacking timers; with delayHide false the popups stay until something else hides
		 * them.
		 */
		private void showControls(boolean delayHide)
		{
			showTitleBar();
			showLockPopup();

			handler.removeMessages(MSG_HIDE);
			if (delayHide)
				handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), 3000);
		}

		/**
		 * The popups are hidden whether controls are being turned on or off.
		 */
		private void setControlsEnabled(boolean enabled)
		{
			controlsEnabled = enabled;
			hidePopups();
		}

		@Override
		public boolean isOrientationFixed()
		{
			return false;
		}

		@Override
		public void onPause()
		{
			super.onPause();

			if (videoView != null)
			{
				// The position is read before pausing; savePosition does nothing in this class.
				seekPosition = videoView.getCurrentPosition();
				savePosition(path, seekPosition);
				logDebug("Save pos " + path + "," + seekPosition);

				videoView.pause();
			}

			handler.removeMessages(MSG_HIDE);
			handler.removeMessages(MSG_SHOW_CONTROLS);
			// Clears pending messages so no hide runs against popups after the activity has left
			// the foreground.
			handler.removeMessages(MSG_CHECK_COMPLETE);

			hidePopups();
			unregisterReceiver(batteryReceiver);
		}

		@Override
		public void onPostCreate(Bundle savedInstanceState)
		{
			super.onPostCreate(savedInstanceState);
			Intent intent = getIntent();
			title = intent.getStringExtra("_title_");
			setTitle(title);

			path = intent.getStringExtra("_path_");

			initPopups();
			setupPlayer();
			// The player draws its own title bar popup, so the base title is hidden.
			setTitleVisible(false);
		}

		@Override
		public void onResume()
		{
			super.onResume();

			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			videoView.start();

			// The seek waits one second after start; it only runs when onPause stored a non-zero
			// position.
			videoView.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (seekPosition > 0 && videoView != null)
					{
						logDebug("seek to " + seekPosition);
						videoView.seekTo(seekPosition);
						seekPosition = 0;
					}
				}
			}, 1000);
		}

		@Override
		public void onStop()
		{
			super.onStop();

			if (videoView != null)
				videoView.pause();
		}

		@Override
		protected boolean hasTitleBar()
		{
			return false;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, as Android requires.
			VideoPlayActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Vitamio.isInitialized(getActivity());

			VideoPlayActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			VideoPlayActivity.this.setContentView(R.layout.videoview);
		}

		/**
		 * Returns 0, so the delayed seek in setupPlayer never runs unless an override supplies a
		 * position.
		 */
		protected long getSavedPosition(String path)
		{
			return 0;
		}

		public void dismissSeekPopup()
		{
			if (seekPopup != null)
				seekPopup.dismiss();
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Detaches the view and nulls the field; the posted runnables check for null and so do
			// nothing after this.
			if (videoView != null)
			{
				ViewGroup parent = (ViewGroup) videoView.getParent();
				parent.removeView(videoView);

				videoView = null;
			}
		}

		public void dismissVolumePopup()
		{
			if (volumePopup != null)
				volumePopup.dismiss();
		}

		/**
		 * By default, finishing playback closes the activity.
		 */
		protected void onPlaybackCompleted()
		{
			finish();
		}

		/**
		 * Called after mediaController is built but before it is attached to videoView.
		 */
		protected void onPlayerReady()
		{
		}

		protected void setupPlayer()
		{
			// With no "_path_" extra the activity closes straight away.
			if (path != null)
			{
				// A hidden file is shown by its real name.
				titleText.setText(new File(ActivityHelper.me().translateFileName(path)).getName());

				videoView = (VideoView) findViewById(R.id.surface_view);
				videoView.activity = VideoPlayActivity.this;
				// Listener setup is posted to the view's queue; the null check covers onDestroy
				// running before the runnable does.
				videoView.post(new Runnable()
				{

					@Override
					public void run()
					{
						if (videoView == null)
							return;

						videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{
							@Override
							public void onPrepared(MediaPlayer mp)
							{
								mp.setPlaybackSpeed(1.0f);

								int vWidth = mp.getVideoWidth();
								int vHeight = mp.getVideoHeight();

								// For example, a 1280x720 video asks for landscape, while a square
								// or taller video asks for portrait.
								if (vWidth > vHeight)
								{
									VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									landscape = true;
								}
								else
								{
									VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									landscape = false;
								}
							}
						});
						videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								onPlaybackCompleted();
							}
						});
						videoView.setStateChangedListener(new VideoView.OnStateChangedListener()
						{

							@Override
							public void onControllerShown()
							{
								logDebug("onControllShowed");
								if (!controlsEnabled)
									return;
								showControls(true);
							}

							@Override
							public void onPaused()
							{
								logDebug("onPaused");
							}

							@Override
							public void onStart()
							{
								logDebug("onStart");
							}

							@Override
							public void onControllerHidden()
							{
								logDebug("onControllerHided");
								if (!controlsEnabled)
									return;
								// playbackStarted only becomes true after the first onInfoStart,
								// so earlier hide callbacks leave the popups alone.
								if (playbackStarted)
									hidePopups();
							}

						});
						videoView.setOnInfoExListener(new VideoView.OnInfoExListener()
						{

							@Override
							public void onInfoStart()
							{
								playbackStarted = true;
								logDebug("onInfoStart");
							}

							@Override
							public void onInfoPaused()
							{
								logDebug("onInfoPaused");
							}
						});
						videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
						{

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra)
							{
								logDebug("onError");

								dismissProgressDialog();

								// Once the user has accepted the external player in the dialog,
								// the flag is stored and later errors skip the dialog and go
								// straight to the external player.
								if (Config.getInstance().getBoolean("pb_open_video_external"))
									openWithExternalPlayer();
								else
									ActivityHelper.me().showAlertDialog(getActivity(), getString(R.string.video_play_failed_tips), android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											openWithExternalPlayer();
											Config.getInstance().putBoolean("pb_open_video_external", true);
										}
									}, new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											finish();
										}
									});
								// Returning true reports the error as handled to the player.
								return true;
							}
						});
						videoView.setVideoPath(path);
						videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);

						mediaController = new VideoMediaController(VideoPlayActivity.this);
						mediaController.setOnFullScreenListener(new VideoMediaController.OnFullScreenListener()
						{

							@Override
							public void onFullScreen(boolean full)
							{
								// Popup handling is enabled only while the controller reports full
								// screen.
								setControlsEnabled(full);
							}
						});

						onPlayerReady();

						videoView.setMediaController(mediaController);

						videoView.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								// Waits one second so that the seek comes after setVideoPath.
								long savedPos = getSavedPosition(path);
								if (savedPos > 0 && videoView != null)
									videoView.seekTo(savedPos);

								// A stored value of 0 leaves the window brightness untouched;
								// otherwise it is scaled from 0–255 to 0–1, so 128 gives about
								// 0.502.
								int videoLight = Config.getInstance().getInt("setting_video_light", 0);
								if (videoLight > 0)
								{
									WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
									lp.screenBrightness = (videoLight) / 255.f;
									getActivity().getWindow().setAttributes(lp);
								}
							}
						}, 1000);
					}
				});

			}
			else
				finish();
		}

		public void savePosition(String path, long seekPosition)
		{

		}

		/**
		 * If the popup is already showing, only the text changes; otherwise it is placed with its
		 * left edge at the container's horizontal centre and 150dp below its top, so a container
		 * at (0,0) that is 1080px wide puts it at x = 540.
		 */
		public void showSeekText(String text)
		{
			if (seekPopup.isShowing())
			{
				seekText.setText(text);
			}
			else
			{
				int[] location = new int[2];

				View container = findViewById(R.id.video_container);
				// Without the video container no popup is shown and the text is dropped.
				if (container == null)
					return;

				container.getLocationOnScreen(location);

				Rect displayRect = new Rect(location[0], location[1], location[0] + container.getWidth(), location[1] + container.getHeight());
				if (seekPopup != null)
				{
					seekText.setText(text);
					seekPopup.showAtLocation(container, Gravity.NO_GRAVITY, displayRect.left + container.getWidth() / 2, displayRect.top + Utils.dip2pix(getActivity(), 150));
				}
			}
		}

		/**
		 * Works like showSeekText, but with the volume popup, which is 180dp wide and 45dp high.
		 */
		public void showVolumeText(String text)
		{
			if (volumePopup.isShowing())
			{
				volumeText.setText(text);
			}
			else
			{
				int[] location = new int[2];

				View container = findViewById(R.id.video_container);
				if (container == null)
					return;

				container.getLocationOnScreen(location);

				Rect displayRect = new Rect(location[0], location[1], location[0] + container.getWidth(), location[1] + container.getHeight());
				if (volumePopup != null)
				{
					volumeText.setText(text);
					volumePopup.showAtLocation(container, Gravity.NO_GRAVITY, displayRect.left + container.getWidth() / 2, displayRect.top + Utils.dip2pix(getActivity(), 150));
				}
			}
		}
	}

	/**
	 * The activity's behaviour comes from this wrapper; the forwarding methods below cast mWrapper
	 * to PlayerController and depend on this returning one.
	 */
	@Override
	protected ActivityWrapper createWrapper()
	{
		return new PlayerController(this);
	}

	public void dismissSeekPopup()
	{
		((PlayerController) mWrapper).dismissSeekPopup();
	}

	public void dismissVolumePopup()
	{
		((PlayerController) mWrapper).dismissVolumePopup();
	}

	public void showSeekText(String text)
	{
		((PlayerController) mWrapper).showSeekText(text);
	}

	public void showVolumeText(String display)
	{
		((PlayerController) mWrapper).showVolumeText(display);
	}
}
