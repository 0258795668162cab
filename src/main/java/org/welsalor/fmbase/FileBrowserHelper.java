/*
 * Turns file-browser actions (share, rename, delete, compress, decompress, copy, cut, new file,
 * properties) into input or confirmation dialogs. It then starts FileMan or FileCompressor for a
 * result, passing a request code both in the Bundle and to startActivityForResult. Batch actions
 * read the marked files and the pending operation from the static FileClipBoard singleton, so that
 * state is shared by every helper instance. Several paths dereference mFileBrowser without a
 * check, so they need the wrapper constructor. The properties dialog starts a FileAttributeThread
 * that walks the tree, counts into this helper's fields and posts refresh messages to the
 * browser's handler.
 */
package org.welsalor.fmbase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.base.BaseDialog;

import java.io.File;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.util.DateUtil;
import org.welsalor.base.widget.dialog.CustomViewDialog;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.activity.FileCompressor;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileDialog;
import org.welsalor.fmbase.util.FileUtil;

public class FileBrowserHelper {

	/**
	 * Walker thread whose run is supplied by onAttri; mStop is volatile so a toStop call from the
	 * UI thread is seen by the walker without locking.
	 */
	public class FileAttributeThread extends Thread {
		volatile boolean mStop = false;
		Context mContext;

		public FileAttributeThread(Context context) {
			mContext = context;
		}

		public void toStop() {
			mStop = true;
		}

		/**
		 * Routes the update through the browser's handler as MSG_ATTRIBUTE_RESULT, so the view is
		 * refreshed on the handler's thread rather than the walker thread. Needs mFileBrowser to
		 * be set.
		 */
		public void onAttributeResult() {
			Message msg = mFileBrowser.mBrowserHandler
					.obtainMessage(FileBrowser.FileBrowserWrapper.MSG_ATTRIBUTE_RESULT, 0,
							0, null);
			mFileBrowser.mBrowserHandler.sendMessage(msg);
		}
	}

	/**
	 * Static, so marked files and the operation code (1 copy, 2 cut, 3 delete, 4 compress, as set
	 * in this class) are shared by every helper instance.
	 */
	private static FileClipBoard mfcbMarked = FileClipBoard.getInstance();

	/**
	 * Written by the walker thread during getFileAttri and read by updateFileAttriInfo; onAttri
	 * resets them, with subDirNum starting at -1.
	 */
	private int subDirNum = 0;
	private int fileNum = 0;
	private long fileSize = 0;
	/**
	 * Bound by onAttri and null before its first call; updateFileAttriInfo skips any that are
	 * still null.
	 */
	private TextView mtvSubDirNum;
	private TextView mUpdateTime;
	private TextView mtvSubFileNum;
	private TextView mtvTotalSize;

	private Activity mActivity;

	private InputMethodManager inputMethodManager;
	
	/**
	 * Stays null when built with the Activity-only constructor.
	 */
	private FileBrowser.FileBrowserWrapper mFileBrowser;

	/**
	 * Current walker; each onAttri call stops and replaces it, and the dialog's confirm clears it.
	 */
	public FileAttributeThread mAttributeThread = null;

