/*
 * Runs one job chosen by intent extras, compressing files into a zip or extracting a zip or gzip
 * archive, and then finishes with a result. onResume reads request_code (5 compresses, 6
 * decompresses, with the ZIP extra choosing zip over gzip), checks storage and asks before
 * overwriting, then doAction shows a waiting dialog and starts a ZipThread through a timer. The
 * worker reaches the UI only by posting codes to mEH. When it needs a decision it clears mResume
 * and polls until a dialog sets mResume or calls toStop. MSG_RESULT_OK or MSG_RESULT_CANCELED
 * finally closes the dialogs and finishes the activity.
 */
package org.welsalor.fmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.widget.dialog.CustomViewDialog;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.StorageManager;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

public class FileCompressor extends Activity {

	private static String TAG = "FileCompressor";
	/**
	 * Chunk size in bytes for the buffered streams and copy buffers used when zipping and
	 * unzipping.
	 */
	private static final int BUFF_SIZE = 51200;
	/**
	 * Values used as Message.what between the worker thread and ZipThreadHandler; only their
	 * distinctness matters, as each one selects a single branch of handleMessage.
	 */
	private static final int MSG_SAMEFILE_EXISTS_ON_UNZIP = 10000;
	private static final int MSG_RESULT_OK = 10001;
	private static final int MSG_RESULT_CANCELED = 10002;
	private static final int MSG_ZIPPROGRESS_SHOW = 10003;
	private static final int MSG_UNZIPPROGRESS_SHOW = 10004;
	private static final int MSG_UNZIP_TO_SYS_DIR=10005;
	private static final int ZIP_NOSPACE_MSG = 20000;
	private static final int INVALID_ZIP_FILE_MSG = 30000;
	private static final int ZIP_EXCEPTION_MSG = 40000;
	private static final int UNZIP_EXCEPTION_MSG = 50000;
	private static final int MSG_SAMEFILE_EXISTS_ON_UNGZ = 60000;
	private static final int GZ_NOSPACE_MSG = 70000;
	private static final int INVALID_GZ_FILE_MSG = 80000;
	private static final int GZ_EXCEPTION_MSG = 90000;
	private static final int UNGZ_EXCEPTION_MSG = 100000;
	private static final int MSG_SAMEFILE_EXISTS_ON_UNZIP_ONLYONE = 100001 ;
	private static final int MSG_CANCEL = 100002;

	/**
	 * The launching intent, which is also handed back as the result data, so the worker can add
	 * the NEW_FILE extra to it before the activity finishes.
	 */
	private Intent intent;
	/**
	 * Extras of the intent. onCreate finishes the activity when they are null, so later code reads
	 * the bundle without null checks.
	 */
	private Bundle bundle;
	/**
	 * Archive being written during compression, set by the worker. zipFile checks free space
	 * against it and deletes it on a stop, and the no-space dialog names its storage.
	 */
	private File cFile;
	/**
	 * 5 for compress, 6 for decompress; stays -1 until onResume reads request_code.
	 */
	private int requestCode = -1;
	/**
	 * Set by the worker when it starts, so a later onResume does not prepare and start the job a
	 * second time.
	 */
	private boolean runFlag = false;
	private ProgressDialog mProgress ;
	private ProgressDialog mProgressWait;
	private ProgressDialog mProgDlgRemind;
	private  CheckBox mcheckbox = null;
	/**
	 * Whether the conflict dialog's apply-to-all box was ticked. Once true, unzipFile applies
	 * mReplace to every later clash without asking again.
	 */
	private boolean mbCheckBoxIsChecked = false;
	/**
	 * Records which conflict button was pressed: 1 replace, 2 keep, 3 abort.
	 */
	private int flag = 0;
	/**
	 * Answer to the latest overwrite question, read by the worker after mResume turns true: true
	 * overwrites the existing file, false keeps it.
	 */
	boolean mReplace = false;

	private List<File> filelist;
	/**
	 * Files added to the archive so far, driving the progress bar. It is static, so it is shared
	 * by every instance, and zipFiles resets it at the start of each run.
	 */
	private static int zipFileCount = 0;
	private String rarname;
	/**
	 * Shared clipboard; a compress request with srcfrom 14 takes its file list from here when it
	 * holds data for operation 4.
	 */
	private static FileClipBoard mfcbMarked = FileClipBoard.getInstance();

	/**
	 * Set by a dialog's confirm button so that the same dialog's onCancel callback does not call
	 * toStop again.
	 */
	private boolean mDialogHandled = false;
	/**
	 * Tells the waiting dialog's dismiss listener whether a dismissal is a user cancel (true) or
	 * the planned switch to the progress dialog (false).
	 */
	private boolean mDismissInWaiting = true;
	/**
	 * Set on the UI thread once a no-space message arrives; zipFiles then leaves the output stream
	 * unclosed.
	 */
	private boolean zip_nospace_flag = false;
	
	private StorageManager msManager = null;
	/**
	 * Cleared by ZipThread.init; the unzip branch of run asks the media scanner to rescan only
	 * when it is true.
	 */
	private boolean mNeedNotifyScanner = false;
	private ZipThread mThread = null;
	
	/**
	 * Run by the Timer scheduled in doAction, so the worker starts from the timer thread about 100
	 * ms after the waiting dialog appears. A TimerTask instance can be scheduled only once.
	 */
	TimerTask  mttStartThread = new TimerTask( ){
		@Override
		public void run( ){
			if ( mThread  != null )
				mThread.start();
		}
	};
	
	/**
	 * Built during field initialization with the constructing thread's looper, which for an
	 * Activity is the main thread, so every message the worker posts is handled on the UI thread.
	 */
	ZipThreadHandler mEH = new ZipThreadHandler(Looper.myLooper());
	
	/**
	 * Turns worker messages into UI actions. Progress codes swap the waiting dialog for a
	 * horizontal bar, result codes close every dialog and finish, and problem codes show a dialog
	 * whose buttons release the worker from its polling loop by setting mResume or calling toStop.
	 */
	private class ZipThreadHandler extends Handler{
		
