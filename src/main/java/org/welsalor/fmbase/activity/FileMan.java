/*
 * Runs one file operation chosen by the "request_code" extra (copy, cut, delete, rename, new
 * folder or new document) and then finishes with a result for the calling screen. Rename and
 * create run directly on the UI thread. Copy, cut and delete run on a WorkThread subclass that
 * holds a wake lock and talks to the UI by posting message codes to MyEventHandler. When a worker
 * needs an answer, it busy-waits on the volatile mResume and mStop flags that the handler's dialog
 * buttons set. The shared state is the clipboard singleton, the "apply to all" and cut flags, and
 * three progress dialogs: a wait dialog shows while files are counted, and MSG_SHOW_PROGRESS then
 * swaps it for the determinate progress dialog.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.hjq.base.BaseDialog;
import com.hjq.common.ui.dialog.MessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.welsalor.base.widget.dialog.CustomViewDialog;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

public class FileMan extends Activity {
	private static final String TAG = "FileMan";
	/**
	 * Message codes that the worker threads send to mEH; MyEventHandler.handleMessage picks a
	 * dialog or toast by comparing msg.what with them.
	 */
	private static final int MSG_SHOW_PROGRESS = 100009; 
	private static final int MSG_TOO_LARGE_FILE = 100010;
	private static final int MSG_COPY_EXCEPTION = 100011;
	private static final int MSG_PASTE_TO_SYS_DIR = 100012;

	/**
	 * Set in onCreate from the "request_code" extra. doAction treats 1 as copy, 2 as cut, 3 as
	 * delete, 4 as rename, 8 as new folder and 9 as new document, and ok2browser uses it to decide
	 * what result to set.
	 */
	private int requestCode = -1;
	/**
	 * Further codes posted by CopyOrCutThread. The *_ONLY_ONE variants are used while mbOnlyOneSrc
	 * is set, that is, when exactly one file was counted.
	 */
	private final static int COPY_ONSAME_MSG = 1000;
	private final static int COPY_NOSPACE_MSG = 2000;
	private final static int DEST_INVALID = 1000001;
	private final static int SRC_INVALID = 1000002;
	private final static int COPY_ONSAMEDIR_MSG = 3000;
	private final static int COPY_ONSAMEDIR_MSG_ONLY_ONE = 3001;
	private final static int COPY_ONSAMEFILE_MSG_ONLY_ONE = 3002;

	/**
	 * Number of bytes moved per transferFrom call (262144). The copy loop checks mStop and
	 * pauseIfNeed between chunks, so this bounds how much is written after a stop request.
	 */
	private static final int COPY_BUFFER_MAXSIZE = 256 * 1024;

	/**
	 * The launching intent and its extras. doAction reads its parameters from bundle, and
	 * ok2browser puts the bundle back into the result intent.
	 */
	Intent intent;

	Bundle bundle;

	/**
	 * The wait dialog shows while the worker counts files, the progress dialog replaces it when
	 * there is more than one file, and the remind dialog (not cancelable) shows after a cancel
	 * until the worker's run() dismisses all three.
	 */
	private ProgressDialog mProgDialog = null;
	private ProgressDialog mWaitDialog = null;
	private ProgressDialog mProgDlgRemind = null;
	private DeleteThread mDeleteThread = null;
	private CopyOrCutThread mCopyCutThread = null;

	/**
	 * Shared clipboard singleton that supplies the copy, cut and delete sources; entries are
	 * removed when they are deleted, skipped or renamed.
	 */
	private FileClipBoard mfcpSelected = FileClipBoard.getInstance();
	MyEventHandler mEH = null;
	/**
	 * Records which button the latest dialog got: 1 confirm, 2 neutral, 3 cancel, and 0 is reset
	 * before a new dialog appears.
	 */
	private int flag = 0;

	/**
	 * Checkbox of the most recent conflict dialog. Its state is copied into mbCheckBoxIsChecked on
	 * replace or skip; while that is true, copy() reuses mReplace instead of asking again, and
	 * onSameFileExist/onSameDirExist keep mReplace rather than resetting it.
	 */
	private CheckBox mcheckbox = null;
	boolean mbCheckBoxIsChecked = false;
	
	/**
	 * Set by cutInThread before the worker starts and cleared at the end of CopyOrCutThread.run.
	 * While it is true, copy() refuses sources already in the destination, deletes each source
	 * file after copying it, and reports onCut instead of onCopy.
	 */
	boolean mCutType;
	/**
	 * Tells mwaitdisListener whether a dismissal of the wait dialog means cancel (stop the
	 * workers) or the handoff to the progress dialog. MSG_SHOW_PROGRESS sets it to false just
	 * before dismissing, and the listener sets it back to true.
	 */
	boolean mbDismissInWait = true;
	
	/**
	 * Base of both workers: a wake lock acquired in run(), and volatile stop/resume flags that the
	 * worker polls and the UI thread sets.
	 */
	private class WorkThread extends Thread {
		protected PowerManager.WakeLock mWakeLock;
		volatile boolean mStop = false;
		volatile boolean mResume = true;
		Context mContext = null;

		public WorkThread(Context context) {
			super();
			mContext = context;
			threadInt();
		}
		
		/**
		 * Only creates the lock; each run() acquires it. The flags keep the screen on at dim level
		 * while work runs, and ON_AFTER_RELEASE lets it stay lit briefly after release.
		 */
		private void threadInt() {
			PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);	
		}

		/**
		 * Releases the wake lock if it is still held when the thread object is finalized.
		 */
		@Override
		public void finalize() {
			Log.d(TAG, "******* Thread finalize ***********");
			if( mWakeLock!=null ) {
				if( mWakeLock.isHeld() ) {
					mWakeLock.release();
				}
			}
		}

		/**
		 * Setting mResume as well as mStop ends every wait loop in the workers, including the ones
		 * in run() that poll only mResume.
		 */
		public void toStop() {
			mResume = true;
			mStop = true;
		}

		public boolean isStop() {
			return mStop;
		}
	}
	
	/**
	 * Any dismissal of the progress dialog (its cancel button, the handler's error dialogs,
	 * onStop, or the worker's own dismiss at the end) stops whichever worker is still running.
	 */
	private DialogInterface.OnDismissListener mdisListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss( DialogInterface dialog ) {
			Log.i(TAG, "==> onDismiss");
			if (mCopyCutThread != null && !mCopyCutThread.isStop()) {
				mCopyCutThread.toStop();
			}
			if (mDeleteThread != null && !mDeleteThread.isStop()) {
				mDeleteThread.toStop();
			}
		}
	};
	
	/**
	 * Same as mdisListener, except that the dismissal done by MSG_SHOW_PROGRESS is ignored once,
	 * so that swapping dialogs does not stop the worker.
	 */
	private DialogInterface.OnDismissListener mwaitdisListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss( DialogInterface dialog ) {
			if( mbDismissInWait ) {
				Log.i(TAG, "==> onDismiss");
				if (mCopyCutThread != null && !mCopyCutThread.isStop()) {
					mCopyCutThread.toStop();
				}
				if (mDeleteThread != null && !mDeleteThread.isStop()) {
					mDeleteThread.toStop();
				}
			}
			else {
				mbDismissInWait = true;
			}
		}
	};

	/**
	 * Built on the looper of the thread that ran onCreate, so every dialog is created on the UI
	 * thread. Each case shows a dialog whose buttons set answer fields on mCopyCutThread and then
	 * call toResume or toStop, which frees the worker blocked in its wait loop.
	 */
	private class MyEventHandler extends Handler {
		public MyEventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Name conflict for a file when several sources were counted: replace, skip or abort,
			// with a checkbox to apply the answer to all later conflicts.
			if (msg.what == COPY_ONSAME_MSG) {
				Log.i(TAG, "==> on COPY_ONSAME_MSG");
				
				View dlgView =  LayoutInflater.from(FileMan.this).inflate(R.layout.dlg_content_conflict, null);
				mcheckbox = (CheckBox)dlgView.findViewById(R.id.dlg_conflict_cb);
				mcheckbox.setClickable(true);
				mcheckbox.setChecked(false);
				
				new CustomViewDialog.Builder(FileMan.this)
						.setCustomView(dlgView)
						.setConfirm(R.string.alert_dialog_on_samefile_yes)
						.setNeutral(R.string.alert_dialog_on_samefile_no)
						.setCancel(R.string.alert_dialog_on_samefile_abort)
						.setListener(new CustomViewDialog.OnClickListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								// mReplace is written before toResume because the worker reads it
								// as soon as its wait loop sees mResume.
								mCopyCutThread.mReplace = true;
								mCopyCutThread.toResume();
								flag = 1;
								mbCheckBoxIsChecked = mcheckbox.isChecked();
							}

							@Override
							public void onNeutral( BaseDialog dialog ) {
								mCopyCutThread.mReplace = false;
								mCopyCutThread.toResume();
								flag = 2;
								mbCheckBoxIsChecked = mcheckbox.isChecked();
								Log.i(TAG,"checkbox is " + mcheckbox.isChecked());
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								// Abort stops the worker. The copy() call that asked then sees
								// mStop and returns false without writing the file.
								mCopyCutThread.toStop();
								flag = 3;
							}
						}).show();
				
			}
			else if (msg.what == COPY_NOSPACE_MSG) {
				// The name of the destination storage comes from msManager. Either button stops
				// the worker, which ends onNoEnoughSpace's wait, and dismisses the progress
				// dialog.
				String spacemsg = String.format(getString(R.string.msg_nospace_fmt), msManager.getStorageNameByFile(mCopyCutThread.mDestDir));
				new MessageDialog.Builder(FileMan.this)
						.setMessage(spacemsg)
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								mProgDialog.dismiss();
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								mProgDialog.dismiss();
							}
						}).show();				
			} 
			else if( msg.what == MSG_COPY_EXCEPTION ) {
				// Shown for a non-IO exception out of copy(). toStop sets mResume, which releases
				// the loop in run() that waits only on that flag, and run() then breaks out of its
				// source loop.
				new MessageDialog.Builder(FileMan.this)
						.setMessage(R.string.dlg_msg_paste_failed)
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								mProgDialog.dismiss();
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								mProgDialog.dismiss();
							}
						}).show();
			}
			else if( msg.what == DEST_INVALID ) {
				// msg.obj is the destination folder name. The message is sent by onDestInvalid
				// during copy(), and also by run() without waiting when the destination is already
				// missing at start.
				new MessageDialog.Builder(FileMan.this)
						.setMessage(msg.obj.toString()
								+ "\n"
								+ getResources().getString(R.string.dest_nonexistent))
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								mProgDialog.dismiss();
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								mProgDialog.dismiss();
							}
						}).show();
			}
			else if (msg.what == SRC_INVALID) {
				// A missing source: Skip, Skip all or Cancel. Each button sets exactly one of
				// mbSkip, mbSkipAll and mbCancel before resuming, and run() acts on that flag
				// after its wait loop.
				flag = 0;
				new MessageDialog.Builder(FileMan.this)
						.setMessage(msg.obj.toString()
								+ "\n"
								+ getResources().getString(R.string.src_nonexistent))
						.setConfirm(R.string.src_nonexistent_skip)
						.setNeutral(R.string.src_nonexistent_skip_all)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.mbSkip = true;
								mCopyCutThread.mbSkipAll = false;
								mCopyCutThread.mbCancel = false;
								mCopyCutThread.toResume();
								flag = 1;
							}

							@Override
							public void onNeutral( BaseDialog dialog ) {
								mCopyCutThread.mbSkip = false;
								mCopyCutThread.mbSkipAll = true;
								mCopyCutThread.mbCancel = false;
								mCopyCutThread.toResume();
								flag = 2;
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.mbSkip = false;
								mCopyCutThread.mbSkipAll = false;
								mCopyCutThread.mbCancel = true;
								mCopyCutThread.toResume();
								flag = 3;
							}
						}).show();
			}
			else if (msg.what == COPY_ONSAMEDIR_MSG) {
				// Folder-name conflict with several sources. The title shows cut for request 2,
				// copy for request 1, and the remind text for any other code.
				flag = 0;
				
				View dlgView =  LayoutInflater.from(FileMan.this).inflate(R.layout.dlg_content_conflict, null);
				mcheckbox = (CheckBox)dlgView.findViewById(R.id.dlg_conflict_cb);
				mcheckbox.setClickable(true);
				mcheckbox.setChecked(false);
				
				new CustomViewDialog.Builder(FileMan.this)
						.setTitle(requestCode==2?R.string.menu_cut:requestCode==1?R.string.menu_copy:R.string.remind)
						.setView(dlgView)
						.setConfirm(R.string.alert_dialog_on_samefile_yes)
						.setNeutral(R.string.alert_dialog_on_samefile_no)
						.setCancel(R.string.alert_dialog_on_samefile_abort)
						.setListener(new CustomViewDialog.OnClickListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.mReplace = true;
								mCopyCutThread.toResume();
								flag = 1;
								mbCheckBoxIsChecked = mcheckbox.isChecked();
								Log.i(TAG,"checkbox is " + mcheckbox.isChecked() + mcheckbox.isSelected());
							}

							@Override
							public void onNeutral( BaseDialog dialog ) {
								mCopyCutThread.mReplace = false;
								mCopyCutThread.toResume();
								flag = 2;
								mbCheckBoxIsChecked = mcheckbox.isChecked();
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								flag = 3;
							}
						}).show();
			} 
			else if (msg.what == COPY_ONSAMEDIR_MSG_ONLY_ONE) {
				// With a single counted source, the dialog offers only replace or abort and has no
				// checkbox, so mbCheckBoxIsChecked keeps its previous value.
				flag = 0;
				String info = msg.obj.toString() + "\n"
						+ getResources().getString(R.string.dir_exist);
				new MessageDialog.Builder(FileMan.this)
						.setMessage(info)
						.setConfirm(R.string.alert_dialog_on_samefile_yes)
						.setCancel(R.string.alert_dialog_on_samefile_abort)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.mReplace = true;
								mCopyCutThread.toResume();
								flag = 1;
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								flag = 3;
							}
						}).show();

			} 
			else if (msg.what == COPY_ONSAMEFILE_MSG_ONLY_ONE) {
				flag = 0;

				String info = msg.obj.toString() + "\n"
						+ getResources().getString(R.string.samefileexist);

				new MessageDialog.Builder(FileMan.this)
						.setMessage(info)
						.setConfirm(R.string.alert_dialog_on_samefile_yes)
						.setCancel(R.string.alert_dialog_on_samefile_abort)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								mCopyCutThread.mReplace = true;
								mCopyCutThread.toResume();
								flag = 1;
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								mCopyCutThread.toStop();
								flag = 3;
							}
						}).show();
			}
			else if( msg.what == MSG_SHOW_PROGRESS ) {
				// Clearing mbDismissInWait first keeps mwaitdisListener from stopping the worker.
				// arg1 is the total file count: for 5 files the bar's max is 5, and each copied or
				// deleted file adds 1.
				Log.i(TAG, "show progress dialog");
				mbDismissInWait = false;
				mWaitDialog.dismiss();
				mProgDialog.setMax(msg.arg1);// 设置进度条的总长度
				mProgDialog.show();
			}
			else if( msg.what == MSG_PASTE_TO_SYS_DIR ) {
				// Only a toast; no worker waits on this message.
				Log.i(TAG, "show toast to user");
				Toast.makeText(FileMan.this, R.string.dlg_msg_paste_to_sys_dir, Toast.LENGTH_SHORT).show();				
			}
			else if( msg.what == MSG_TOO_LARGE_FILE ) {
				// msg.obj is the file name, formatted into the message. The null check is there
				// because the cancel buttons of the wait and progress dialogs set mCopyCutThread
				// to null.
				String msgInfo = String.format(getResources().getString(R.string.dlg_msg_too_large_file_fmt), (String)msg.obj);
				new MessageDialog.Builder(FileMan.this)
						.setMessage(msgInfo)
						.setListener(new MessageDialog.OnListener() {
							@Override
							public void onConfirm( BaseDialog dialog ) {
								if( mCopyCutThread != null ) {
									mCopyCutThread.toStop();
								}
								mProgDialog.dismiss();
							}

							@Override
							public void onCancel( BaseDialog dialog ) {
								if( mCopyCutThread != null ) {
									mCopyCutThread.toStop();
								}
								mProgDialog.dismiss();
							}
						}).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// msManager, the dialogs and mEH must exist before doAction, because the workers it starts
		// use all of them from their first step.
		super.onCreate(savedInstanceState);
		Log.i(TAG, "==> onCreate");

		msManager = StorageManager.me(this);

		mProgDialog = new ProgressDialog(this);
		mProgDialog.setOnDismissListener(mdisListener);
		
		mWaitDialog = new ProgressDialog(this);
		mWaitDialog.setOnDismissListener(mwaitdisListener);
		
		mProgDlgRemind = new ProgressDialog(this);
		mProgDlgRemind.setMessage(getString(R.string.dlg_msg_wait_cancel));
		mProgDlgRemind.setCancelable(false);
		
		intent = getIntent();
		bundle = intent.getExtras();
		requestCode = bundle.getInt("request_code");
		
		mEH = new MyEventHandler(Looper.myLooper());
		
		// The orientation is stored so that onConfigurationChanged can tell a rotation apart from
		// other configuration changes.
		miOriet = getResources().getConfiguration().orientation;

		doAction();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG,"==> onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "==> onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "==> onStop");
		Log.i(TAG, "stop all");
		if( mProgDialog != null && mProgDialog.isShowing() ) {
			mProgDialog.dismiss();
		}
		if( mWaitDialog != null && mWaitDialog.isShowing() ) {
			mWaitDialog.dismiss();
		}
		if( mProgDlgRemind != null && mProgDlgRemind.isShowing() ) {
			mProgDlgRemind.dismiss();
		}
		if( mCopyCutThread != null ) {
			mCopyCutThread.toStop();
		}
		if( mDeleteThread != null ) {
			mDeleteThread.toStop();
		}
		super.onStop();
	}
	
	/**
	 * The orientation last seen; it is compared in onConfigurationChanged.
	 */
	private int miOriet = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG,"==> onConfigurationChanged");
		int cur = getResources().getConfiguration().orientation;
		if( cur != miOriet ) {
			miOriet = cur;
			if( mCopyCutThread != null ) {
				mCopyCutThread.pauseNow();
			}
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The first switch gathers sources and destination, and the second switch starts the operation
	 * once storage is available. A copy request falls through to the cut case when the clipboard
	 * lacks valid data; since both use the same test, the list stays empty and copyInThread then
	 * returns a canceled result.
	 */
	private void doAction() {
		Log.i(TAG, "==> doAction");
		List<File> listFileSelected = new ArrayList<File>();
		String strDest = null;
		switch (requestCode) {
		case 1:// copy file request
			// Clipboard operations 1 and 2 are both accepted for copy and for cut requests.
			if (mfcpSelected.hasValidData()
					&& (mfcpSelected.getOperation() == 2 || mfcpSelected
							.getOperation() == 1)) {
				strDest = bundle.getString("destination");
				listFileSelected.addAll(mfcpSelected.getItemsInList());
				break;
			}
		case 2:// cut file request
			if (mfcpSelected.hasValidData()
					&& (mfcpSelected.getOperation() == 2 || mfcpSelected
							.getOperation() == 1)) {
				strDest = bundle.getString("destination");
				listFileSelected.addAll(mfcpSelected.getItemsInList());
			}
			break;
		case 3:// delete file request
			// srcfrom 13 deletes the single "path" extra, added only if it exists; srcfrom 14
			// takes the clipboard items when its operation is 3. Any other value leaves the list
			// empty, and deleteInThread then cancels.
			int iSrcFrom = bundle.getInt("srcfrom");
			if (13 == iSrcFrom) {
				File fileDel = new File(bundle.getString("path"));
				if (fileDel.exists()) {
					listFileSelected.add(fileDel);
				}
			} else if (14 == iSrcFrom) {
				if (mfcpSelected.hasValidData()
						&& mfcpSelected.getOperation() == 3) {
					listFileSelected.addAll(mfcpSelected.getItemsInList());
					Log.i(TAG, "the item number in clip is "
							+ String.valueOf(listFileSelected.size()));
				}
			}
			break;

		// For cases 8, 4 and 9, strDest serves only the storage test below; the actions rebuild
		// their paths from the extras.
		case 8:
			if( bundle.getString("parent path")!=null && bundle.getString("file name")!=null ) {
				strDest = bundle.getString("parent path") + "/" + bundle.getString("file name");
			}
			break;
		case 4:
			if( bundle.getString("parent path")!=null && bundle.getString("oldName")!=null ) {
				strDest = bundle.getString("parent path") + "/" + bundle.getString("oldName");
			}
			break;
		case 9:
			if( bundle.getString("parent path")!=null ) {
				strDest = bundle.getString("parent path");
			}
			break;
		default:
			// Sources come from the "source_files" list and the destination is the first file's
			// path. The second switch does nothing for such codes, so the activity stays open.
			if( bundle.getSerializable("source_files")!=null ) {
				listFileSelected.addAll((List<File>) bundle.getSerializable("source_files"));
				strDest = listFileSelected.get(0).getAbsolutePath();
			}
			break;
		}
		String state = Environment.getExternalStorageState();
		// Work goes ahead if the destination lies under "/mnt/sdcard" or external storage is
		// mounted (read-only counts). Otherwise a dialog shows, and its confirm button closes the
		// activity.
		if ((strDest != null && strDest.startsWith("/mnt/sdcard"))||state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
		{
			switch (requestCode) {
			case 1:// copy file request
				copyInThread(listFileSelected, new File(strDest));
				break;
			case 2:// cut file request
				// Uses the "destination" extra directly; it is the same value that strDest was
				// given for a cut.
				cutInThread(listFileSelected, new File(bundle.getString("destination")));
				break;
			case 3:// delete file request
				Log.i(TAG, "item number is "
						+ String.valueOf(listFileSelected.size()));
				
				deleteInThread(listFileSelected);
				break;
			case 4:// rename file request
				// rename returns null both when the names are equal and when renameTo fails, and
				// either case gives a canceled result.
				File outfile_path = rename(bundle.getString("parent path"), bundle.getString("oldName"),
						bundle.getString("newName"));

				if (outfile_path != null)
					ok2BrowserAfterRename(outfile_path);
				else
					wrong2browser();
				break;
			case 8:// new an empty folder request
				// A null file name cancels. Otherwise the folder path is parent + "/" + name.
				if( bundle.getString("file name") == null ) {
					wrong2browser();
					break;
				}
				else {
					strDest = bundle.getString("parent path")
							+ "/" + bundle.getString("file name");
	 				if (createDir(strDest))
						ok2BrowserAfterCreate( strDest );
					else
						wrong2browser();
					break;
				}
			case 9: // create office document
				try {
					// The "type" extra picks the template in createOffice, and an IOException
					// while writing it gives a canceled result.
					int type = bundle.getInt("type");
					strDest = bundle.getString("parent path")
							+ "/" + bundle.getString("file name");
					
					if( createOffice( new File(strDest), type ) )
						ok2BrowserAfterCreate( strDest );
					else
						wrong2browser();
				} catch (IOException e) {
					e.printStackTrace();
					wrong2browser();
				}
				break;
			default:
				break;
			}
		} 
		else {
			new MessageDialog.Builder(this)
					.setMessage(R.string.sdunavailable)
					.setConfirm(R.string.alert_dialog_ok)
					.setListener(new MessageDialog.OnListener() {
						@Override
						public void onConfirm( BaseDialog dialog ) {
							finish();
						}
					}).show();
		}
		Log.i(TAG, "leave doAction");
	}

	/**
	 * Counts non-directory entries recursively; an empty folder counts 0. For example, a folder
	 * holding two files and an empty subfolder gives 2, and a plain file gives 1.
	 */
	public static int getFileCount(File file) {
		int count = 0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					count += getFileCount(files[i]);
				}
			} 
			else {
				count += 0;
			}
			return count;
		} 
		else {
			return 1;
		}
	}

	/**
	 * Sum of the per-entry counts; an empty list gives 0.
	 */
	public static int getFileCount(List<File> listFiles) {
		int count = 0;
		for (int i = 0; i < listFiles.size(); i++) {
			count += getFileCount(listFiles.get(i));
		}
		return count;
	}

	/**
	 * An empty list cancels at once. The wait dialog cannot be dismissed by back or outside taps,
	 * only by its cancel button, which stops the worker, clears the reference and shows the remind
	 * dialog until run() ends, or finishes directly when no worker exists. The progress dialog is
	 * only set up here; MSG_SHOW_PROGRESS shows it.
	 */
	public void copyInThread(List<File> listSrcFile,
			File fileDesDir) {
		Log.i(TAG, "==> copyInThread");
		if (listSrcFile.isEmpty()) {
			wrong2browser();
			return;
		}

		mbDismissInWait = true;
		mWaitDialog.setTitle(R.string.copy_progress);
		mWaitDialog.setMessage(getString(R.string.waiting));
		mWaitDialog.setCancelable(false);
		mWaitDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						mbDismissInWait = true;
						if( mCopyCutThread != null ) {
							mCopyCutThread.toStop();
							mCopyCutThread = null;
							if( mProgDlgRemind != null ) {
								mProgDlgRemind.show();
							}
						}
						else {
							finish();
						}
					}
				});
		mWaitDialog.show();
		
		mProgDialog.setTitle(R.string.copy_progress);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgDialog.setMax(0);
		mProgDialog.setCancelable(true);
		mProgDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( mCopyCutThread != null ) {
							mCopyCutThread.toStop();
							mCopyCutThread = null;
							if( mProgDlgRemind != null ) {
								mProgDlgRemind.show();
							}
						}
						else {
							finish();
						}
					}
				});

		// The destination and sources must be set before start() because run() reads them first.
		// mCutType is left as it is, which is false unless a cut is running.
		mCopyCutThread = new CopyOrCutThread(this);
		mCopyCutThread.mDestDir = fileDesDir;
		mCopyCutThread.mSrcFileList = listSrcFile;
		mCopyCutThread.start();
	}

	/**
	 * Same dialog setup as copyInThread, with one extra test: the destination must be an existing
	 * directory, or the result is canceled.
	 */
	private void cutInThread(List<File> listSrcFile,
			File fileDesDir) {
		Log.i(TAG, "==> cutInThread");
		if (listSrcFile.isEmpty()) {
			wrong2browser();
			return;
		}

		if (!fileDesDir.isDirectory() || !fileDesDir.exists()) {
			wrong2browser();
			return;
		}

		String pathForListen = fileDesDir.getAbsolutePath();
		if (!pathForListen.endsWith("/")) {
			pathForListen = pathForListen + "/";
		}

		mbDismissInWait = true;
		mWaitDialog.setTitle(R.string.cut_progress);
		mWaitDialog.setMessage(getString(R.string.waiting));
		mWaitDialog.setCancelable(false);
		mWaitDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						mbDismissInWait = true;
						if( mCopyCutThread != null ) {
							mCopyCutThread.toStop();
							mCopyCutThread = null;
							if( mProgDlgRemind != null ) {
								mProgDlgRemind.show();
							}
						}
						else {
							finish();
						}
					}
				});
		mWaitDialog.show();
		
		mProgDialog.setTitle(R.string.cut_progress);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgDialog.setCancelable(true);
		mProgDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( mCopyCutThread != null ) {
							mCopyCutThread.toStop();
							mCopyCutThread = null;
							if( mProgDlgRemind != null ) {
								mProgDlgRemind.show();
							}
						}
						else {
							finish();
						}
					}
				});
		mCopyCutThread = new CopyOrCutThread(this);
		mCopyCutThread.mDestDir = fileDesDir;
		mCopyCutThread.mSrcFileList = listSrcFile;
		// mCutType must be true before start(), since copy() reads it for every file; the three
		// skip flags are cleared so that no answer carries over.
		mCutType = true;


		mCopyCutThread.mbCancel = false;
		mCopyCutThread.mbSkip = false;
		mCopyCutThread.mbSkipAll = false;
		mCopyCutThread.start();
	}

	/**
	 * A null or empty list cancels. Otherwise the same wait-then-progress dialog scheme is used,
	 * with mDeleteThread as the worker the cancel buttons stop.
	 */
	public void deleteInThread(List<File> listFiles) {
		Log.i(TAG, "==> deleteInThread");
		if (listFiles == null || listFiles.size() == 0) {
			wrong2browser();
			return;
		}

		mbDismissInWait =true;
		mWaitDialog.setTitle(R.string.delete_file);
		mWaitDialog.setMessage(getString(R.string.waiting_deleting));
		mWaitDialog.setCancelable(false);
		mWaitDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						mbDismissInWait = true;
						if( mDeleteThread != null ) {
							mDeleteThread.toStop();
							mDeleteThread = null;
							if( mProgDlgRemind != null ) {
								mProgDlgRemind.show();
							}
						}
						else {
							finish();
						}
					}
				});
		mWaitDialog.show();
		
		mProgDialog.setTitle(R.string.delete_progress);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgDialog.setCancelable(true);
		mProgDialog.setButton(getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( mDeleteThread != null ) {
							mDeleteThread.toStop();
							mDeleteThread = null;
							if( mProgDlgRemind != null ) {
								mProgDlgRemind.show();
							}
						}
						else {
							finish();
						}
					}
				});

		mDeleteThread = new DeleteThread(this);
		mDeleteThread.mSrcFileList = listFiles;
		mDeleteThread.start();
	}

	/**
	 * Returns true only when the name was free and createNewFile succeeded. A destination that is
	 * not a directory shows a toast and returns false, and an IOException also ends in false.
	 */
	public boolean createFile(File destinationDir, String fileName) {
		if (!destinationDir.isDirectory()) {
			Toast.makeText(this, R.string.notadirectory, Toast.LENGTH_SHORT).show();
			return false;
		}

		File newFile = new File(destinationDir + "/" + fileName);

		if (!newFile.exists()) {
			try {
				if (newFile.createNewFile()) {
					return true;
				} else {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Set in onCreate; used for free-space checks and for the storage names shown in messages.
	 */
	private StorageManager msManager = null;
	/**
	 * Space is checked with 0 bytes required. An existing folder returns false without a toast.
	 * Otherwise the result is whether the path exists after mkdir, and a toast reports whether
	 * mkdir succeeded.
	 */
	public boolean createDir(String dirPath) {
		Log.i(TAG, "==> createDir");
		File newDir = new File(dirPath);
		
		if( !msManager.hasEnoughSpace(newDir, 0) ) {
			Toast.makeText(this, String.format(getString(R.string.msg_nospace_fmt), msManager.getStorageNameByFile(newDir)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (newDir.exists() && newDir.isDirectory() ) {
			Log.e(TAG, "the new folder is existent");
			return false;
		}

		if (newDir.mkdir()) {
			Toast.makeText(this, R.string.tst_newfolder_msg_ok,
					3).show();
		} else {
			Toast.makeText(this, R.string.tst_newfolder_msg_fail,
					3).show();
		}

		return newDir.exists();
	}

	/**
	 * Types 1, 2 and 3 copy a template from the raw resources into targetFile, types 4 and 5
	 * create an empty file, and any other type creates nothing. Only a lack of space returns
	 * false; every other path returns true, and IO errors propagate to doAction.
	 */
	public boolean createOffice(File targetFile, int type) throws IOException {
		InputStream is;
		if( !msManager.hasEnoughSpace(targetFile, 0) ) {
			Toast.makeText(this, String.format(getString(R.string.msg_nospace_fmt), msManager.getStorageNameByFile(targetFile)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		switch (type) {
		case 1:
		{
			File file = new File(targetFile.getAbsolutePath());
			is = getResources().openRawResource(R.raw.tempword);
			BufferedInputStream bt = new BufferedInputStream(is);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// The buffer is sized from the resource stream's available() count, and the loop keeps
			// reading until read returns 0 or -1.
			byte[] b = new byte[is.available()];

			Log.d(TAG, "********file len : " + is.available());

			int len;
			while ((len = bt.read(b)) > 0) {
				bos.write(b, 0, len);
			}
			bos.flush();
			bt.close();
			bos.close();
			Toast.makeText(this, R.string.tst_newfile_msg_ok, Toast.LENGTH_SHORT)
					.show();

			// Only the type-1 template is reported to the listener through onNew.
			FMBaseActivityHelper.FileManListener projListener = FMBaseActivityHelper
					.me().getFileManListener();
			if (projListener != null) {
				projListener.onNew(file);
			}
			break;
		}
		case 4:
		case 5:
			File emptyFile = new File(targetFile.getAbsolutePath());
			if (emptyFile.createNewFile()) {
				Toast.makeText(this, R.string.tst_newfile_msg_ok,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.tst_newfile_msg_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 2: {
			File file = new File(targetFile.getAbsolutePath());
			is = getResources().openRawResource(R.raw.tempexcel);
			BufferedInputStream bt = new BufferedInputStream(is);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			byte[] b = new byte[is.available()];

			Log.d(TAG, "********file len : " + is.available());

			int len;
			while ((len = bt.read(b)) > 0) {
				bos.write(b, 0, len);
			}
			bos.flush();
			bt.close();
			bos.close();
			Toast.makeText(this, R.string.tst_newfile_msg_ok, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		case 3: {
			File file = new File(targetFile.getAbsolutePath());
			is = getResources().openRawResource(R.raw.temppowerpoint);
			BufferedInputStream bt = new BufferedInputStream(is);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			byte[] b = new byte[is.available()];

			Log.d(TAG, "********file len : " + is.available());

			int len;
			while ((len = bt.read(b)) > 0) {
				bos.write(b, 0, len);
			}
			bos.flush();
			bt.close();
			bos.close();
			Toast.makeText(this, R.string.tst_newfile_msg_ok, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		default:
			break;

		}

		return true;
	}

	/**
	 * The old path is removed from the clipboard before the rename and added back if renameTo
	 * fails, so after a success the clipboard does not hold the old path. Returns the new File on
	 * success, or null when the names are equal or the rename fails.
	 */
	public File rename(String parent, String oldName, String newName) {
		Log.i(TAG, "==> rename");
		File fileNew = null;

		// rename the file name
		if (!oldName.equals(newName)) {
			File fileOld = new File(parent + "/" + oldName);
			fileNew = new File(parent + "/" + newName);

			mfcpSelected.removeFile(fileOld);

			if (fileOld.renameTo(fileNew)) {
				if (fileOld.exists())
					Log.i(TAG, "the old file existed");
				Toast.makeText(this, R.string.tst_rename_change_ok,
						3).show();

				FMBaseActivityHelper.FileManListener projListener = FMBaseActivityHelper
						.me().getFileManListener();
				if (projListener != null) {
					projListener.onRename(fileOld, fileNew);
				}
			} else {
				// file can exist or not
				mfcpSelected.addFile(fileOld);

				Toast.makeText(this, R.string.rename_file_fail,
						3).show();
				fileNew = null;
			}
		}
		Log.i(TAG, "leave rename");
		return fileNew;
	}

	/**
	 * Codes 1, 2 and 3 return OK with the original extras and code 4 returns OK with the intent
	 * alone; other codes finish without setting a result. The workers call this at the end of
	 * run() whether or not they were stopped.
	 */
	private void ok2browser() {
		Log.i(TAG, "==> ok2browser");
		if (requestCode == 2) {
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		if (requestCode == 1) {
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		if (requestCode == 3) {
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		if (requestCode == 4) {
			setResult(RESULT_OK, intent);
		}
		finish();
		Log.i(TAG, "leave ok2browser");
	}

	/**
	 * The result carries the renamed file's absolute path under "NEW_FILE".
	 */
	private void ok2BrowserAfterRename(File file) {
		Log.i(TAG, "==> ok2BrowserAfterRename");
		if (intent != null) {
			intent.putExtra("NEW_FILE", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * The result carries the created path under "NEW_FILE".
	 */
	private void ok2BrowserAfterCreate(String absPath) {
		if (intent != null) {
			intent.putExtra("NEW_FILE", absPath);
			setResult(RESULT_OK, intent);
		}
		finish();
		Log.i(TAG, "leave ok2BrowserAfterCreate");
	}

	private void wrong2browser() {
		Log.i(TAG, "==> wrong2browser");
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	/**
	 * Deletes the given sources recursively; each deleted file is reported to the listener and
	 * advances the progress bar.
	 */
	private class DeleteThread extends WorkThread {
		List<File> mSrcFileList;

		public DeleteThread(Context context) {
			super(context);
			mSrcFileList = null;
		}

		/**
		 * Children are deleted before their directory. The loop stops at a stop request or at the
		 * first child that no longer exists. The directory itself is then deleted unless a stop
		 * has already removed it, and a directory that cannot be listed is left untouched.
		 */
		protected void delete(File file) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();

				if (files == null) {
					Log.e(TAG, "list files of the dir failed in delete()");
					return;
				}

				if (files.length == 0) {
					if (!mStop) {
						file.delete();
					}
				} else if (files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if( mStop || !files[i].exists() ) {
							Log.i(TAG, "stop when deleting");
							break;
						}
						delete(files[i]);
					}
					if( mStop && !file.exists() ) {
						return;
					}
					file.delete();
				}
			} 
			else {
				// A file is deleted when no stop is pending or it still exists, and only then are
				// the listener and the progress bar advanced.
				if( file!=null && (!mStop || file.exists()) ) {
					file.delete();
					FMBaseActivityHelper.FileManListener projListener = FMBaseActivityHelper.me().getFileManListener();
					if (projListener != null) {
						projListener.onDel(file);
					}

					if (mProgDialog != null) {
						mProgDialog.incrementProgressBy(1);
					}
				}
			}
		}
		
		/**
		 * A null or non-directory entry counts 1, and an empty or unlistable directory counts 0.
		 * On a stop the partial count is returned, and run() then skips deleting.
		 */
		public int getFileCount( File file ) {
			if (file == null || !file.isDirectory()) {
				return 1;
			}
			
			int count = 0;
			File files[] = file.listFiles();
			if (files==null || files.length<=0) {
				return 0;
			}
			
			for (int i = 0; i < files.length; i++) {
				if( mStop ) {
					Log.i(TAG, "stop count");
					return count;
				}
				count += getFileCount(files[i]);
			}
			return count;
		}
		
		public int getFileCount(List<File> listFiles) {
			int count = 0;
			for (int i = 0; i < listFiles.size(); i++) {
				if( mStop ) {
					Log.i(TAG, "stop count");
					return count;
				}
				count += getFileCount(listFiles.get(i));
			}
			return count;
		}
		
		/**
		 * Posted through mEH because the progress dialog belongs to the UI thread.
		 */
		private void onShowProgress( int count ) {
			Message msg = mEH.obtainMessage(MSG_SHOW_PROGRESS, count, 0, null);
			mEH.sendMessage(msg);
		}
		
		@Override
		public void run() {
			Log.i(TAG, "==> enter delete thread");
			mWakeLock.acquire();
			int fcnt = getFileCount(mSrcFileList);
			
			if( !mStop ) {
				if( 1 < fcnt ) {
					onShowProgress(fcnt);
				}
				// A top-level entry that no longer exists is passed over, and the later entries are
				// still deleted.
				for( File tfile : mSrcFileList ) {
					if( !tfile.exists() ) {
						continue;
					}
					delete(tfile);
					if( !tfile.exists() ) {
						mfcpSelected.removeFile(tfile);
					}
					if( mStop ) {
						break;
					}
				}
			}
			else {
				Log.i(TAG, "stop in get count");
			}
			mProgDialog.dismiss();
			mWaitDialog.dismiss();
			mProgDlgRemind.dismiss();
			ok2browser();
			mWakeLock.release();
			Log.i(TAG, "==> leave delete thread");
		}
	}

	/**
	 * Copies or moves each source into mDestDir. When it meets a conflict or error, it posts a
	 * dialog and blocks in a polling loop until the user's answer is written into its fields.
	 */
	public class CopyOrCutThread extends WorkThread {
		File mDestDir;
		List<File> mSrcFileList;

		/**
		 * The answer to the last conflict: true replaces, false skips. It starts as true, and
		 * onSameFileExist/onSameDirExist reset it to true after each prompt unless "apply to all"
		 * is checked.
		 */
		boolean mReplace = true;
		boolean mbSkipAll = false;
		boolean mbSkip = false;
		boolean mbCancel = false;
		/**
		 * mbOnlyOneSrc is set when exactly one file was counted and is cleared by the first
		 * conflict prompt. mbPauseNow is set by pauseNow and consumed by pauseIfNeed. When
		 * mbPasteToSys is true at the end of run(), a toast is shown.
		 */
		boolean mbOnlyOneSrc = false;
		boolean mbPauseNow = false;
		boolean mbPasteToSys = false;

		public CopyOrCutThread(Context context) {
			super(context);
			mDestDir = null;
			mSrcFileList = null;
		}
		
		/**
		 * Called on the UI thread; the worker honours it at its next pauseIfNeed check.
		 */
		public void pauseNow() {
			if( !mbPauseNow ) {
				Log.i(TAG,"try to pause now");
				mbPauseNow = true;
			}
		}
		
		/**
		 * join on the current thread cannot finish early, so this waits the full 200 ms and then
		 * clears the request.
		 */
		private void pauseIfNeed() {
			if( mbPauseNow ) {
				Log.i(TAG,"pause the thread for a while");
				try {
					join(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mbPauseNow = false;
			}
		}

		public void toResume() {
			mResume = true;
		}

		/**
		 * Both flags are cleared so that the loop waits for an answer to this dialog. join(100) on
		 * itself acts as a 100 ms sleep between checks, until a button calls toResume or toStop.
		 */
		public boolean onSameFileExist( String strSameFile ) {
			mResume = false;
			mStop = false;
			Message m;
			if( !mbOnlyOneSrc )
				m = mEH.obtainMessage(COPY_ONSAME_MSG, 0, 0, strSameFile);
			else {
				m = mEH.obtainMessage(COPY_ONSAMEFILE_MSG_ONLY_ONE, 0, 0, strSameFile);
				mbOnlyOneSrc = false;
			}
			mEH.sendMessage(m);
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Hands back this answer. Unless it is to apply to all, mReplace is reset to true, so a
			// later prompt starts from "replace" unless the user picks otherwise.
			boolean replace = mReplace;
			if (!mbCheckBoxIsChecked)
				mReplace = true;
			return replace;
		}

		/**
		 * Both buttons of the no-space dialog call toStop, so this returns with mStop set and
		 * copy() then returns false.
		 */
		public void onNoEnoughSpace() {
			mResume = false;
			mStop = false;
			Message m = mEH.obtainMessage(COPY_NOSPACE_MSG, 0, 0, "");
			mEH.sendMessage(m);
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Posts the destination folder's name and waits until the dialog stops the worker.
		 */
		public void onDestInvalid() {
			mResume = false;
			mStop = false;
			Message m = mEH.obtainMessage(DEST_INVALID, 0, 0, mDestDir.getName());
			mEH.sendMessage(m);

			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Posts the file name and waits. Both buttons stop the worker, so the copy ends after this
		 * file.
		 */
		public void onTooLargeFile( File f ) {
			mResume = false;
			mStop = false;
			Message m = mEH.obtainMessage(MSG_TOO_LARGE_FILE, 0, 0, f.getName());
			mEH.sendMessage(m);
			
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private void onShowProgress( int count ) {
			Log.i(TAG,"on show progress");
			Message msg = mEH.obtainMessage(MSG_SHOW_PROGRESS, count, 0, null);
			mEH.sendMessage(msg);
		}
		
		/**
		 * Same waiting scheme as onSameFileExist, but for a folder that already exists in the
		 * destination.
		 */
		public boolean onSameDirExist(String strSameDir) {
			mResume = false;
			mStop = false;
			Message m;
			if (!mbOnlyOneSrc) {
				m = mEH.obtainMessage(COPY_ONSAMEDIR_MSG, 0, 0, strSameDir);
			} else {
				m = mEH.obtainMessage(COPY_ONSAMEDIR_MSG_ONLY_ONE, 0, 0,
						strSameDir);
				mbOnlyOneSrc = false;
			}
			mEH.sendMessage(m);
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			boolean replace = mReplace;
			if (!mbCheckBoxIsChecked)
				mReplace = true;
			return replace;
		}
		
		/**
		 * Posts a toast with no wait.
		 */
		private void onPasteToSysDir() {
			Message m = mEH.obtainMessage(MSG_PASTE_TO_SYS_DIR, 0, 0, null);
			mEH.sendMessage(m);
		}

		/**
		 * Returns true when a file was copied or a folder was walked (also when a stop cuts the
		 * walk short), and false when the destination is missing, space is short, the copy would
		 * be into the source's own subtree or into its current parent during a cut, a replace is
		 * declined, or the copy fails. run() deletes cut sources only on true.
		 */
		private boolean copy(File fileSrc, File fileDesDir) throws Exception {
			if (!fileDesDir.exists()) {
				if (null != mCopyCutThread && !mStop) {
					Log.i(TAG, "dest is invalid in copy");
					mCopyCutThread.onDestInvalid();
				}

				return false;
			}
			
			if( !msManager.hasEnoughSpace(fileDesDir, fileSrc.length()) ) {
				if (null != mCopyCutThread && !mStop) {
					Log.i(TAG, "no enough space in dest storage in copy");
					mCopyCutThread.onNoEnoughSpace();
				}

				return false;
			}
			
			// Refuses to copy a folder into its own subtree. For example, source /a/b with
			// destination /a/b/x/b: the names match, the destination path contains /a/b and is
			// longer, so the result is false.
			if( fileSrc.getName().equals(fileDesDir.getName())
				&& fileDesDir.getAbsolutePath().contains(fileSrc.getAbsolutePath()) 
				&& fileDesDir.getAbsolutePath().length()>fileSrc.getAbsolutePath().length() ) {
				return false;
			}
			
			// Cutting into the folder the source is already in changes nothing, and returning
			// false keeps run() from deleting the source.
			if( fileSrc.getParentFile().equals(fileDesDir) && mCutType ) {
				return false;
			}

			if (fileSrc.isDirectory()) {
				File file = new File(fileDesDir.getAbsolutePath() + "/"
						+ fileSrc.getName());
				if (!file.exists()) {
					file.mkdir();
				} 				
				else {
					if( file.exists() ) {
						if( mCopyCutThread != null ) {
							// Copying a folder into its own parent gives a sibling named with the
							// copy label in parentheses; if that exists, 1, 2 and so on are
							// appended inside the parentheses until the name is free.
							if( file.equals(fileSrc) ) {
								Log.i(TAG,"copy dir in its parent dir");
								String appendName = file.getAbsolutePath() + "(" + getResources().getString(R.string.copy) + ")";
								File newDir = new File(appendName);
								int i = 1;
								while( newDir.exists() ) {
									String strI = file.getAbsolutePath() + "(" + getResources().getString(R.string.copy) + String.valueOf(i) + ")";
									newDir = new File(strI);
									i++;
								}
								newDir.mkdir();
								file = newDir;
							}
							else {
								if (mbCheckBoxIsChecked) {
									Log.i(TAG,"is for all for dir");
									if (!mReplace) {
										return false;
									}
								} else {
									if (!mCopyCutThread.onSameDirExist(file.getName())) {
										Log.i(TAG,"return false for onSameDirExist");
										return false;
									}
								}
							}
						}
					}
				}

				// The return values of the recursive calls are ignored. A stop returns true, and a
				// failed child only stays behind in the source.
				String files[];
				files = fileSrc.list();
				for (int i = 0; i < files.length; i++) {
					pauseIfNeed();
					if( mStop ) {
						return true;
					}
					File newSrcFile = new File(fileSrc, files[i]);
					copy(newSrcFile, file);
				}
			} 
			else // file is not a directory
			{
				pauseIfNeed();
				if( mStop ) {
					return false;
				}
				File desFile = null;
				String strDestFileName = fileDesDir.getAbsolutePath() + "/"
						+ fileSrc.getName();
				
				// A file copied onto itself is renamed the same way as a folder: stem, copy label
				// and counter in parentheses, then the extension that FileUtil returns.
				if( fileSrc.getAbsolutePath().equals(strDestFileName) ) {
					String strFilePre = FileUtil.getFileNameWithoutExt(fileSrc.getName());
					String extension = FileUtil.getExtension(fileSrc.getName());
					
					if( 0 < extension.length() ) {
						strDestFileName = fileDesDir.getAbsolutePath() + "/"
							+ strFilePre + "(" + getResources().getString(R.string.copy) + ")" + extension;
					}
					else {
						strDestFileName = fileDesDir.getAbsolutePath() + "/"
								+ strFilePre + "(" + getResources().getString(R.string.copy) + ")";						
					}
					desFile = new File( strDestFileName );
					int i = 1;
					while( desFile.exists() ) {
						if( 0 < extension.length() ) {
							strDestFileName = fileDesDir.getAbsolutePath() + "/"
									+ strFilePre + "(" + getResources().getString(R.string.copy) + String.valueOf(i) + ")" + extension;
						}
						else {
							strDestFileName = fileDesDir.getAbsolutePath() + "/"
									+ strFilePre + "(" + getResources().getString(R.string.copy) + String.valueOf(i) + ")";						
						}
						desFile = new File( strDestFileName );
						i++;
					}
				}
				else {
					desFile = new File(strDestFileName);
					if( desFile.exists() ) {
						// ask user whether to replace it or not
						if( mCopyCutThread != null ) {
							if (mbCheckBoxIsChecked) {
								Log.i(TAG,"is for all for file");
								if (!mReplace) {
									return false;
								}
								
								Log.i(TAG,"after onSameFileExist true");								
								if (mStop) {
									Log.i(TAG,"after onSameFileExist return false");									
									return false;
								}
								
							}
							else {
								if (!mCopyCutThread.onSameFileExist(desFile.getName())) {								
									Log.i(TAG,"after onSameFileExist false");
									return false;
								}
								Log.i(TAG,"after onSameFileExist true");
								if (mStop) {
									Log.i(TAG,"after onSameFileExist return false");									
									return false;
								}
							}
						}
					}
				}

				FileChannel srcChannel, desChannel;
				srcChannel = null;
				desChannel = null;
				try {
					srcChannel = new FileInputStream(fileSrc).getChannel();

					desChannel = new FileOutputStream(desFile).getChannel();
					long size = srcChannel.size();

					// Traced for 600000 bytes: i becomes 262144 and a full chunk is copied at 0,
					// then i becomes 524288 and a full chunk is copied at 262144, then i becomes
					// 786432 and the remaining 75712 bytes are copied at 524288. An empty source
					// skips the loop and leaves an empty destination file.
					for (long i = 0; i < size && !mStop;) {
						pauseIfNeed();
						
						i += COPY_BUFFER_MAXSIZE;
						if (i < size)
							desChannel.transferFrom(srcChannel, i
									- COPY_BUFFER_MAXSIZE,
									COPY_BUFFER_MAXSIZE);
						else
							desChannel.transferFrom(srcChannel,
									i - COPY_BUFFER_MAXSIZE, size
											- (i - COPY_BUFFER_MAXSIZE));
					}
					srcChannel.close();
					desChannel.close();

					FMBaseActivityHelper.FileManListener projListener = FMBaseActivityHelper.me().getFileManListener();
					if (projListener != null) {
						if( mCutType ) {
							projListener.onCut(fileSrc, fileDesDir);
						}
						else {
							projListener.onCopy(fileSrc, fileDesDir);
						}
					}
				}
				catch( IOException iex ) {
					iex.printStackTrace();
					Log.i(TAG, "exception msg is " + iex.getMessage());
					String strIex = iex.getMessage();
					// Only an IOException whose message contains "Value too large" raises the
					// too-large dialog. Any other IOException shows no dialog.
					if( strIex!=null && strIex.contains("Value too large") ) {
						onTooLargeFile(fileSrc);
					}
					// A file that failed to copy is kept, so a cut does not delete its source.
					if( !mStop ) {
						return false;
					}
				}
				finally {
					// Closing a channel that is already closed has no effect, so the normal path's
					// earlier close does no harm here.
					if( srcChannel != null )
						srcChannel.close();
					if( desChannel != null )
						desChannel.close();
				}
						
				// A stop during or before the transfer removes the partly written destination
				// file, and the source is kept even for a cut.
				if( mStop ) {
					desFile.delete();
					return false;
				}
				
				// For a cut, each source file is deleted right after its copy. When copy returns
				// true, run() then deletes the emptied folders of the source tree.
				if (mCutType)
					fileSrc.delete();
				// One step per file, matching the count that getFileCount posted as the bar's max.
				mProgDialog.incrementProgressBy(1);
			}

			return true;
		}
		
		/**
		 * Counts non-directory entries while honouring pause and stop. An empty or unlistable
		 * folder counts 0, and a stop returns the partial count.
		 */
		public int getFileCount( File file ) {
			int count = 0;
			if( file.isDirectory() ) {
				File files[] = file.listFiles();
				if( files!=null && files.length>0 ) {
					for( int i=0; i<files.length; i++ ) {
						pauseIfNeed();
						if( mStop ) {
							Log.i(TAG, "stop count");
							return count;
						}
						count += getFileCount(files[i]);
					}
					return count;
				}
				else {
					return 0;
				}
			}
			else {
				return 1;
			}
		}
		
		/**
		 * Same per-entry count over the source list; after a stop, run() sees mStop and copies
		 * nothing.
		 */
		public int getFileCount( List<File> files ) {
			int count = 0;
			for( int i=0; i<files.size(); i++ ) {
				pauseIfNeed();
				if( mStop ) {
					Log.i(TAG, "stop count");
					return count;
				}
				count += getFileCount(files.get(i));
			}
			return count;
		}
		
		/**
		 * Called after a cut to remove the source tree bottom-up. Files that remain after the copy
		 * stay where they are, and the delete of a directory that still holds them does not
		 * succeed.
		 */
		protected void delete(File file) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();

				if (files == null) {
					Log.e(TAG, "list files of the dir failed in delete()");
					return;
				}

				if (files.length == 0) {
					if (!mStop) {
						file.delete();
					}
				} else if (files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if( mStop || !files[i].exists() ) {
							Log.i(TAG, "stop when deleting");
							break;
						}
						delete(files[i]);
					}
					if( mStop && !file.exists() ) {
						return;
					}
					file.delete();
				}
			} 
			// A file still in the source was not moved (its copy failed or was skipped), so it is
			// kept, and so is its folder.
		}

		@Override
		public void run() {
			Log.i(TAG, "==> run cut thread");
			mWakeLock.acquire();
			if( !mDestDir.exists() ) {
				Log.e(TAG, "the dest dir is invalid");
				Message m = mEH.obtainMessage(DEST_INVALID, 0, 0, mDestDir.getName());
				mEH.sendMessage(m);
				
				mWakeLock.release();
				wrong2browser();
			}
			else {
				int fcnt = getFileCount(mSrcFileList);
				pauseIfNeed();
				if( !mStop ) {
					if( 1 < fcnt ) {
						onShowProgress(fcnt);
					}
					else if( 1 == fcnt ) {
						mbOnlyOneSrc = true;
					}
					
					for (int i = 0; i < mSrcFileList.size(); i++) {
						if( mStop ) {
							break;
						}
						File file = mSrcFileList.get(i);
						if (!file.exists()) {
							Log.e(TAG,
									"source file is invalid : "
											+ file.getAbsolutePath());
							// Once Skip all has been chosen, later missing sources are removed
							// without asking. Otherwise the thread waits only on mResume, which
							// any of the three buttons or toStop sets.
							if (!mbSkipAll) {
								String name = file.getName();

								Log.e(TAG, "send message to main thread");
								Message m = mEH
										.obtainMessage(SRC_INVALID, 0, 0, name);
								mEH.sendMessage(m);
								mResume = false;
								while (mResume != true) {
									try {
										join(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							}
							if (mbCancel) {
								Log.i(TAG, "user cancel");
								mfcpSelected.removeFile(file);
								mbCancel = false;
								break;
							} else if (mbSkip) {
								Log.i(TAG, "user skip one");
								mfcpSelected.removeFile(file);								
								mbSkip = false;
								continue;
							} else if (mbSkipAll) {
								mfcpSelected.removeFile(file);
								continue;
							}
						}
						else {
							Log.i(TAG, "the file is valid" + file.getAbsolutePath());
						}
 
						Log.i(TAG, "do copy now");
						try {
							// copy returns false on refusal, on a stop before the file, on a
							// declined replace or a failed copy. In those cases the source of a cut
							// is not deleted here.
							if( copy(file, mDestDir) && mCutType && file.exists())	{
								delete(file);
							}
						} catch (Exception e) {
							// Exceptions other than the IOException handled inside copy() land
							// here. The user gets an error dialog, the thread waits for it, and
							// then the remaining sources are abandoned.
							e.printStackTrace();
							Message m = mEH.obtainMessage(MSG_COPY_EXCEPTION, 0, 0, "");
							mEH.sendMessage(m);
							mResume = false;
							while (mResume != true) {
								try {
									join(100);
									Log.d(TAG,"MyCopyOrCutThread catch exception e");
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							}
							break;
						}
					}		
				}
				else {
					Log.i(TAG, "stop in get count");
				}
				Log.d(TAG, "thread exit stop state : *" + mStop +", count: "+mSrcFileList.size());
				// All dialogs are dismissed and an OK result is returned even after a stop or
				// cancel. mCutType is cleared afterwards so that a later copy is not treated as a
				// cut.
				mProgDialog.dismiss();
				mWaitDialog.dismiss();
				mProgDlgRemind.dismiss();
				
				if( mbPasteToSys ) {
					onPasteToSysDir();
				}

				ok2browser();
				mCutType = false;
				mWakeLock.release();				
			}
			Log.i(TAG, "leave the copy thread");
		}
	}
}