	public FileBrowserHelper(Activity activity) {
		mActivity = activity;
		// Fetched once and used to hide the keyboard after a compress name is accepted.
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public FileBrowserHelper(FileBrowser.FileBrowserWrapper wrapper) {
		this(wrapper.getActivity());
		mFileBrowser = wrapper;
	}

	/**
	 * share a file through the system chooser
	 * 
	 * @param file
	 */
	public void sendFile(File file) {
		if (file == null || !file.exists()) {
			Toast.makeText(mActivity, R.string.pleaseselectfile,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// ACTION_SEND carries the file as EXTRA_STREAM, with the MIME type and Uri supplied by
		// FileUtil.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType(FileUtil.getMimeTypeOfFile(file));
		intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(mActivity, file));

		String title = String.format(
				mActivity.getString(R.string.dlg_share_title_fmt),
				file.getName());
		// The chooser lists targets for the share; if none can be started, the same toast as a
		// missing file is shown.
		try {
			mActivity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mActivity, R.string.pleaseselectfile,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * rename file
	 * 
	 * @param file
	 */
	public void onRename(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		checkThenRename(file);
	}

	/**
	 * Builds the rename dialog. reOpen calls this method again from scratch, so after a rejected
	 * name the user starts over with the original name prefilled.
	 */
	public void checkThenRename(final File file) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_content_newname,
				null);
		TextView fileTextView = (TextView) view.findViewById(R.id.filename_view);
		final EditText eText = (EditText) view.findViewById(R.id.filename_edit);
		fileTextView.setText(R.string.dlg_rename_msg_input);
		// The prefilled text; it is compared with the entered name to detect no change, and its
		// extension is read for the change-extension check.
		final String nameWithoutExt = FMBaseActivityHelper.me().translateFileName(file.getAbsolutePath());
		eText.setText(nameWithoutExt);
		// The filter limits typing to 85 characters; the listener checks the same limit again.
		eText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				85) });
		// For a file only the part before the extension is preselected, so with "report.pdf"
		// characters 0 to 6 are selected and typing keeps ".pdf"; a directory selects its whole
		// name on focus.
		if (file.isFile()) {
			String s = FileUtil.getFileNameWithoutExt(nameWithoutExt);
			eText.setSelection(0, s.length());
		} else {
			eText.setSelectAllOnFocus(true);
		}
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				checkThenRename(file);
			}			
		};
		final DialogInterface.OnClickListener renameListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Order of checks: empty stem shows nameempty and reopens, more than 85 characters
				// shows name_too_long, an unchanged name returns quietly, an unusable name
				// reopens, an extension change on a file asks first, then an existing target
				// blocks the rename.
				final String name = eText.getText().toString().trim();

				String s = FileUtil.getFileNameWithoutExt(name);
				if (s.length() > 0 && name.length() <= 85) {
					if (nameWithoutExt.equals(name)) {
						return;
					}
					if (!FileUtil.isNameUseable(name, file.isDirectory())) {
						Toast.makeText(mActivity, R.string.namebad,
								Toast.LENGTH_SHORT).show();
						mFileBrowser.mBrowserHandler.post(reOpen);
						return;
					}
					String extNew = FileUtil.getExtension(name);
					String extOld = FileUtil.getExtension(nameWithoutExt);
					// Only files get the extension prompt, e.g. "a.txt" to "a.md"; renaming a
					// directory skips straight to the existence check.
					if (file.isFile()
							&& !extNew.equals(extOld)) { // 文件的扩展名改变了
						final DialogInterface.OnClickListener renameContinueListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The target is built under the same parent; if it exists, a
								// one-button message is shown whose OK reopens the rename dialog.
								File f = new File(file.getParent() + "/" + name);
								if (f.exists()) {
									DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											mFileBrowser.mBrowserHandler.post(reOpen);
										}
									};
									FileDialog.DialogButton btn = new FileDialog.DialogButton(R.string.alert_dialog_ok, okListener);
									FileDialog.showMsgWithOneButton(mActivity, R.string.dlg_rename_title,
											R.string.dlg_rename_msg_file_existed, btn);

								} else {
									renameFile(file.getParent(), file.getName(),
											name);
								}
							}
						};

						FileDialog.DialogButton btnContinue = new FileDialog.DialogButton(R.string.alert_dialog_ok, renameContinueListener);
						FileDialog.DialogButton btnCancel = new FileDialog.DialogButton(R.string.alert_dialog_cancel, null);

						FileDialog.showMsgWithTwoButton(mActivity, R.string.dlg_rename_title,
								R.string.dlg_rename_msg_change_ext, btnContinue, btnCancel);
					} else { // 文件的扩展名没有改变 或者 操作的是文件夹
						// Same existence check as the extension branch, used for directories and
						// for files whose extension is unchanged.
						File f = new File(file.getParent() + "/" + name);
						if (f.exists()) {
							DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mFileBrowser.mBrowserHandler.post(reOpen);
								}
							};
							FileDialog.DialogButton btn = new FileDialog.DialogButton(R.string.alert_dialog_ok, okListener);
							FileDialog
									.showMsgWithOneButton(
											mActivity,
											R.string.dlg_rename_title,
											R.string.dlg_rename_msg_file_existed,
											btn);

						} else {
							renameFile(file.getParent(), file.getName(), name);
						}
					}
				} else if (name.length() > 85) {
					// Unlike the empty-name branch, this failure does not reopen the dialog.
					Toast.makeText(mActivity, R.string.name_too_long,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Toast.makeText(mActivity, R.string.nameempty,
							Toast.LENGTH_SHORT).show();
					mFileBrowser.mBrowserHandler.post(reOpen);
					return;
				}
			}
		};
		FileDialog.DialogButton renameButton = new FileDialog.DialogButton(R.string.alert_dialog_ok, renameListener);
		FileDialog.showMsg(mActivity, R.string.dlg_rename_title, 0, view, renameButton, null, FileDialog.DEFAULT_BUTTON_CANCEL);
	}

	/**
	 * a method to enter FileMan and execute rename operation
	 * 
	 * @param parentPath
	 * @param oldName
	 * @param newName
	 */
	private void renameFile(String parentPath, String oldName, String newName) {
		// FileMan is started for a result with code 4, the same value the bundle carries as
		// request_code, along with the parent path and both names.
		Intent intent = new Intent();
		intent.setClass(mActivity, FileMan.class);

		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 4);
		bundle.putString("parent path", parentPath);
		bundle.putString("oldName", oldName);
		bundle.putString("newName", newName);

		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 4);
	}

	public void onDelete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		checkThenDel(file);
	}

	/**
	 * Picks the confirmation text by type, with a separate warning for a directory named "gpsmap";
	 * a path that is neither a file nor a directory gets no dialog.
	 */
	public void checkThenDel(final File file) {
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				delFile(file);
				return;
			}
		};

		FileDialog.DialogButton okButton = new FileDialog.DialogButton(R.string.alert_dialog_ok, okListener);
		FileDialog.DialogButton cancelButton = new FileDialog.DialogButton(R.string.alert_dialog_cancel, null);

		if (file.isDirectory()) {
			String dirName = file.getName();
			if (dirName.equals("gpsmap")) {
				FileDialog.showMsgWithTwoButton(mActivity, R.string.dlg_delete_title,
						R.string.alert_dialog_delete_gpsmap, okButton, cancelButton, true);
			} else {
				FileDialog.showMsgWithTwoButton(mActivity, R.string.dlg_delete_title,
						R.string.alert_dialog_delete_dir, okButton, cancelButton, true);
			}
		} else if (file.isFile()) {
			FileDialog.showMsgWithTwoButton(mActivity, R.string.dlg_delete_title,
					R.string.alert_dialog_delete_file, okButton, cancelButton, true);
		}
	}

	private void delFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Single-path delete uses code 3 with srcfrom 13 and the path in the bundle, while the
		// marked-list delete uses srcfrom 14 with no path.
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 3);
		bundle.putInt("srcfrom", 13);
		bundle.putString("path", file.toString());
		// With a wrapper the request goes through callFileManDoAction; without one FileMan is
		// started directly with the same code 3.
		if (mFileBrowser != null) {
			mFileBrowser.callFileManDoAction(bundle, 3);
		} else {
			Intent intent = new Intent();
			intent.setClass(mActivity, FileMan.class);
			intent.putExtras(bundle);
			mActivity.startActivityForResult(intent, 3);
		}
	}

	public void onDecompress(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		checkThenDecompress(file);
	}

	/**
	 * asks for confirmation, then deletes the marked files
	 */
	public void onDelete() {
		// Nothing is marked, so the browser leaves via onBack instead of asking.
		if (mfcbMarked.isEmpty()) {
			mFileBrowser.onBack();
			return;
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delFile();
			}
		};
		FileDialog.DialogButton deleteButton = new FileDialog.DialogButton(R.string.alert_dialog_ok, listener);

		// The message is chosen from the first marked file only, so a list starting with a folder
		// gets the folder warning even if the rest are files.
		if (mfcbMarked.getFile(0).isDirectory()) {
			FileDialog.showMsgWithTwoButton(mActivity, R.string.dlg_delete_title,
					R.string.alert_dialog_delete_dir, deleteButton, FileDialog.DEFAULT_BUTTON_CANCEL, true);
		} else if (mfcbMarked.getFile(0).isFile()) {
			FileDialog.showMsgWithTwoButton(mActivity, R.string.dlg_delete_title,
					R.string.alert_dialog_delete_file, deleteButton, FileDialog.DEFAULT_BUTTON_CANCEL, true);

		}
	}

	/**
	 * delete marked files
	 */
	private void delFile() {
		if (mfcbMarked.isEmpty()) {
			Toast.makeText(mActivity, R.string.error_file_does_not_exists,
					3).show();
			return;
		}
		// Operation 3 on the clipboard tells the receiving side to treat the marked list as a
		// delete; the bundle itself holds only the codes.
		mfcbMarked.setOperation(3);

		Intent intent = new Intent();
		intent.setClass(mActivity, FileMan.class);
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 3);
		bundle.putInt("srcfrom", 14);
		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 3);
	}

	private void checkThenDecompress(File file) {
		// Only files accepted by FileUtil.isCompressFile reach FileCompressor; others get a toast.
		if (FileUtil.isCompressFile(file)) {
			decompressFile(file);
		} else {
			Toast.makeText(mActivity, R.string.invalid_compressfile,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void decompressFile(File file) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String fileName = file.getName();
		String directoryName = "";
		// Extraction goes into the browser's current directory, or the external storage root when
		// none is set.
		if (mFileBrowser.mCurDir != null) {
			directoryName = mFileBrowser.mCurDir.getPath();
		} else {
			directoryName = Environment.getExternalStorageDirectory().getPath();
		}

		bundle.putString("toDir", directoryName);
		bundle.putString("filename", fileName);
		// The .zip test ignores case; "zipfile" joins the target directory and the name rather
		// than using the file's own path.
		if (fileName.toLowerCase().endsWith(".zip")) {
			bundle.putBoolean("ZIP", true);
			bundle.putString("zipfile", directoryName + "/" + fileName);
		} else {
			bundle.putBoolean("ZIP", false);
		}

		bundle.putInt("request_code", 6);

		intent.setClass(mActivity, FileCompressor.class);
		intent.putExtras(bundle);
		mActivity
				.startActivityForResult(intent, 6);
	}

	/**
	 * compress file
	 * 
	 * @param file
	 */
	public void onCompress(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		checkThenCompress(file);
	}

	/**
	 * Builds the archive-name dialog; reOpen rebuilds it with the default name after any rejected
	 * input.
	 */
	private void checkThenCompress(final File file) {
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				checkThenCompress(file);
			}			
		};
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_content_newname,
				null);
		TextView fileTextView = (TextView) view.findViewById(R.id.filename_view);
		final EditText eText = (EditText) view.findViewById(R.id.filename_edit);
		fileTextView.setText(R.string.tv_compress_name);
		// Long names are cut so the default fits the 85 limit: a 90-character name becomes 81
		// characters plus ".zip", 85 in total, with only the 81-character stem selected.
		if (file.getName().length() >= 85) {
			eText.setText(file.getName().substring(0,81)+".zip");
			eText.setSelection(0, file.getName().substring(0,81).length());
		} else {
			eText.setText(file.getName() + ".zip");
			eText.setSelection(0, file.getName().length());
		}
		
		eText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				85) });

		new CustomViewDialog.Builder(mActivity)
				.setTitle(R.string.dlg_compress_title)
				.setView(view)
				.setConfirm(R.string.alert_dialog_ok)
				.setCancel(R.string.cancel)
				.setListener(new CustomViewDialog.OnClickListener() {
					@Override
					public void onConfirm(BaseDialog dialog) {
						// Empty or over-85 names show a toast and reopen, unusable names reopen,
						// and a missing ".zip" is appended after cutting to 81, so an 84-character
						// entry becomes 81 plus ".zip".
						String s = eText.getText().toString().trim();
						if (s.length() <= 0 || s.length() > 85) {
							if (s.length() > 85) {
								Toast.makeText(mActivity,
										R.string.name_too_long,
										Toast.LENGTH_SHORT).show();
								mFileBrowser.mBrowserHandler.post(reOpen);
							} else {
								Toast.makeText(mActivity, R.string.nameempty,
										Toast.LENGTH_SHORT).show();
								mFileBrowser.mBrowserHandler.post(reOpen);
							}
							return;
						}

						if (!FileUtil.isNameUseable(s, false)) {
							Toast.makeText(mActivity, R.string.namebad,
									Toast.LENGTH_SHORT).show();
							mFileBrowser.mBrowserHandler.post(reOpen);
							return;
						}
						if (!s.endsWith(".zip")) {
							if (s.length() > 81) {
								s = s.substring(0, 81) + ".zip";
							} else {
								s = s + ".zip";
							}
						}
						compressFile(file, s);
						// The keyboard is hidden only after compressFile has been called.
						if (inputMethodManager.isActive() && eText != null) {
							inputMethodManager.hideSoftInputFromWindow(
									eText.getWindowToken(), 0);
						}
						return;
					}
				}).show();

		// Focus and the forced keyboard are posted 150 ms after show has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				eText.requestFocus();
				((InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(eText, InputMethodManager.SHOW_FORCED);
			}
		}, 150);
	}

	/**
	 * Uses request code 5 with the source's absolute path and the chosen archive name; the output
	 * directory depends on edit mode and where the edit request came from.
	 */
	private void compressFile(File file, String dialogInputText) {
		Intent intent = new Intent();
		intent.setClass(mActivity, FileCompressor.class);
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 5);
		bundle.putString("srcfile", file.getAbsolutePath());
		bundle.putString("rarname", dialogInputText);
		// In edit mode the clipboard operation becomes 4 with srcfrom 14. Origin 0 uses the
		// current directory, origin 1 the search path, and any other origin the storage root plus
		// mShowCompressFileMessage. A missing or non-directory search path returns without
		// starting anything.
		if (mFileBrowser.isEditMode()) {
			mfcbMarked.setOperation(4);
			bundle.putInt("srcfrom", 14);
			if (mFileBrowser.mEditRequestFrom == 0) {
				bundle.putString("toDir", mFileBrowser.mCurDir.getPath());
			} else if (mFileBrowser.mEditRequestFrom == 1) {
				if (mFileBrowser.mPathToSearch == null) {
					return;
				}
				File filePathToSearch = new File(mFileBrowser.mPathToSearch);
				if (!filePathToSearch.exists() || !filePathToSearch.isDirectory()) {
					return;
				}
				bundle.putString("toDir", mFileBrowser.mPathToSearch);
			} else {
				bundle.putString("toDir", Environment
						.getExternalStorageDirectory().getAbsolutePath());
				mFileBrowser.mShowCompressFileMessage = true;
			}
		} else {
			// Outside edit mode srcfrom is 13 and the output goes to the current directory or the
			// storage root.
			bundle.putInt("srcfrom", 13);
			if (mFileBrowser.mCurDir != null) {
				bundle.putString("toDir", mFileBrowser.mCurDir.getPath());
			} else {
				bundle.putString("toDir", Environment
						.getExternalStorageDirectory().getAbsolutePath());
			}
		}
		intent.putExtras(bundle);
		mActivity
				.startActivityForResult(
						intent,
						5);
	}

	/**
	 * 
	 * compress marked files
	 */
	public void onCompress() {
		// Only the first marked file is passed to the name dialog.
		if (mfcbMarked.isEmpty()) {
			mFileBrowser.onBack();
			return;
		}
		File file = mfcbMarked.getFile(0);
		checkThenCompress(file);
	}

	public void onPaste() {
		// 1=copy, 2=cut
		if (mfcbMarked.hasValidData()) {
			if (mfcbMarked.getOperation() == 1) {
				copyFile();
			} else if (mfcbMarked.getOperation() == 2) {
				cutFile();
			}
		}
	}

	private void cutFile() {
		if (mfcbMarked.isEmpty()) {
			Toast.makeText(mActivity, R.string.nosource, Toast.LENGTH_SHORT).show();
			return;
		}
		// Destination rule: a selected file pastes into its parent, a selected directory pastes
		// into the current directory (not into that directory), anything else gives "". With no
		// selection the current directory is used.
		FileItem selectedItem = (FileItem) mFileBrowser.mFileList.getSelectedItem();
		String destPath = null;
		if (selectedItem != null) {
			if (selectedItem.getFile().isFile()) {
				destPath = selectedItem.getFile().getParent();
			} else if (selectedItem.getFile().isDirectory()) {
				destPath = mFileBrowser.mCurDir.getPath();
			} else {
				destPath = "";
			}
		} else {
			destPath = mFileBrowser.mCurDir.getPath();
		}
		// A folder cannot be moved into itself or a descendant: marked /sdcard/a with destination
		// /sdcard/a/b contains "/sdcard/a/" and is refused, while /sdcard/ab is allowed.
		for (int i = 0; i < mfcbMarked.getSize(); i++) {
			if (mfcbMarked.getFile(i).isDirectory() && (destPath.equals(mfcbMarked.getFile(i).getAbsolutePath()) || 					
					destPath.contains(mfcbMarked.getFile(i).getAbsolutePath() + "/"))) { 
				Toast.makeText(mActivity, R.string.cantCutForSame, Toast.LENGTH_SHORT).show();
	
				return;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 2);
		bundle.putString("destination", destPath);
		// Cut uses request code 2 through the wrapper, which carries only the destination.
		mFileBrowser.callFileManDoAction(bundle, 2);
	}

	private void copyFile() {
		if (mfcbMarked.isEmpty()) {
			Toast.makeText(mActivity, R.string.nosource, 3).show();
			return;
		}

		// Same destination rule as cutFile, but a null mCurDir gives an empty destination, which
		// stops the copy with a copyError toast.
		FileItem selectedItem = (FileItem) mFileBrowser.mFileList.getSelectedItem();
		String dest = null;

		if (selectedItem != null && null != selectedItem.getFile()) { 
			if (selectedItem.getFile().isFile()) {
				dest = selectedItem.getFile().getParent();
			} else if (selectedItem.getFile().isDirectory() && mFileBrowser.mCurDir != null) {

					dest = mFileBrowser.mCurDir.getPath();
			} else {
				dest = "";
			}
		} else {
			if (mFileBrowser.mCurDir != null) {
				dest = mFileBrowser.mCurDir.getPath();
			} else {
				dest = "";
			}
		}

		if (dest == null || dest.length() == 0) {
			Toast.makeText(mActivity, R.string.copyError, 3)
					.show();
			return;
		}

		// Same self-or-descendant rule as cutFile; a match aborts the whole copy before anything
		// is sent.
		for (int i = 0; i < mfcbMarked.getSize(); i++) {			
			if ( (null == mfcbMarked.getFile(i) || mfcbMarked.getFile(i).isDirectory())
					&& (dest.equals(mfcbMarked.getFile(i).getAbsolutePath()) ||
							dest.contains(mfcbMarked.getFile(i).getAbsolutePath() + "/"))) {
				Toast.makeText(mActivity, R.string.cantCopyForSame, 3).show();

				return;
			}

		}
		Bundle bundle = new Bundle();
		bundle.putInt("request_code", 1);
		bundle.putString("destination", dest);
		// Copy uses request code 1 through the wrapper.
		mFileBrowser.callFileManDoAction(bundle, 1);
	}

	/**
	 * Builds but does not show the new-file dialog; the caller shows it. The prefilled name comes
	 * from FileUtil.getDefaultFileName for the current directory. The 81-character filter leaves
	 * room for a four-character extension within 85.
	 */
	private BaseDialog createNewFileDlg(final int type, int dlgTitleId,
			int editBoxTitleId, final String fileExtension, int defaultNameId,
			final Runnable reOpen) {

		View view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_content_newname,
				null);
		TextView tv_doc = (TextView) view.findViewById(R.id.filename_view);
		tv_doc.setText(editBoxTitleId);
		final EditText eText_doc = (EditText) view.findViewById(R.id.filename_edit);
		eText_doc.setText(FileUtil.getDefaultFileName(mFileBrowser.mCurDir,
				mFileBrowser.getResources().getString(defaultNameId),
				fileExtension));
		eText_doc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				81) });
		eText_doc.selectAll();
		BaseDialog dlg = new CustomViewDialog.Builder(mActivity)
				.setTitle(dlgTitleId)
				.setView(view)
				.setConfirm(R.string.alert_dialog_ok)
				.setCancel(R.string.cancel)
				.setListener(new CustomViewDialog.OnClickListener() {
					@Override
					public void onConfirm(BaseDialog dialog) {
						String name = eText_doc.getText().toString().trim();
						if (name == null || name.length() == 0) {
							Toast.makeText(mActivity, R.string.nameempty,
									Toast.LENGTH_SHORT).show();
							mFileBrowser.mBrowserHandler.post(reOpen);
							return;
						}

						// The extension is appended when missing, e.g. "notes" becomes
						// "notes.txt"; a null extension leaves the name as typed.
						if ((fileExtension != null)
								&& (!name.endsWith(fileExtension))) {
							name += fileExtension;
						}

						// Checked after the extension is added, so 81 typed characters plus ".doc"
						// is exactly 85 and passes.
						if ((FileUtil.getFileNameWithoutExt(name).length() <= 0)
								|| (name.length() > 85)) {
							if (name.length() > 85) {
								Toast.makeText(mActivity,
										R.string.name_too_long,
										Toast.LENGTH_SHORT).show();
								mFileBrowser.mBrowserHandler.post(reOpen);
							} else {
								Toast.makeText(mActivity, R.string.nameempty,
										Toast.LENGTH_SHORT).show();
								mFileBrowser.mBrowserHandler.post(reOpen);
							}
							return;
						}
						if (!FileUtil.isNameUseable(name, true)) {
							Toast.makeText(mActivity, R.string.namebad,
									Toast.LENGTH_SHORT).show();
							mFileBrowser.mBrowserHandler.post(reOpen);
							return;
						}
						// A name that already exists in the current directory shows an error whose
						// OK reopens the dialog; otherwise createOffice runs.
						File f = new File(mFileBrowser.mCurDir.getAbsolutePath()
								+ "/" + name);
						if (f.exists()) {
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mFileBrowser.mBrowserHandler.post(reOpen);
								}
							};
							FileDialog.DialogButton btn = new FileDialog.DialogButton(R.string.alert_dialog_ok, listener);
							FileDialog.showMsgWithOneButton(mActivity, R.string.dlg_error_title,
									R.string.dlg_rename_msg_file_existed, btn);
						} else {
							createOffice(name, type);
						}
					}
				})
				.create();
		// Keeps the keyboard visible and lets the dialog resize above it.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				eText_doc.requestFocus();
				((InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(eText_doc,
								InputMethodManager.SHOW_FORCED);
			}
		}, 150);

		return dlg;
	}

	/**
	 * create a new file of the given type in the current directory
	 * 
	 * @param type
	 */
	public void onNewFile(final int type) {
		// Values outside 0 to 5 are ignored; 0, and any value in range that matches no NEW_FILE
		// case, leave inputDialog null so nothing is shown.
		if (type < 0 || type > 5) {
			return;
		}
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				onNewFile(type);
			}			
		};

		BaseDialog inputDialog = null;
		switch (type) {
		case 0:
			return;
		case FileBrowser.FileBrowserWrapper.NEW_FILE_DOC:
			inputDialog = createNewFileDlg(FileBrowser.FileBrowserWrapper.NEW_FILE_DOC, R.string.dlg_newdoc_title,
					R.string.dlg_newdoc_msg_input, ".doc",
					R.string.default_doc_name, reOpen);
			break;
		case FileBrowser.FileBrowserWrapper.NEW_FILE_XLS:
			inputDialog = createNewFileDlg(FileBrowser.FileBrowserWrapper.NEW_FILE_XLS, R.string.dlg_newxls_title,
					R.string.dlg_newxls_msg_input, ".xls",
					R.string.default_xls_name, reOpen);
			break;
		case FileBrowser.FileBrowserWrapper.NEW_FILE_PPT:
			inputDialog = createNewFileDlg(FileBrowser.FileBrowserWrapper.NEW_FILE_PPT, R.string.dlg_newppt_title,
					R.string.dlg_newppt_msg_input, ".ppt",
					R.string.default_ppt_name, reOpen);
			break;
		case FileBrowser.FileBrowserWrapper.NEW_FILE_TXT:
			inputDialog = createNewFileDlg(FileBrowser.FileBrowserWrapper.NEW_FILE_TXT, R.string.dlg_newtxt_title,
					R.string.dlg_newtxt_msg_input, ".txt",
					R.string.default_txt_name, reOpen);
			break;
		case FileBrowser.FileBrowserWrapper.NEW_FILE_OTHER:
			inputDialog = createNewFileDlg(FileBrowser.FileBrowserWrapper.NEW_FILE_OTHER, R.string.dlg_newother_title,
					R.string.dlg_newother_msg_input, null,
					R.string.default_other_name, reOpen);
			break;
		}
		if (inputDialog != null) {
			inputDialog.show();
		}
	}

	private void createOffice(String fileName, int type) {
		// Requires at least 20480 bytes free on the configured phone directory, not the current
		// one; e.g. 4 free blocks of 4096 bytes give 16384 and show the no-space alert.
		StatFs statfs = new StatFs(FMBaseConfig.me().getPhoneDir().getAbsolutePath());
		long blocks = statfs.getAvailableBlocks();
		long blocksize = statfs.getBlockSize();

		if (blocks * blocksize < 20480L) {
			ActivityHelper.me().showAlertDialog(mActivity,
					mActivity.getString(R.string.nospaceonsd));
			return;
		}

		String parentPath = mFileBrowser.mCurDir.getAbsolutePath();
		File file = new File(parentPath);

		// If the current path is a file, nothing is created.
		if (file.isFile()) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(mActivity, FileMan.class);

		Bundle bundle = new Bundle();
		// Creation is delegated to FileMan with request code 9, the parent path, the name and the
		// type.
		bundle.putInt("request_code", 9);
		bundle.putString("parent path", parentPath);
		bundle.putString("file name", fileName);
		bundle.putInt("type", type);

		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 9);
	}

	/**
	 * Copies the current counter values into whichever views onAttri has bound; the size is
	 * formatted by FileUtil.
	 */
	public void updateFileAttriInfo() {
		if (mtvSubFileNum != null) {
			mtvSubFileNum.setText(String.valueOf(fileNum));
		}

		if (null != mtvTotalSize) { 
			mtvTotalSize.setText(FileUtil.getFileSizeString(
					mActivity, fileSize));
		}

		if (null != mtvSubDirNum) { 
			mtvSubDirNum.setText(String.valueOf(subDirNum));
		}
	}

	/**
	 * Depth-first walk that counts visible files and their bytes and visible directories, skipping
	 * hidden entries and everything under them. It casts the current thread to
	 * FileAttributeThread, so it must run on one.
	 */
	protected void getFileAttri(File file) {
		if (file == null) {
			return;
		} else {
			if (file.isFile() && !file.isHidden()) {
				fileNum++;
				fileSize += file.length();
				// Every tenth file or directory sends an update; the check below also sends one
				// after each visited entry unless a stop was requested.
				if ((fileNum % 10) == 0) {
					if (mAttributeThread != null) {
						mAttributeThread.onAttributeResult();
					}
				}
			} else if (file.isDirectory() && !file.isHidden()) {
				// The root directory is counted here too, which is why onAttri starts subDirNum at
				// -1.
				subDirNum++;
				if ((subDirNum % 10) == 0) {
					if (mAttributeThread != null) {
						mAttributeThread.onAttributeResult();
					}
				}
				File[] listFile = file.listFiles();
				if (listFile != null) {
					for (int i = 0; i < listFile.length; i++) {
						// A stop request is seen only between siblings, so the walk ends after the
						// current child's subtree returns. Each walk reads its own thread's flag.
						if (((FileAttributeThread) Thread.currentThread()).mStop) {
							break;
						}
						getFileAttri(listFile[i]);

					}
				}
			}
			if (mAttributeThread != null && !mAttributeThread.mStop) {
				mAttributeThread.onAttributeResult();
			}
		}
	}

	/**
	 * Show Attribute Of file
	 * 
	 * @param file
	 *            ,the file which will be show
	 */
	public void onAttri(final File file) {

		if (file == null || !file.exists()) {
			return;
		}
		// A walk still running for an earlier dialog is stopped before the counters are reset.
		if (mAttributeThread != null) {
			mAttributeThread.toStop();
			// join waits until the old walk finishes its current subtree, so two walkers never
			// write the counters at once; an interrupt is ignored and the reset goes ahead.
			try {
				mAttributeThread.join();
			} catch (InterruptedException e) {
			}
		}
		// Starting at -1 cancels the root's own count: a folder with three subfolders is
		// incremented four times and shows 3.
		subDirNum = -1;
		fileNum = 0;
		fileSize = 0;
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.file_attri, null);
		TextView tvFileName = (TextView) view.findViewById(R.id.filename);
		mtvSubDirNum = (TextView) view.findViewById(R.id.subdir);
		mtvSubFileNum = (TextView) view.findViewById(R.id.subfile);
		TextView tvFileType = (TextView) view.findViewById(R.id.filetype);
		mtvTotalSize = (TextView) view.findViewById(R.id.totalsize);
		mUpdateTime = (TextView) view.findViewById(R.id.updatetime);
     
		// The views are bound before the walker starts, so its first refresh can already reach
		// them.
		this.mAttributeThread = new FileAttributeThread(mActivity) {
			public void run() {
				getFileAttri(file);
			}
		};
		mAttributeThread.start();

		final String updateTime = DateUtil.dateTimeString(file.lastModified());
		
		mUpdateTime.setText(updateTime);
		final String fileName = file.getName();
		tvFileName.setText(fileName);
		View faTrFileType = view.findViewById(R.id.fa_tr_file_type);
		View faTrFolderNum = view.findViewById(R.id.fa_tr_folder_num);
		View faTrFileNum = view.findViewById(R.id.fa_tr_file_num);
		// Directories show the folder and file counts, files show a type string; anything else
		// keeps the layout's defaults.
		if (file.isDirectory()) {			
			faTrFolderNum.setVisibility(View.VISIBLE);
			faTrFileNum.setVisibility(View.VISIBLE);
			faTrFileType.setVisibility(View.GONE);
		} else if (file.isFile()) {
			faTrFolderNum.setVisibility(View.GONE);
			faTrFileNum.setVisibility(View.GONE);
			faTrFileType.setVisibility(View.VISIBLE);
			tvFileType.setText(FileUtil.getFileTypeString(mActivity, file));			
		}
		String title = String.format(mActivity.getString(R.string.alert_dialog_attribute_of),
								fileName);
		CustomViewDialog.Builder builder = new CustomViewDialog.Builder(mActivity);
		builder.setTitle(title)
			.setView(view)
			.setConfirm(R.string.alert_dialog_ok)
			.setListener(new CustomViewDialog.OnClickListener() {
					@Override
					public void onConfirm(BaseDialog dialog) {
						// Confirm only requests a stop and drops the reference; the walk ends at
						// its next check between siblings, without a join.
						if (mAttributeThread != null) {
							mAttributeThread.toStop();
						}
						mAttributeThread = null;
					}
		});
		builder.show();
	}
}