		public ZipThreadHandler(Looper l){
			super(l);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Sent only when more than one file will be zipped; arg1 carries that count, which
			// becomes the bar's maximum. mDismissInWaiting is cleared first so the waiting
			// dialog's dismiss listener does not treat this dismissal as a cancel.
			if (msg.what == MSG_ZIPPROGRESS_SHOW){
				mDismissInWaiting = false;
				mProgressWait.dismiss();
				mProgress.setMessage(getString(R.string.waiting_compressing));
				mProgress.setTitle(R.string.alert_dialog_compress);
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setMax(msg.arg1);
				mProgress.setProgress(0);
				mProgress.show();
			}
			// Same swap for extraction; arg1 is the number of non-folder entries counted by
			// getCountUnzip.
			if (msg.what == MSG_UNZIPPROGRESS_SHOW){
				int total = msg.arg1;
				mDismissInWaiting = false;
				mProgressWait.dismiss();
				mProgress.setMessage(getString(R.string.waiting_decompressing));
				mProgress.setTitle(R.string.alert_dialog_decompress);
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setMax(total);
				mProgress.setProgress(0);
				mProgress.show();
			}
			// Result codes close every dialog and end the activity with the matching result code.
			if (msg.what == MSG_RESULT_OK) {
				mProgressWait.dismiss();
				mProgress.dismiss();
				mProgDlgRemind.dismiss();
				quitWithResult(Activity.RESULT_OK);
			} else if (msg.what == MSG_RESULT_CANCELED) {
				mProgressWait.dismiss();
				mProgress.dismiss();
				mProgDlgRemind.dismiss();
				quitWithResult(Activity.RESULT_CANCELED);
			}else if (msg.what == MSG_SAMEFILE_EXISTS_ON_UNZIP) {
				// Asked when an extracted path already exists and the archive holds more than one
				// file. Replace and keep set mReplace and release the worker, copying the checkbox
				// into mbCheckBoxIsChecked so later clashes reuse the answer; abort calls toStop
				// instead.
				if(mThread != null){
					mDialogHandled = false;

					
					View content = LayoutInflater.from(FileCompressor.this).inflate(R.layout.dlg_content_conflict, null);
					mcheckbox = ((CheckBox) content.findViewById(R.id.dlg_conflict_cb));
					
					mcheckbox.setClickable(true);
					mcheckbox.setChecked(false);
					
					new CustomViewDialog.Builder(FileCompressor.this)
							.setTitle(R.string.menu_decompress)
							.setCustomView(content)
							.setConfirm(R.string.alert_dialog_on_samefile_yes)
							.setNeutral(R.string.alert_dialog_on_samefile_no)
							.setCancel(R.string.alert_dialog_on_samefile_abort)
							.setListener(new CustomViewDialog.OnClickListener() {
							
								@Override
								public void onConfirm(BaseDialog dialog) {
									mDialogHandled = true;
									mReplace = true;
									mThread.mResume = true;
									flag = 1;
									mbCheckBoxIsChecked = mcheckbox.isChecked();
									Log.i(TAG,"checkbox in positive is "+ mcheckbox.isChecked()+mbCheckBoxIsChecked);
								}
								
								@Override
								public void onNeutral(BaseDialog dialog) {
									mDialogHandled = true;
									mReplace = false;
									mThread.mResume = true;
									flag = 2;
									mbCheckBoxIsChecked = mcheckbox.isChecked();
									Log.i(TAG,"checkbox in nau is "+ mcheckbox.isChecked()+mbCheckBoxIsChecked);
								}
								
								@Override
								public void onCancel(BaseDialog dialog) {
									// toStop also sets mResume, so the worker's wait loop ends and
									// unzipFile then breaks out on mStop.
									mThread.toStop();
									flag = 3;
									
								}
							})
							.show();
				}
			}
			else if(msg.what == MSG_SAMEFILE_EXISTS_ON_UNZIP_ONLYONE) {
				// Variant for an archive with exactly one file: msg.obj holds the clashing file's
				// name, confirm overwrites and cancel keeps it. Keeping it makes unzipFile post
				// MSG_CANCEL and stop extracting.
				if(mThread != null){
					
					new MessageDialog.Builder(FileCompressor.this)
					.setTitle(R.string.menu_decompress)
							.setMessage(msg.obj.toString()+ "\n" + getResources().getString(R.string.override) )
							.setConfirm(R.string.alert_dialog_ok)
							.setListener(new MessageDialog.OnListener() {
								
								@Override
								public void onConfirm(BaseDialog dialog) {
									mDialogHandled =true;
									mReplace = true;
									mThread.mResume = true;
								}
								
								@Override
								public void onCancel(BaseDialog dialog) {
									mDialogHandled =true;
									mReplace = false;
									mThread.mResume = true;
								}
							})
							.show();
				}
			}
			else if (msg.what == ZIP_NOSPACE_MSG) {
				// The worker waits in onNoEnoughSpace. Confirming stops it, and a cancel stops it
				// too unless confirm already did. The text depends on the job: compression names
				// the archive's storage, zip extraction the source archive's storage, and gzip
				// extraction uses a fixed message.
				mDialogHandled = false;
				zip_nospace_flag = true;
				if(requestCode == 5){
					String info = String.format(getString(R.string.msg_nospace_fmt), msManager.getStorageNameByFile(cFile));
					new MessageDialog.Builder(FileCompressor.this)
							.setMessage(info)
							.setConfirm(R.string.alert_dialog_ok)
							.setListener(new MessageDialog.OnListener() {
								
								@Override
								public void onConfirm(BaseDialog dialog) {
									mDialogHandled = true;
									mThread.toStop();
									mProgress.dismiss();
								}
								
								@Override
								public void onCancel(BaseDialog dialog) {
									if (!mDialogHandled )
										mThread.toStop();
								}
							})
							.show();
				}else if(requestCode ==6){
					// Same path onResume and run build for decompression, used here only to look
					// up the storage name.
					String filename = bundle.getString("toDir")+ "/" + bundle.getString("filename");
					String info = String.format(getString(R.string.msg_nospace_fmt), msManager.getStorageNameByFile(new File(filename)));
					
					if(bundle.getBoolean("ZIP")){
						new MessageDialog.Builder(FileCompressor.this)
								.setMessage(info)
								.setConfirm(R.string.alert_dialog_ok)
								.setListener(new MessageDialog.OnListener() {
									
									@Override
									public void onConfirm(BaseDialog dialog) {
										mDialogHandled = true;
										mThread.toStop();
										mProgress.dismiss();
									}
									
									@Override
									public void onCancel(BaseDialog dialog) {
										if (!mDialogHandled )
											mThread.toStop();
									}
								})
								.show();
					}else{
						new MessageDialog.Builder(FileCompressor.this)
								.setMessage(R.string.ungzipnoSpace)
								.setConfirm(R.string.alert_dialog_ok)
								.setListener(new MessageDialog.OnListener() {
									
									@Override
									public void onConfirm(BaseDialog dialog) {
										mDialogHandled = true;
										mThread.toStop();
										mProgress.dismiss();
										
									}
									
									@Override
									public void onCancel(BaseDialog dialog) {
										if (!mDialogHandled )
											mThread.toStop();
									}
								} )
								.show();
					}
				}
			}
			else if (msg.what == ZIP_EXCEPTION_MSG) {
				// The worker waits in onZipException after deleting the partial archive; each way
				// out of this dialog stops it, so the run ends with RESULT_CANCELED.
				mDialogHandled = false;
				new MessageDialog.Builder(FileCompressor.this)
						.setMessage(R.string.zipException)
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								mDialogHandled = true;
								mThread.toStop();
								mProgress.dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								if (!mDialogHandled )
									mThread.toStop();
							}
						})
						.show();
				
			}else if(msg.what == MSG_UNZIP_TO_SYS_DIR){
				// Posted by onUnzipToSysDir and handled like the other error dialogs, by stopping
				// the worker.
				mDialogHandled = false;
				new MessageDialog.Builder(FileCompressor.this)
						.setMessage(R.string.dlg_msg_unzip_to_sys_dir)
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								mDialogHandled = true;
								mThread.toStop();
								mProgress.dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								if (!mDialogHandled )
									mThread.toStop();
							}
						})
						.show();
			}else if (msg.what ==UNZIP_EXCEPTION_MSG)
			{
				// The catch block in run waits only on mResume, which toStop also sets, so either
				// button lets the worker finish.
				mDialogHandled = false;
				new MessageDialog.Builder(FileCompressor.this)
						.setMessage(R.string.unzipException)
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								mDialogHandled = true;
								mThread.toStop();
								mProgress.dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								if (!mDialogHandled )
									mThread.toStop();
							}
						})
						.show();
				
				
			} else if (msg.what == INVALID_ZIP_FILE_MSG) {
				// The worker is waiting with mStop cleared; toStop ends that wait and the run
				// finishes with RESULT_CANCELED, so only a toast is shown here.
				mThread.toStop();
				Toast.makeText(FileCompressor.this, R.string.invalidZipFile,
						Toast.LENGTH_SHORT).show();
				mProgress.dismiss();
				
			} else if (msg.what == INVALID_GZ_FILE_MSG) {
				mThread.toStop();
				Toast.makeText(FileCompressor.this, R.string.invalidGzipFile,
						Toast.LENGTH_SHORT).show();
				mProgress.dismiss();
			} else if (msg.what == UNGZ_EXCEPTION_MSG) {
				new MessageDialog.Builder(FileCompressor.this)
						.setMessage(R.string.unzipException)
						.setConfirm(R.string.alert_dialog_ok)
						.setListener(new MessageDialog.OnListener() {
							
							@Override
							public void onConfirm(BaseDialog dialog) {
								mDialogHandled = true;
								mThread.toStop();
								mProgress.dismiss();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								if (!mDialogHandled )
									mThread.toStop();
							}
						})
						.show();
			}
			else if (msg.what == MSG_CANCEL){
				// Sent when the user keeps the only clashing file: both progress dialogs close and
				// the cancel reminder shows until the result message closes it.
				mProgressWait.dismiss();
				mProgress.dismiss();
				mProgDlgRemind.show();
			}

		}
		


	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "==> onStop" );
		Log.i(TAG,"stop all");
		if(mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		if( mProgressWait != null && mProgressWait.isShowing())
			mProgressWait.dismiss();
		if(mProgDlgRemind != null && mProgDlgRemind.isShowing())
			mProgDlgRemind.dismiss();
		
		if ( mThread  != null )
			mThread.toStop();
		
		super.onStop();
	}

	/**
	 * Only builds the three dialogs; the job itself starts from onResume. Without extras the
	 * activity finishes at once, since every later step reads the bundle.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "==> onCreate" );
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		msManager = StorageManager.me(this);
		
		Log.i(TAG, "==> onCreate !");

		intent = getIntent();
		bundle = intent.getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		// mProgressWait shows while files are counted, mProgDlgRemind is a non-cancelable notice
		// shown after a cancel until the worker ends, and mProgress is the horizontal bar.
		mProgressWait = new ProgressDialog(this);

			mProgDlgRemind = new ProgressDialog(this);
			mProgDlgRemind.setMessage(getString(R.string.dlg_msg_wait_cancel));
			mProgDlgRemind.setCancelable(false);
			
			mProgress  = new ProgressDialog(this);
			// The cancel button dismisses the bar, stops the worker and shows the reminder until
			// the result message arrives.
			mProgress.setButton(getString(R.string.cancle), 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.v(TAG, "==>cancel in progress dialog" );
					mProgress.dismiss();
					if ( mThread  != null  ){
						mThread.toStop();
						
						if(mProgDlgRemind != null)
							mProgDlgRemind.show();
					}
				}
			});
			
			// Any dismissal of the bar, including the ones in quitWithResult and onStop, calls
			// toStop on an existing worker.
			mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.i(TAG,"dismiss the progress");
					if ( mThread  != null ){
						Log.d(TAG,"*********** to stop thread **************"   );
						mThread.toStop();
					}
				}
			});
		
	}

	/**
	 * Closes all three dialogs, hands back the launching intent with the given result code and
	 * finishes. Reached from the handler's result messages and from cancel buttons pressed before
	 * any worker exists.
	 */
	private void quitWithResult(int rlt) {
		mProgDlgRemind.dismiss();
		mProgress.dismiss();
		mProgressWait.dismiss();
		setResult(rlt, intent);
		finish();
		Log.i(TAG,"leave quitWithResult");
	}

	/**
	 * Prepares the job only until the worker has started (runFlag). It builds the target path from
	 * the extras, alerts when external storage is not mounted, asks before overwriting an existing
	 * output, and calls doAction once the way is clear. An unknown request code just returns
	 * without finishing.
	 */
	protected void onResume() {
		super.onResume();
		
		Log.i(TAG, "==> onResume" );
		
		if (!runFlag) {
			requestCode = bundle.getInt("request_code");
			String filename = "";
			// For decompression the path is the source archive; for compression it is the archive
			// to create, e.g. toDir /sdcard/Docs and rarname a.zip give /sdcard/Docs/a.zip.
			if (6 == requestCode) {
				filename = bundle.getString("toDir") + "/" +bundle.getString("filename");
			} else if (5 == requestCode) {
				filename = bundle.getString("toDir") + "/"  + bundle.getString("rarname");
				
			} else {
				Log.e(TAG, "unknown request code in onResume");
				return;
			}
			
			String externalStorage = android.os.Environment
					.getExternalStorageState();
			
			// Paths under /mnt/sdcard pass without a state check; other paths need external
			// storage mounted, read-only included.
			if (filename.startsWith("/mnt/sdcard") || externalStorage.equals(Environment.MEDIA_MOUNTED)
					|| externalStorage.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				Log.d(TAG, "sdcard mounted!");
			} else {
				// With storage unavailable, the button stops an existing worker, or cancels the
				// activity when no worker has been created yet.
				ActivityHelper.me().showAlertDialog(this,
						getString(R.string.sdunavailable),
						new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int which) {
						if ( mThread  != null )
							mThread.toStop();
						else
							quitWithResult(RESULT_CANCELED);
					}
				}
						 );
				return;
			}
			
			if(requestCode == 5){
				String des = bundle.getString("toDir") + "/"  + bundle.getString("rarname");
				Log.i(TAG,"==> onResume :the temp is" + des);
				if(des == null){
					Log.e(TAG,"the des file is null in onResume");
					quitWithResult(Activity.RESULT_CANCELED);
					return;
				}
				
				// An existing archive is only replaced after the user confirms; the
				// FileOutputStream in zipFiles then truncates it.
				File nFile = new File(des);
				if (!nFile.exists()) {
					doAction();
				} else {
							mDialogHandled = false;
							
							ActivityHelper.me().showAlertDialog(this, 
									getString(R.string.nameexist), 
									getString(R.string.override), 
									R.string.alert_dialog_ok,
									R.string.alert_dialog_cancel, 
									new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									mDialogHandled = true;
									doAction();
								}
							}, new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									mDialogHandled = true;
									if ( mThread  != null )
										mThread.toStop();
									else
										quitWithResult(RESULT_CANCELED);
								}
							});
				}
			}
			else if (requestCode == 6) {
				// Zip extraction asks about clashes per entry inside unzipFile, so it starts at
				// once.
				if(bundle.getBoolean("ZIP")){
					doAction();
				}else{
					// The gzip output path drops the last three characters of the archive path,
					// e.g. /sdcard/x.tar.gz gives /sdcard/x.tar. When that file does not exist it
					// is created empty first; otherwise the user is asked before overwriting.
					String dir = filename.substring(0, filename.length()-3);
					Log.d(TAG,"gz:dir="+dir);
					File f = null;
					try {
						f = new File(dir);
						if(!f.exists()){
							f.createNewFile();
							doAction();
						}else{					
							
							ActivityHelper.me().showAlertDialog(this, getString(R.string.nameexist), getString(R.string.override), 
									                     R.string.alert_dialog_ok, R.string.alert_dialog_cancel, 
									                     new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									mDialogHandled = true;
									doAction();
								}
							}, 
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									mDialogHandled = true;
									if ( mThread  != null )
										mThread.toStop();
									else
										quitWithResult(RESULT_CANCELED);
								}
							}
							);		
						}
					} catch (Exception e) {
						// createNewFile can throw, for example when the folder is missing; the
						// activity then ends with RESULT_CANCELED.
						Log.d(TAG,"send message error !");
						quitWithResult(RESULT_CANCELED);
					}
					
				}
				
			}
		}

	}

	/**
	 * Deletes every regular file below file, descending into subfolders, but leaves the folders
	 * themselves; an empty or unlistable folder returns at once.
	 */
	public void delFilePath(File file) {
		File[] files = file.listFiles();
		if (files == null || files.length == 0)
			return;
		for (int i = 0, j = files.length; i < j; i++) {
			if (files[i].isDirectory())
				delFilePath(files[i]);
			else
				files[i].delete();
		}
	}

	@SuppressWarnings("unchecked")
	private void doAction() {
		Log.i(TAG, "==> doAction");
		// Read from the extras here, but the compress branch of run replaces it with the srcfile
		// path or the clipboard items.
		filelist = (List<File>) bundle.getSerializable("filelist");
		mDismissInWaiting = false;
		if (requestCode == 5) {
			mProgressWait.setMessage(getString(R.string.waiting_compressing));
			mProgressWait.setTitle(R.string.alert_dialog_compress);
		} else if (requestCode == 6) {
			mProgressWait.setMessage(getString(R.string.waiting_decompressing));
			mProgressWait.setTitle(R.string.alert_dialog_decompress);
		}
		mProgressWait.setButton(getString(R.string.cancle),
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, "==>cancel in waiting dialog" );
				mDismissInWaiting = true;
				mProgressWait.dismiss();
			}
		});
		mProgressWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAG,"onDismiss is called");
				// A user cancel stops a running worker and shows the reminder; a dismissal with
				// the flag false is the switch to the progress bar and only re-arms the flag for
				// later dismissals.
				if (mDismissInWaiting) {
					if ( mThread != null && !mThread.isStop() ){
						mThread.toStop();
						if(mProgDlgRemind != null)
							mProgDlgRemind.show();
					}
				} else {
					mDismissInWaiting = true;
				}
			}
		});
		mProgressWait.show();
		// The worker is built before the timer fires, so mttStartThread finds it; its init also
		// resets the overwrite answers for this run.
		mThread = new ZipThread(this);
		// start the worker thread after a short delay
		new Timer().schedule(mttStartThread, 100);
	}

	
	/**
	 * Worker that does the job in run while holding a dim-screen wake lock. It shares mStop and
	 * mResume with the UI thread: the UI sets them through toStop or dialog callbacks, and the
	 * worker polls them between files, entries and buffer writes.
	 */
	private class ZipThread extends Thread{
		/**
		 * Set by toStop and read in the copy and count loops; a loop that sees it ends early and
		 * removes its partial output.
		 */
		volatile boolean mStop = false;
		/**
		 * Cleared by the worker before it waits for a dialog; the UI sets it back to true to let
		 * the worker continue.
		 */
		volatile boolean mResume = true;
		/**
		 * True when the archive holds exactly one file, which selects the single-file conflict
		 * dialog and ends extraction when that file is kept.
		 */
		boolean mbOnlyone = false;
		private Context mContext;
		/**
		 * Dim-screen lock with ON_AFTER_RELEASE, acquired at the start of run and released before
		 * each return of run.
		 */
		private PowerManager.WakeLock mWakeLock;
		public ZipThread( Context context  ){
			mContext = context;
			init();
		}
		
		private void init( ){
			PowerManager pm = (PowerManager)mContext.getSystemService( 
                   Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK 
					| PowerManager.ON_AFTER_RELEASE ,
					TAG );
			mNeedNotifyScanner = false;
			mbCheckBoxIsChecked = false;
			mReplace = false;
		}
		
		/**
		 * Releases the lock if it is still held when the thread object is garbage collected.
		 */
		public void finalize(){
			if (mWakeLock!=null && mWakeLock.isHeld())
				mWakeLock.release();
		}
		
		/**
		 * Sets mResume as well as mStop, so a worker waiting in any polling loop wakes up and then
		 * sees the stop.
		 */
		public void toStop(){
			mResume = true;
			mStop = true;
		}
		
		public boolean isStop(){
			return mStop;
		}

		/**
		 * 把提交的文件列表计算出文件总数
		 */
		private int getFileCount( File f ){
			 
			 
			// Counts regular files under f: a file counts one, a folder the sum of its children,
			// an empty folder zero. E.g. a folder with two files and an empty subfolder, plus one
			// loose file, gives 2 + 0 + 1 = 3. A stop returns the partial count.
			int count = 0; 
			if ( f.isDirectory()){
				File files[] = f.listFiles();
				if ( files  != null && files.length > 0 ){
					for ( int i = 0, j =files.length; i < j; i++ ){
						if( mStop ){
							Log.i(TAG,"stop count");
							return count;
						}
						count += getFileCount( files[i] );
					}
				}
			}else 
				count++;
			 
			return count;
		}
		/**
		 * Sums the per-item counts of the selection; the result only sizes the progress bar.
		 */
		private int getFileCount( List<File> list ){
			
			int count = 0;
			for ( int i = 0, j = list.size(); i < j; i++ ){
				if( mStop ){
					Log.i(TAG,"stop count");
					return count;
				}
				count += getFileCount( list.get( i ));
			}
			 
			return count;
		}
		
		/** 解压前统计压缩包内的文件数量，用于进度条 */
		private int getCountUnzip( String zipFileName )
		{
			// Counts non-folder entries by reading the archive once. Any error, such as a file
			// that is not a zip, ends the count silently with what was counted so far, and a stop
			// ends it early.
			int filescount=0;
			ZipInputStream in = null;
			try{
				in = new ZipInputStream(new FileInputStream(zipFileName));
				ZipEntry zipEntry = in.getNextEntry(); 
				while(zipEntry != null){
					if(mStop){
						Log.i(TAG,"stop in while loop when get amount");
						break;
					}else{
						if(!zipEntry.isDirectory()){
							Log.i(TAG,"work out the amount");
							filescount++;
						}
						Log.i(TAG,"before getNext");
						zipEntry = in.getNextEntry(); 
						Log.i(TAG,"after getNext");
					}
					
				}
		
			}catch(Exception e){
				
			}finally{
				Log.i(TAG,"close ZipInputStream");
				try {
					if (in != null){
						in.closeEntry();
						in.close();
					}				
				}catch (IOException e) {
					e.printStackTrace();
				}	
			}
	
			Log.d(TAG,"the count of the files :"+filescount);
			return filescount;
		}
		
		
		/**
		 * Marks the job as running, does the work selected by requestCode, then releases the wake
		 * lock and posts MSG_RESULT_CANCELED if mStop is set or MSG_RESULT_OK otherwise. Early
		 * failures in the compress branch post MSG_RESULT_CANCELED and return directly.
		 */
		@Override
		public void run() { 
			
			Log.i(TAG, "==> run thread now" );
			
			File cFile = null;
			mWakeLock.acquire();
			runFlag = true;
			

			switch ( requestCode ){
			case 6:
				
				{
					Log.i(TAG,"start to decompress");
					String fname = bundle.getString("toDir") + "/"+bundle.getString("filename");
					
					if(bundle.getBoolean("ZIP")){
						try {
							// With more than one file the progress bar is shown; with exactly one,
							// conflicts use the single-file dialog and no bar appears, so the
							// waiting dialog stays up. A count of zero still goes on to unzipFile,
							// which reports an archive without entries as invalid.
							int total= getCountUnzip(fname);
							if (!mStop){
								if( 1 < total ){
									Message msg = mEH.obtainMessage(MSG_UNZIPPROGRESS_SHOW, total,0,null);
									mEH.sendMessage(msg);
								}
								else if (1 == total){
									mbOnlyone = true;
								}
									
								unzipFile(fname);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failed extraction is reported as lack of space when the archive's
							// volume lacks room, otherwise as an extraction error; the worker then
							// waits until the dialog releases it.
							if( !msManager.hasEnoughSpace(new File(fname), 0)){
								onNoEnoughSpace();
							}else{
								Log.d(TAG,"==> _DECOMPRESS ZIP : IO Exception 2");
								Message msg = mEH.obtainMessage(UNZIP_EXCEPTION_MSG,0,0,e.getMessage());
								mEH.sendMessage(msg);
								
								mResume = false;
								while (!mResume ) {
									try {
										join(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							}
						}
						if (mNeedNotifyScanner ){
						        Log.i(TAG,"notify media scanner to scan sdcard again");
        					FileUtil.notifyMediaScanner(mContext, null );
						}
					}else{
						String gzname = bundle.getString("toDir") + "/"+bundle.getString("filename");
						// Same three-character strip as in onResume, so this is the file onResume
						// created or confirmed.
						String filename = gzname.substring(0, fname.length()- 3);
						decompressGzipFile(gzname, filename);
					}
				}
				break;
			case 5:
				{
					Log.i(TAG,"start to compress");
					// srcfrom picks the source: 13 compresses the single path in srcfile, 14 the
					// clipboard items marked for compress. Any other value, a missing srcfile or a
					// nonexistent file ends the job with RESULT_CANCELED.
					int srcfrom = bundle.getInt("srcfrom");
					if(13==srcfrom) // for compress files from selected in files list.
					{
						filelist = new ArrayList<File>();
						
						String fn = bundle.getString("srcfile");
						if( fn == null ) {
							Log.e(TAG,"can not get srcfile value in bundle in thread.run");
							mWakeLock.release();
							Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,0,0,null);
							mEH.sendMessage(msg);
							return;
						}
						
						File sf = new File( fn );
						if( sf.exists() ) {
							filelist.add(sf);
						} else {
							Log.e(TAG,"the src file is invalid in thread.run");
							mWakeLock.release();
							Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,0,0,null);
							mEH.sendMessage(msg);
							return;
						} 
					}else if(14==srcfrom){
						if( mfcbMarked.hasValidData() && 4 == mfcbMarked.getOperation())
							filelist = mfcbMarked.getItemsInList();
						else{
							Log.e(TAG,"there are no valid data in clip or the data is not for compress");
							mWakeLock.release();
							Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,0,0,null);
							mEH.sendMessage(msg);
							return; 
						}
					}else {
						Log.e(TAG, "unknown srcfrom value in thread.run");
						mWakeLock.release();
						Message msg = mEH.obtainMessage(MSG_RESULT_CANCELED,0,0,null);
						mEH.sendMessage(msg);
						return; 
					}
					
					
					rarname = bundle.getString("rarname");
					String toDir = bundle.getString("toDir");
					// Counting comes before the bar so its maximum is known; a stop during
					// counting skips zipping altogether.
					int count = getFileCount( filelist );
					
					if (!mStop){
					    if ( 1 < count  ){
						    Message msg = mEH.obtainMessage(MSG_ZIPPROGRESS_SHOW, count,0,null);
						    mEH.sendMessage(msg);
					    }
                        try
                        {
                            Log.i(TAG, "start to zip file");
                            cFile = new File(toDir + "/" + rarname);
                            // zipFile and the handler read the activity's cFile field, not this
                            // local, so the path is published there before zipping starts.
                            FileCompressor.this.cFile = cFile;
                            zipFiles(filelist, cFile);
                        }  catch (ZipException e)
                        {
                            Log.d(TAG," catch a ZipException e");
                            // The partial archive is deleted before the error dialog is shown.
                            cFile.delete();
                            e.printStackTrace();
                            onZipException();
                        }  catch (IOException e)
                        {
                            Log.d(TAG,"==>  _COMPRESS222 : catch a IOException e");
                            e.printStackTrace();
                            cFile.delete();
                            onZipException();
                        }
					}else{
						Log.i(TAG,"stop in get count");
					}
			
				}
			// The compress case has no break and falls into default, which only breaks.
			default:
				break;
			}
			
			Log.d(TAG,"==> Thread exits " );
			mWakeLock.release();

			Message msg;
			// mStop decides the result: any stop, including one from an error dialog, gives
			// RESULT_CANCELED.
			if ( mStop ){
				msg = mEH.obtainMessage(MSG_RESULT_CANCELED);
			}else{

				// set result intent extra
				if (5 == requestCode  && null != cFile  ){
					// Successful compression reports the new archive's absolute path to the caller
					// under NEW_FILE.
					intent.putExtra("NEW_FILE", cFile.getAbsolutePath());
				}
			 
				msg = mEH.obtainMessage(MSG_RESULT_OK);
			}

			mEH.sendMessage(msg);
		}
		 
		/**
		 * Posts the no-space message and waits, checking every 100 ms, until a dialog button sets
		 * mResume or toStop sets mStop. mStop is cleared first so the wait depends on this
		 * dialog's answer. join(100) on the current thread just waits up to 100 ms, since the
		 * thread cannot end while it is waiting on itself.
		 */
		private void onNoEnoughSpace(){
			mStop = false;
			 
			Message msg = mEH.obtainMessage(ZIP_NOSPACE_MSG,0,0,"");
			mEH.sendMessage(msg);
			
			mResume = false;
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Same post-and-wait handshake as onNoEnoughSpace, for the compression error dialog.
		 */
		private void onZipException(){
			mStop = false;
			 
			Message msg = mEH.obtainMessage(ZIP_EXCEPTION_MSG,0,0,"");
			mEH.sendMessage(msg);
			
			mResume = false;
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		
		/**
		 * Same handshake for the system-folder warning.
		 */
		private void onUnzipToSysDir(){
			mStop = false;
			 
			Message msg = mEH.obtainMessage(MSG_UNZIP_TO_SYS_DIR,0,0,"");
			mEH.sendMessage(msg);
			
			mResume = false;
			while (!mResume && !mStop) {
				try {
					join(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		/**
		 * Decompresses gzipFile into newFile with a 1 KB copy loop. On any failure the partial
		 * output is deleted and the user sees a no-space or invalid-file message, then the worker
		 * waits for the dialog; the invalid-file handler stops it, so the run ends cancelled.
		 */
		public  void decompressGzipFile(String gzipFile, String newFile) {
			File f = new File(newFile);
			try {
				if(!f.exists()){//create the target file
					f.createNewFile();
				}
				try (FileInputStream  fileInput  = new FileInputStream(gzipFile);
						GZIPInputStream gzipInput = new GZIPInputStream(fileInput);
						FileOutputStream fileOutput = new FileOutputStream(
								newFile)) {

					byte[] buffer = new byte[1024];
					int offset = -1;
					while ((offset = gzipInput.read(buffer, 0, buffer.length)) != -1) {
						fileOutput.write(buffer, 0, offset);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(f.exists())
					f.delete();
				
				// On failure, free space on the output's volume decides the message. Under 1024 bytes
				// (for example, 0 available blocks of 4096 bytes) it is reported as no space;
				// otherwise it is reported as an invalid gzip file.
				StatFs stat = new StatFs(f.getParent());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				long left = availableBlocks * blockSize;
				if (left < 1024){
					onNoEnoughSpace();
				}else{
					mStop = false;
					Message msg = mEH.obtainMessage(INVALID_GZ_FILE_MSG, 0,0, "");
					mEH.sendMessage(msg);
					
					mResume = false;
					while (!mResume && !mStop) {
						try {
							join(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
		 
        /**
         * Adds inFile to the open zip stream under the path dir, recursing into folders. Folders
         * become entries ending in "/", files are streamed in BUFF_SIZE chunks after a space check
         * on the archive's volume, and each finished file advances the shared progress counter.
         */
        public void zipFile(File inFile, ZipOutputStream out, String dir)
                throws IOException
        {

            Log.i(TAG, "==> zipFile : " + inFile.getName());

            // The separator is added only when dir is not blank: a top-level a.txt becomes a.txt,
            // and b.txt inside top-level folder docs becomes docs/b.txt.
            String entryName = dir + (dir.trim().length() == 0 ? "" : File.separator) + inFile.getName();
            if (inFile.isDirectory())
            {
                File[] files = inFile.listFiles();
                out.putNextEntry(new ZipEntry(entryName + "/"));
                // A folder that cannot be listed is kept as an empty entry, as getFileCount
                // counts it.
                for (File fileSec : files != null ? files : new File[0])
                {
                    zipFile(fileSec, out, entryName);
                    if(mStop){
                        Log.i(TAG,"==> stop the for loop in zipFile");
                        break;
                    }
                }
            }else{
                
                // A file that does not fit is never added. The worker waits for the no-space
                // dialog; if that wait ends with a stop, the archive is deleted.
                if(!msManager.hasEnoughSpace(cFile,inFile.length())){
                    onNoEnoughSpace();
                    if(mStop){
                        Log.i(TAG,"==> stop for no space");
                        cFile.delete();
                    }
                    return;
                }
                
                byte[] buffer = new byte[BUFF_SIZE];
                BufferedInputStream bufIn = new BufferedInputStream(new FileInputStream(
                        inFile), BUFF_SIZE);

                // try (bufIn) closes the input file even when reading fails or a stop breaks the
                // loop.
                try (bufIn)
                {
                    out.putNextEntry(new ZipEntry(entryName));
                    while (true)
                    {
                        int read = bufIn.read(buffer);
                        if (read == -1)
                        {
                            break;
                        }
                        // A stop in mid-file deletes the archive and leaves the loop; the entry is
                        // still closed below.
                        if(mStop){
                            Log.i(TAG,"stop in zipFile");
                            cFile.delete();
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                }
                out.flush();
                out.closeEntry();
                if(mStop){
                    return;
                }

                
                // Only fully copied files advance the bar; zipFileCount was reset in zipFiles.
                mProgress.setProgress(++zipFileCount);
			}

		}

		/** 压缩文件列表 */
		private void zipFiles(List<File> files, File cFile) throws IOException
		{
		    // Writes the given top-level files and folders into cFile, resetting the progress
		    // counter first. A stop between items closes and deletes the archive, and an item
		    // whose path equals the archive's own path is left out.
		    Log.i(TAG, "==> zipFiles" );
            BufferedOutputStream bufOut=null;
            ZipOutputStream out = null;
                
            bufOut = new BufferedOutputStream(new FileOutputStream(cFile),
                    BUFF_SIZE);
            out = new ZipOutputStream(bufOut);
            zipFileCount = 0;
            for (File file : files)
            {
                if(mStop){
                    Log.i(TAG,"stop in ziping");
                    out.close();
                    cFile.delete();
                    return;
                }
                // skip the archive itself
                String fileAbsName = file.getAbsolutePath();
                String newAbsName = cFile.getAbsolutePath();
                if (newAbsName.equals(fileAbsName))
                {
                    Log.d(TAG, "same file : " + fileAbsName);
                    continue;
                }
                
                zipFile(file, out, "");
            }
            
            // After a no-space message the stream is left open; otherwise closing it finishes the
            // zip and flushes the buffered file.
            if(!zip_nospace_flag)
                out.close();

        }
		
		/*
		 * decompress zip file 
		 */
		private void unzipFile(String unzipFileName) throws Exception {
			// Extracts every entry into the folder that holds the archive. It rejects an archive
			// with no entries and checks space for the archive's size, then for each entry
			// re-checks space, skips entries that would land outside that folder or on an existing
			// folder, settles clashes through dialogs or the remembered answer, and writes the
			// data while watching mStop.
			File f = null;			
			File file = new File(unzipFileName);	
			
			File parent = new File(file.getParent());
			
			String dir = parent.getAbsolutePath();
			// Canonical form of the target folder, compared against each entry's canonical path
			// below.
			String canonicalDir = parent.getCanonicalPath();
				
			  FileInputStream is = null;
	          ZipInputStream zis = null;	
	          is = new FileInputStream(unzipFileName);
	          zis = new ZipInputStream(is);
	          ZipEntry zipEntry = zis.getNextEntry();
	          // No first entry means an empty or unreadable archive: the handler stops the worker
	          // and shows a toast.
	          if(zipEntry == null){
	              mStop = false;
	              Message msg = mEH.obtainMessage(INVALID_ZIP_FILE_MSG, 0,0, "");
	              mEH.sendMessage(msg);
	              mResume = false;
	              
	              while (!mResume && !mStop) {
	                  try {
	                      join(100);
	                  } catch (InterruptedException e1) {
	                      e1.printStackTrace();
	                  }
	              }
	              return;
	          }else{
	              // Requires room for at least the archive's own size on its volume before
	              // starting.
	              if(!msManager.hasEnoughSpace(file, file.length())){
	                  onNoEnoughSpace();
	                  return;
	              }
	          }
	          
	          int fileCurrentCount = 0;
	          while(zipEntry != null)
	          {
	              if(fileCurrentCount % 10 == 0)
	              {
	                  Log.d(TAG, "fileCurrentCount="+ fileCurrentCount);
	              }
	              
	              if(mStop){
	                  Log.i(TAG,"stop in while loop");
	                  break;                  
	              }
	              // Reset each pass so a false left by an earlier wait does not carry over.
	              mResume = true;
	              
	              if(!msManager.hasEnoughSpace(file, 0)){
	                  onNoEnoughSpace();
	                  break;
	              }
	              
	              // Entry names are appended to the archive's folder; an entry equal to the
	              // archive's own path is skipped.
	              String name = dir + "/" + zipEntry.getName();
	              // skip the archive itself
	              String entryPath = name;
	              if (entryPath.equals(unzipFileName))
	              {
	                  Log.d(TAG, "==> same file: " + unzipFileName);
	                  zipEntry = zis.getNextEntry();
	                  continue;
	              }
	              
	              f = new File(name);
	              // An entry such as ../x resolves outside canonicalDir and is skipped rather than
	              // extracted.
	              String canonicalName = f.getCanonicalPath();
	              if (!canonicalName.equals(canonicalDir)
	                      && !canonicalName.startsWith(canonicalDir + File.separator))
	              {
	                  Log.d(TAG, "==> entry outside target dir: " + zipEntry.getName());
	                  zipEntry = zis.getNextEntry();
	                  continue;
	              }
	              if (f.exists())
	              {
	                  // if the same dir exist with the same name, continue
	                  if (zipEntry.isDirectory() && f.isDirectory())
	                  {
	                      zipEntry = zis.getNextEntry();
	                      continue;
	                  }
	                  
	                  Log.i(TAG , "handle same file issue");
	                  // With apply-to-all ticked, a stored keep answer skips the entry and still
	                  // advances the bar; a stored replace answer falls through to the overwrite
	                  // below.
	                  if(mbCheckBoxIsChecked){
	                      Log.i(TAG,"is for all");
	                      if (!mReplace ){
	                          Log.d(TAG, "==> Doesn't replace source file for all");
	                          zipEntry = zis.getNextEntry();
	                          Log.i(TAG, "update progress bar");
	                          fileCurrentCount++;
	                          mProgress.setProgress(fileCurrentCount);
	                          continue;
	                      }
	                      
	                  }else{
	                      Log.i(TAG,"show dialog");
	                      // Clears mResume and posts the matching conflict dialog, then polls
	                      // until a button or toStop sets mResume. An interrupt during join
	                      // propagates out of unzipFile.
	                      mResume = false;
	                      Message msg;
	                      if(!mbOnlyone ){
	                          msg = mEH.obtainMessage(MSG_SAMEFILE_EXISTS_ON_UNZIP, 0,0, null);
	                      }else{
	                          msg = mEH.obtainMessage(MSG_SAMEFILE_EXISTS_ON_UNZIP_ONLYONE,0,0,f.getName().trim());
	                      }
	                      mEH.sendMessage(msg);
	                      
	                      while (!mResume) {
	                          join(100);
	                      }
	                      
	                      if(mStop){
	                          Log.i(TAG,"stop by user");
	                          break;
	                      }
	                      
	                      // Keeping the only file ends extraction and shows the cancel reminder;
	                      // with several files only this entry is skipped, and it still counts on
	                      // the bar.
	                      if (!mReplace ){
	                          Log.d(TAG, "==> Doesn't  replace source file");  
	                          if(mbOnlyone){
	                              Log.i(TAG,"break for only one file");
	                              Message msgCancel = mEH.obtainMessage(MSG_CANCEL);
	                              mEH.sendMessage(msgCancel);
	                              break;
	                          }
	                          
	                          zipEntry = zis.getNextEntry();
	                          Log.i(TAG, "update progress bar");
	                          fileCurrentCount++;
	                          mProgress.setProgress(fileCurrentCount);
	                          continue;
	                      }
	                  }
	              }
	              
	              
	              // Missing parent folders are created, since an archive may list a file before
	              // its folder or have no folder entries at all.
	              if (!zipEntry.isDirectory())  
	              {  
	                  File deDir = f.getParentFile();
	                  if(!deDir.exists())
	                      deDir.mkdirs();
	                  
	                  FileOutputStream fos = null;
	                  Log.d(TAG, "==> decompressor file name :" + entryPath);
	                  fos = new FileOutputStream(f);
	                  byte[] buf = new byte[BUFF_SIZE];  
	                  int len;  
	                  // A stop in mid-entry deletes the partly written file; the bar advances only
	                  // for a file that still exists after the copy.
	                  while ((len = zis.read(buf)) > 0){
	                      if(mStop){
	                          Log.i(TAG,"stop in decompress file");
	                          f.delete();
	                          break;
	                      }
	                      
	                      fos.write(buf, 0, len);  
	                  }
	                  
	                  fos.close();
	                  if(f.exists()){
	                      fileCurrentCount++;
	                      mProgress.setProgress( fileCurrentCount );
	                      Log.i(TAG,"update progress bar");
	                  }
	              } else{  
	                  f.mkdir();
	                  Log.d(TAG, "==> zipEntry dir : " + zipEntry);
	              }  
	              // After a stop the current output is deleted, which for a folder entry removes
	              // it only when the folder is empty.
	              if (!mStop){
	                  Log.i(TAG,"before getNextEntry");
	                  zipEntry = zis.getNextEntry();
	                  Log.i(TAG,"after getNextEntry");
	              }else{
	                  Log.i(TAG,"stop in while loop");
	                  if(null != f && f.exists()){
	                      Log.i(TAG,"delete the file");
	                      f.delete();
	                  }
	                  break;
	              }
	          }
	          
	          
	          Log.i(TAG,"before closeEntry");
	          zis.closeEntry();
	          Log.i(TAG,"after closeEntry");

		}


	}
}
