/*
 * Hides files by renaming them to dot-prefixed encoded names and records each original-to-fake
 * path pair through FakeFilesDao. encodeFile and encodeDir rename in place, decodeFile and
 * decodeDir restore from the recorded original path, and hideFile and showFile handle files
 * entering or leaving the configured hidden directory; on an SD card path that isn't writable,
 * renames, deletes and mkdirs go through root shell commands. After data changes, a debounced
 * handler message writes the records to map files, and loadFakeFilesInfo reads them back at app
 * create when no hidden directory is set yet. Static caches hold fake-to-original names and typed
 * lists of encoded files, filled on background threads guarded by static busy flags. A
 * file-manager listener keeps the records in step with user copies, moves, deletes, creates and
 * renames.
 */
package org.welsalor.pfbw.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.util.ShellUtil;
import org.welsalor.base.util.Utils;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.activity.PFBWVideoPlayActivity;
import org.welsalor.pfbw.activity.ViewDirImagesActivity;
import org.welsalor.pfbw.activity.ViewGifActivity;
import org.welsalor.pfbw.dao.FakeFilesDao;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

public abstract class PFBWActivityHelper extends FMBaseActivityHelper {
	/**
	 * me() returns whatever this holds; nothing in this class assigns it, so it is null until
	 * something else sets it.
	 */
	protected static PFBWActivityHelper instanceWrapper;
    /**
     * Handler message id; handleMsg runs saveFakeFilesInfo when it arrives.
     */
    private static final int MSG_SAVE_FAKE_FILES = 510;
    // splits a line "fakePath orgPath type needMediaScan" of the map files; the paths may hold spaces
    private static final String FAKE_FILES_LINE_SPLIT = " (?=/)| (?=\\d+( \\d+)?$)";

    /**
     * Set while a save thread runs, so a second save started meanwhile returns at once instead of
     * writing the map files twice.
     */
    private static boolean mIsSavingFakeFiles = false;
	private static boolean mIsLoadingFakeFiles = false;
	/**
	 * File type to FileItems of encoded files, rebuilt by syncTypedFilesHelper; a type's key
	 * appears in the order the cursor first yields it.
	 */
	private Map<Integer, List<FileItem>> mTypedFiles = new LinkedHashMap<Integer, List<FileItem>>();
	/**
	 * Keyed by the origin name passed to addParsedFileName, so isFileNameParsed and
	 * translateFileName must look up by that same origin string.
	 */
	private static Map<String, String> mParsedFileNameMap = new LinkedHashMap<String, String>();
	/**
	 * Fake path to original path, refilled from the DAO by updateCachedOrgFileNameMap; getOrgPath
	 * queries the DAO on a miss, so a stale or empty cache costs only speed.
	 */
	private static Map<String, String> mCachedOrgFileNameMap = new LinkedHashMap<String, String>();
	private static boolean mIsSyncingTypedFiles = false;

	public static PFBWActivityHelper me() {
		return instanceWrapper;
	}

	protected PFBWActivityHelper() {
	}

	@Override
	public void onCreate(Activity ctx, boolean isFirstLoad, String tag) {
		super.onCreate(ctx,  isFirstLoad, tag);
		if (isFirstLoad) {
			// Only the first load of an activity sets this flag; later loads leave the stored
			// value alone.
			PFBWConfig.me().setVitamioChecked(true);
		}
	}

	public void updateCachedOrgFileNameMap() {
		// Clears before refilling on another thread, so lookups in that window miss and fall
		// through to the DAO in getOrgPath.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mCachedOrgFileNameMap.clear();
                Cursor cursor = FakeFilesDao.me().getAll();
                // A null cursor skips the loop and the close, leaving the cache empty.
                while (null != cursor && cursor.moveToNext()) {
                    mCachedOrgFileNameMap.put(cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH), cursor.getString(PFBWConst.INDEX_FF_ORG_PATH));
                }
                if (null != cursor) {
                    cursor.close();
                }
			}
		}).start();
	}

	public String getOrgPath(String fakePath) {
		String orgPath = mCachedOrgFileNameMap.get(fakePath);
		// An empty cached value counts as a miss too; the DAO result may itself be null or empty
		// when no record exists, and every caller here checks with TextUtils.isEmpty.
		if (TextUtils.isEmpty(orgPath)) {
			return FakeFilesDao.me().getOrgPath(fakePath);
		}
		return orgPath;
	}

	public boolean isFileNameParsed(String newName) {
		// Checks keys, which addParsedFileName fills with the origin name, not the new one.
		return mParsedFileNameMap.containsKey(newName);
	}

	public void addParsedFileName(String origin, String newName) {
		mParsedFileNameMap.put(origin, newName);
	}
	@Override
	protected boolean handleMsg(Message msg) {
        // Returns true only for the save message; every other message goes to the base handler and
        // its result.
        if (msg.what == MSG_SAVE_FAKE_FILES) {
            saveFakeFilesInfo();
        } else {
            return super.handleMsg(msg);
        }
		return true;
	}

	public List<FileItem> getTypedFiles(int fileType) {
		// Null for a type no encoded record has, or before any sync has run.
		return mTypedFiles.get(fileType);
	}

	// file types: 0 image, 1 text, 2 video, 3 gif, 4 directory, 5 pdf, -1 other
	public int getFileType(String fileName, String filePath) {
        // A directory wins over any extension; only then is the name's extension matched with
        // endsWith, case-insensitively. Example "Clip.RMVB": lower "rmvb" fails "mpeg" and "rm"
        // but ends with "rmvb", giving TYPE_VIDEO; "x.mjpg" ends with "jpg" and counts as a
        // picture. No extension or no match returns -1.
        if (new File(filePath).isDirectory()) {
            return PFBWConst.TYPE_DIR;
        } else {
            final String ext = org.welsalor.fmbase.util.FileUtil.getExtension(fileName);
            if (!TextUtils.isEmpty(ext)) {
                String lowerExt = ext.toLowerCase();
                if (lowerExt.endsWith("png") ||lowerExt.endsWith("jpg") || lowerExt.endsWith("jpeg")) {
                    return PFBWConst.TYPE_PIC;
                } else if (lowerExt.endsWith("mpeg") || lowerExt.endsWith("rm") || lowerExt.endsWith("rmvb") || lowerExt.endsWith("mp4") || lowerExt.endsWith("mkv") ||
                        lowerExt.endsWith("avi") || lowerExt.endsWith("mov") || lowerExt.endsWith("flv")
                        || lowerExt.endsWith("f4v")) {
                    return PFBWConst.TYPE_VIDEO;
                } else if (lowerExt.endsWith("gif")) {
                    return PFBWConst.TYPE_GIF;
                } else if (lowerExt.endsWith("txt") ||lowerExt.endsWith("epub")) {
                    return PFBWConst.TYPE_BOOK;
                } else if (lowerExt.endsWith("pdf")) {
            		return PFBWConst.TYPE_PDF;
            	}
            }
            return -1;
        }
    }

	public void syncTypedFiles() {
		// The busy flag is checked on the new thread, so an overlapping call starts a thread that
		// exits at once; requireRefresh runs only after the rebuild finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mIsSyncingTypedFiles) return;
				mIsSyncingTypedFiles = true;
				syncTypedFilesHelper();
				requireRefresh();
				mIsSyncingTypedFiles = false;
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread and rebuilds the map from scratch from the encoded records. Any
	 * exception stops the loop but keeps the items already added, and the cursor is closed either
	 * way.
	 */
	public void syncTypedFilesHelper() {
		mTypedFiles.clear();
		Cursor cursor = FakeFilesDao.me().getAllEncode();
		try {
			while (null != cursor && cursor.moveToNext()) {
				final String fakePath = cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH);
				final int type = cursor.getInt(PFBWConst.INDEX_FF_FILE_TYPE);
				// Records of other files and of directories are not listed.
				if (type == -1 || type == PFBWConst.TYPE_DIR) continue;
				List<FileItem> list = mTypedFiles.get(type);
				if (null == list) {
					list = new ArrayList<FileItem>();
					mTypedFiles.put(type, list);
				}
				// Built from the fake path, so each list holds the renamed files as they sit on
				// disk; a null item is dropped.
				FileItem item = FileUtil.createFileItem(ctx(), new File(fakePath));
				if (null == item) continue;
				list.add(item);
			}
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

    @Override
    public void onAppCreate(Context appCtx) {
        super.onAppCreate(appCtx);
        // The hidden directory is chosen once, only when none is stored: the phone dir if there is
        // no SD card or it can't be written, otherwise whichever has more total blocks. Records
        // are then loaded on a background thread; any exception here is printed and startup goes
        // on.
        if (isEnableHideMode()) {
            try {
                if (PFBWConfig.me().getHiddenDir() == null) {
                    if (PFBWConfig.me().getSDCardDir() == null || !PFBWConfig.me().isSdcardCanWrite()) {
                        PFBWConfig.me().setHiddenDir(new File(PFBWConfig.me().getPhoneDir(), ".hiddenFB").getAbsolutePath());
                    } else {
                        // The phone dir wins only when strictly larger, so a tie places the hidden
                        // dir on the SD card.
                        if (org.welsalor.fmbase.util.FileUtil.getTotalBlockSize(ctx(), PFBWConfig.me().getPhoneDir())
                            > org.welsalor.fmbase.util.FileUtil.getTotalBlockSize(ctx(), PFBWConfig.me().getSDCardDir())) {
                            PFBWConfig.me().setHiddenDir(new File(PFBWConfig.me().getPhoneDir(), ".hiddenFB").getAbsolutePath());
                        } else {
                            PFBWConfig.me().setHiddenDir(new File(PFBWConfig.me().getSDCardDir(), ".hiddenFB").getAbsolutePath());
                        }
                    }
                    loadFakeFilesInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppLoaded() {
        super.onAppLoaded();
        if (isEnableHideMode()) {
            // The directory must exist before the scan below lists it.
            if (!PFBWConfig.me().getHiddenDir().exists()) {
                PFBWConfig.me().getHiddenDir().mkdirs();
            }
            // check hiddenDir
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Lists the whole tree on a background thread; any exception ends the scan
                        // silently.
                        Collection<File> files = FileUtils.listFilesAndDirs(PFBWConfig.me()
                                .getHiddenDir(), TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
                        for (File file : files) {
                            // Folders are skipped, and files already recorded as hidden are left
                            // alone, so only files put there outside this app are renamed and
                            // recorded.
                            if (null != file && !file.isDirectory() && !FakeFilesDao.me().isHideFaked(file.getAbsolutePath())) {
                                hideFile(file);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
        if (isEnableInnerMode() && !PFBWConfig.me().getInnerDir().exists()) {
            PFBWConfig.me().getInnerDir().mkdirs();
        }
        // Runs on every launch, whatever the modes, so getOrgPath can answer from memory.
        updateCachedOrgFileNameMap();
    }


	@Override
	public Class getVideoPlayActivityClass() {
		// Video opening defaults to on and the alternate player to off; null means no in-app
		// player is offered.
		if (Config.me().getBoolean("setting_file_open_video", true)) {
			if (Config.me().getBoolean("setting_file_open_video_old", false)) {
				return VideoActivity.class;
			} else {
				return PFBWVideoPlayActivity.class;
			}
		} else {
			return null;
		}
	}

	@Override
	public Class getGifViewActivityClass() {
		return ViewGifActivity.class;
	}

	@Override
	public Class getBookReaderActivityClass() {
		// Null means no in-app book reader is offered.
		return null;
	}

	@Override
	public Class getImageViewActivityClass() {
		// Null when the user turned in-app image viewing off; on by default.
		if (Config.me().getBoolean("setting_file_open_image", true)) {
			return ViewDirImagesActivity.class;
		} else {
			return null;
		}
	}

	public int encodeFile(File file) {
		// Same as the two-argument form with the media-scan flag set.
		return encodeFile(file, true);
	}

    public int encodeFile(File file, boolean needMediaScan) {
		// The new name stays in the same folder. Any result but RENAME_FAILED, including an
		// unconfirmed shell rename, is recorded as an encode pair, original path first.
		final String newName = encodeFileName(file);
		final File toFile = new File(file.getParentFile(), newName);
		int result = renameTo(file, toFile);
		if (result != PFBWConst.RENAME_FAILED) {
			FakeFilesDao.me().add(PFBWConst.FAKE_ENCODE, needMediaScan, file.getAbsolutePath(), toFile.getAbsolutePath());
			notifyMediaScanner(file);
		}
		return result;
	}

	protected void notifyMediaScanner(File file) {
		// Scans the parent folder of the given file, not the file itself, so the old name leaves
		// the media index.
		FileUtil.notifyMediaScanner(ctx(), file.getParentFile());
	}

	public static void log(String msg) {
		if (msg == null)
		{
			Log.d("CFJ", "PFBWActivityHelper " + msg);
		}
	}

	protected String encodeFileName(File file) {
		// A folder gets a dot plus an MD5 of its absolute path, so same-named folders in different
		// places get different names. A file keeps its base name URL-encoded: "My photo.jpg"
		// becomes ".My+photo" + "extPBext" + "jpg", i.e. ".My+photoextPBextjpg". The leading dot
		// hides it from most listings.
		if (file.isDirectory()) {
			return "." + Utils.md5(file.getAbsolutePath());
		} else {
			String orgName = file.getName();
			String ext = org.welsalor.fmbase.util.FileUtil.getExtensionWithoutDot(orgName);
			return "." + URLEncoder.encode(org.welsalor.fmbase.util.FileUtil.getFileNameWithoutExt(orgName)) + "extPBext" + ext;
		}
	}

	protected String decodeFileName(String fileName) {
		// Tries the "%%S%%" marker first, then "extPBext". Precondition: one of them is present,
		// else substring(1, -1) throws. Example ".My+photoextPBextjpg": index 9, substring(1, 9)
		// is "My+photo", decoding gives "My photo", and the text after the marker adds ".jpg".
		String extSeperate = "%%S%%";
		int index = fileName.indexOf("%%S%%");
		if (index < 0) {
			extSeperate = "extPBext";
			index = fileName.indexOf("extPBext");
		}
		String fileNameWithoutExt = fileName.substring(1, index);
		return URLDecoder.decode(fileNameWithoutExt) + "." + fileName.substring(index + extSeperate.length());
	}

	public int encodeDir(File dir) {
		// First pass: anything under dir already encoded is decoded, so the second pass starts
		// from original names.
		Collection<File> files = FileUtils.listFilesAndDirs(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
		for (File file : files) {
			if (FakeFilesDao.me().isEncodeFaked(file.getAbsolutePath())) {
				log(file.getAbsolutePath() + " decode it");
				if (file.isDirectory()) {
					decodeDir(file);
				} else {
					decodeFile(file);
				}
			}
		}
		// Ends as the rename result of the last file that reached the final rename; it stays
		// ENCODE_SUCCESS if none did.
		int result = PFBWConst.ENCODE_SUCCESS;
		files = FileUtils.listFilesAndDirs(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
		for (File file : files) {
			log("current encode file is " + file.getAbsolutePath());
			// Paths already recorded, as original or as fake, are left as they are.
			if (FakeFilesDao.me().isOrgPathFaked(file.getAbsolutePath()) || FakeFilesDao.me().isEncodeFaked(file.getAbsolutePath())) {
				log(file.getAbsolutePath() + " is faked");
				continue;
			}
			if (dir.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
				// The root folder itself is renamed through encodeFile, which gives it its MD5
				// name.
				log(file.getAbsolutePath() + " is myself, fake it");
				encodeFile(file);
				continue;
			}
			// Collects folders from the file's parent up toward dir, innermost first. For
			// dir/a/b/f this gives [dir/a/b, dir/a]; dir is included only when it is the direct
			// parent, as for dir/f giving [dir].
			List<File> reverseDirs = new ArrayList<File>();
			File curDir = file.getParentFile();
			reverseDirs.add(curDir);
			while (true) {
				if (curDir.getAbsolutePath().equalsIgnoreCase(dir.getAbsolutePath())) {
					break;
				} else {
					curDir = curDir.getParentFile();
					if (curDir.getAbsolutePath().equalsIgnoreCase(dir.getAbsolutePath())) {
						break;
					}
					reverseDirs.add(curDir);
				}
			}
			//顺序化文件夹路径
			File fakePath = null;
			// Walks outermost first, building fakePath as the encoded location of the file's
			// folder chain.
			for (int i = reverseDirs.size() - 1; i >= 0; --i) {
				File fileItem = reverseDirs.get(i);
				boolean faked = FakeFilesDao.me().isOrgPathFaked(fileItem.getAbsolutePath());
				log(fileItem.getAbsolutePath() + " faked ? " + faked);
				if (!faked) {
					File fakeFile;
					String newName = encodeFileName(fileItem);
					fakeFile = new File(fileItem.getParentFile(), newName);
					// A folder not yet recorded is renamed and recorded, and its encoded name
					// extends fakePath whether or not the rename worked.
					int rename = renameTo(fileItem, fakeFile);
					if (rename != PFBWConst.RENAME_FAILED) {
						FakeFilesDao.me().add(PFBWConst.FAKE_ENCODE, false, fileItem.getAbsolutePath(), fakeFile.getAbsolutePath());
						notifyMediaScanner(fileItem);
					}
					if (null != fakePath) {
						fakePath = new File(fakePath, newName);
					} else {
						fakePath = fakeFile;
					}
				} else {
					// An already recorded folder adds its recorded fake path when it is first,
					// otherwise just that path's last name; an empty record adds nothing.
					String fakeFilePath = FakeFilesDao.me().getFakePath(fileItem.getAbsolutePath());
					if (!TextUtils.isEmpty(fakeFilePath)) {
						if (null == fakePath) {
							fakePath = new File(fakeFilePath);
						} else {
							String fakeFileName = new File(fakeFilePath).getName();
							fakePath = new File(fakePath, fakeFileName);
						}
					}
				}
			}
			log("Fake " + fakePath);
			// Null only when no folder added anything, and then the file is left unrenamed.
			if (null != fakePath) {
				String newName = encodeFileName(file);
				File toFile = new File(fakePath, newName);
				// The file's original name under the encoded folder chain, where the folder
				// renames above have moved it.
				File realToFile = new File(fakePath, file.getName());
				result = renameTo(realToFile, toFile);
				if (result != PFBWConst.RENAME_FAILED) {
					notifyMediaScanner(realToFile);
					FakeFilesDao.me().add(PFBWConst.FAKE_ENCODE, false, file.getAbsolutePath(), toFile.getAbsolutePath());
				}
			}
		}
		return result;
	}

    public void hideFile(File file) {
		// Renames in place with moveFile, then replaces any earlier record for this original path
		// with a hide record. On an IO error the error goes to handleError and no record changes.
		final String newName = encodeFileName(file);
		final File toFile = new File(file.getParentFile(), newName);
		try {
			FileUtils.moveFile(file, toFile);
			FakeFilesDao.me().deleteByOrgPath(file.getAbsolutePath());
			FakeFilesDao.me().add(PFBWConst.FAKE_HIDE, file.getAbsolutePath(), toFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            ActivityHelper.me().handleError(FileManListener.class, e);
        }
    }

    public void showFile(File hiddenFile, File file, boolean deleteNode) {
		// The record is looked up by hiddenFile, while file is what moves: for a copy out of the
		// hidden dir, the source's record names the copy. No record means nothing happens.
		final String name = getOrgPath(hiddenFile.getAbsolutePath());
		if (!TextUtils.isEmpty(name)) {
			File dstFile = new File(file.getParentFile(), FilenameUtils.getName(name));
			try {
				FileUtils.moveFile(file, dstFile);

				// Copies pass false so the source, still hidden, keeps its record; moves pass
				// true.
				if (deleteNode) {
					FakeFilesDao.me().deleteByOrgPath(name);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ActivityHelper.me().handleError(FileManListener.class, e);
			}
    	}
    }

    // returns 0 on success, 1 if a directory can't be made, 2 if the rename failed,
    // 3 on unknown errors and 4 after a shell rename
    public int decodeFile(File file) {
		// Restores to the recorded original path; with no record it returns DECODE_FAIL_UNKNOWN
		// and touches nothing.
		final String orgPath = getOrgPath(file.getAbsolutePath());
        log("decode file org " +  orgPath);
		if (!TextUtils.isEmpty(orgPath)) {
			File dstFile = new File(orgPath);
			Deque<File> missDirs = new ArrayDeque<File>();
			// Climbs from the target's parent while folders are missing and pushes each, so
			// popping creates outermost first. Example: target /a/b/c/f with only /a present
			// pushes /a/b/c then /a/b, and /a/b is made first.
			File curDir = dstFile.getParentFile();
			for (;;) {
				if (!curDir.exists()) {
					missDirs.push(curDir);
				} else {
					break;
				}
				curDir = curDir.getParentFile();
			}
			while (!missDirs.isEmpty()) {
				File missDir = missDirs.pop();
				if (!missDir.exists()) {
					// Success is judged by exists() afterwards, since mkdir reports nothing.
					mkdir(missDir);
					if (!missDir.exists()) {
						log("make parent dir failed");
						return PFBWConst.DECODE_FAIL_TO_MKDIR;
					}
				}
			}
			int returnValue = PFBWConst.DECODE_FAIL_UNKNOWN;
			boolean success;
			try {
				// Taken when the original path is already a folder: the encoded folder is deleted
				// and its record dropped. deleteFile removes only an empty folder outside the
				// shell path, so decodeDir restores the contents first.
				if (dstFile.isDirectory()) {
					if (!dstFile.exists()) {
						mkdir(dstFile);
					}
					if (!dstFile.exists()) {
						log("make dir failed");
						return PFBWConst.DECODE_FAIL_TO_MKDIR;
					}
					deleteFile(file);
					FakeFilesDao.me().deleteByFakePath(file.getAbsolutePath());
                    return PFBWConst.DECODE_SUCCESS;
				} else {
					int rename = renameTo(file, dstFile);

					success = dstFile.exists();
					log("decode " + file + " to " + orgPath + " " + success);
					//因为使用shel重命名后
					if (!success && rename != PFBWConst.RENAME_SUCCESS_UNKNOWN) {
						log("fail to rename file");
						return PFBWConst.DECODE_FAIL_TO_RENAME;
					}
					// The record is keyed by original path here, and the scan covers the encoded
					// file's folder, which is also the original's folder for in-place encodes.
					FakeFilesDao.me().deleteByOrgPath(orgPath);
					notifyMediaScanner(file);
					if (rename == PFBWConst.RENAME_SUCCESS_UNKNOWN) {
						returnValue = PFBWConst.DECODE_SUCCESS_UNKNOWN;
					} else {
						returnValue = PFBWConst.DECODE_SUCCESS;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ActivityHelper.me().handleError(FileManListener.class, e);
				returnValue = PFBWConst.DECODE_FAIL_UNKNOWN;
				log("decode fail unknown");
			}
			return returnValue;
		} else {
			log("decode fail unknown");
			return PFBWConst.DECODE_FAIL_UNKNOWN;
		}
    }

    /**
     * Restores files first, then folders, so a folder's contents are back before it is removed.
     * Returns DECODE_SUCCESS only if every call did; otherwise the last other code, including
     * DECODE_SUCCESS_UNKNOWN and the failure for unrecorded paths.
     */
    public int decodeDir(File dir) {
        Collection<File> allFiles = FileUtils.listFilesAndDirs(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
        int returnValue = PFBWConst.DECODE_SUCCESS;
        for (File file : allFiles) {
        	if (file.isFile()) {
        		int ret = decodeFile(file);
        		if (ret != PFBWConst.DECODE_SUCCESS) returnValue = ret;
        	}
        }
        // Folders are popped in reverse of listing order, so those listed later are decoded first.
        Deque<File> toDecodeFiles = new ArrayDeque<File>();
        for (File file : allFiles) {
        	if (file.isDirectory()) {
                toDecodeFiles.push(file);
        	}
        }
        while (!toDecodeFiles.isEmpty()) {
        	int ret = decodeFile(toDecodeFiles.pop());
        	if (ret != PFBWConst.DECODE_SUCCESS) returnValue = ret;
        }
        return returnValue;
    }

	@Override
	protected void onAfterDataModified() {
		super.onAfterDataModified();
		// Dropping the pending message before queuing a new one debounces the save: a burst of
		// changes leads to one save 10000 ms after the last.
		mHandler.removeMessages(MSG_SAVE_FAKE_FILES);
		mHandler.sendEmptyMessageDelayed(MSG_SAVE_FAKE_FILES, 10000);
	}

	@Override
	public FileManListener getFileManListener() {
		// A new listener is built on each call; each handler posts a FileModifiedEvent except
		// onRename.
		return new FileManListener() {
			// False when no hidden dir is set or the containment check throws.
			private boolean isFileInHiddenDir(File file) {
                File hiddenFBDir = PFBWConfig.me().getHiddenDir();
                try {
                    return hiddenFBDir != null && FileUtils.directoryContains(hiddenFBDir, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    ActivityHelper.me().handleError(FileManListener.class, e);
                    return false;
                }
            }
			@Override
			public void onCopy(File oldFile, File dir) {
				// A copy into the hidden dir is hidden; a copy out of it is renamed to the
				// source's original name. The copy target is checked first, so a copy within the
				// hidden dir only hides.
				File copiedFile = new File(dir, FilenameUtils.getName(oldFile.getAbsolutePath()));
				if (isFileInHiddenDir(copiedFile)) {
					hideFile(copiedFile);
				} else if (isFileInHiddenDir(oldFile)) {
					showFile(oldFile, copiedFile, false);
				}
                postEvent(new FileModifiedEvent());
			}

			@Override
			public void onCut(File oldFile, File dir) {
				File movedFile = new File(dir, FilenameUtils.getName(oldFile.getAbsolutePath()));
				// Moving within the hidden dir just repoints the record; moving in hides the file;
				// moving out restores its name and drops the record.
				if (isFileInHiddenDir(movedFile) && isFileInHiddenDir(oldFile)) {
					FakeFilesDao.me().updateFakePath(oldFile.getAbsolutePath(), movedFile.getAbsolutePath());
				} else if (isFileInHiddenDir(movedFile)) {
					hideFile(movedFile);
				} else if (isFileInHiddenDir(oldFile)) {
					showFile(oldFile, movedFile, true);
				}

				// Runs after the checks above, so an encoded file's record follows the move too.
				if (FakeFilesDao.me().isEncodeFaked(oldFile.getAbsolutePath())) {
					FakeFilesDao.me().updateFakePath(oldFile.getAbsolutePath(), movedFile.getAbsolutePath());
				}
                postEvent(new FileModifiedEvent());
			}

			@Override
			public void onDel(File file) {
				// Keyed by fake path, so deleting a file with no record changes nothing in the
				// DAO.
				FakeFilesDao.me().deleteByFakePath(file.getAbsolutePath());
                postEvent(new FileModifiedEvent());
			}

			@Override
			public void onNew(File newFile) {
				if (isFileInHiddenDir(newFile)) {
					hideFile(newFile);
				}
                postEvent(new FileModifiedEvent());
			}

			@Override
			public void onRename(File oldFile, File dstFile) {
				// A rename inside the hidden dir or of an encoded file drops the old record and
				// re-hides or re-encodes under the new name, so the file ends up with a fresh
				// encoded name.
				if (isFileInHiddenDir(dstFile)) {
					FakeFilesDao.me().deleteByFakePath(oldFile.getAbsolutePath());
					hideFile(dstFile);
				} else if (FakeFilesDao.me().isEncodeFaked(oldFile.getAbsolutePath())) {
					FakeFilesDao.me().deleteByFakePath(oldFile.getAbsolutePath());
					encodeFile(dstFile);
				}
			}
		};
	}

	// returns 0 on success, 1 if the rename failed, 2 if the shell mv left the source in place
	private int renameTo(File oldFile, File newFile) {
		// Any existing destination is removed first, so a rename replaces it. The root shell is
		// used only for sources under the SD card dir when it can't be written, and success there
		// is judged by whether the source is gone.
		deleteFile(newFile);
        if (PFBWConfig.me().getSDCardDir() != null && oldFile.getAbsolutePath().startsWith(PFBWConfig.me().getSDCardDir().getAbsolutePath())) {
			if (!PFBWConfig.me().isSdcardCanWrite()) {
				StringBuilder builder = new StringBuilder();
				builder.append("mv ").append(shellQuote(oldFile.getAbsolutePath())).append(" ").append(shellQuote(newFile.getAbsolutePath()));
				ShellUtil.runRootCmd(builder.toString());
				if (oldFile.exists()) {
					return PFBWConst.RENAME_SUCCESS_UNKNOWN;
				} else {
					return PFBWConst.RENAME_SUCCESS;
				}
			} else {
				boolean renameResult = oldFile.renameTo(newFile);
				if (!renameResult) {
					return PFBWConst.RENAME_FAILED;
				} else {
					return PFBWConst.RENAME_SUCCESS;
				}
			}
		} else {
			boolean renameResult = oldFile.renameTo(newFile);
			if (!renameResult) {
				return PFBWConst.RENAME_FAILED;
			} else {
				return PFBWConst.RENAME_SUCCESS;
			}
		}
    }

	// tells whether file resolves to a location within baseDir
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			// Canonical paths resolve ".." and links, so "sd/../x" is judged by where it really
			// points.
			String basePath = baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator keeps a sibling such as /sdcard2 from matching base /sdcard.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// tells whether file resolves to a location on the phone or SD card storage
	private static boolean isInsideStorage(File file) {
		File sdcardDir = PFBWConfig.me().getSDCardDir();
		// False when there is no SD card and the path is outside the phone dir, or when a path
		// can't be resolved.
		return isInsideDir(PFBWConfig.me().getPhoneDir(), file) || (sdcardDir != null && isInsideDir(sdcardDir, file));
	}

	// wraps a path in single quotes so the shell takes it as one literal argument
	private static String shellQuote(String path) {
		// Example: it's becomes 'it'\''s', which closes the quote, adds an escaped quote and
		// reopens.
		return "'" + path.replace("'", "'\\''") + "'";
	}

	private void mkdir(File file) {
		// The shell form uses -p, so missing parents are made as well; neither form reports
		// success, and callers check exists() afterwards.
		if (PFBWConfig.me().getSDCardDir() != null
				&& file.getAbsolutePath().startsWith(
						PFBWConfig.me().getSDCardDir().getAbsolutePath())
				&& !PFBWConfig.me().isSdcardCanWrite()) {
			ShellUtil.runRootCmd(new StringBuilder().append("mkdir -p ")
					.append(shellQuote(file.getAbsolutePath())).toString());
		} else {
			file.mkdirs();
		}
	}
    
	private void deleteFile(File file) {
		// Missing files are skipped. The shell form deletes folders recursively; File.delete
		// removes only files or empty folders and fails silently.
		if (!file.exists()) {
			return;
		}
		if (PFBWConfig.me().getSDCardDir() != null
				&& file.getAbsolutePath().startsWith(
						PFBWConfig.me().getSDCardDir().getAbsolutePath())
				&& !PFBWConfig.me().isSdcardCanWrite()) {
			ShellUtil.runRootCmd(new StringBuilder().append("rm -rf ")
					.append(shellQuote(file.getAbsolutePath())).toString());
		} else {
			file.delete();
		}
	}

	@Override
	public String translateFileName(String originFileName) {
		// A recorded fake path is replaced by its original before super translates it. Without a
		// record, a name with a marker is decoded directly, and a name in the older format is
		// taken from the parsed-name map when it was stored there.
		String orgFileName = getOrgPath(originFileName);
		if (!TextUtils.isEmpty(orgFileName)) {
			originFileName = orgFileName;
		} else {
			File file = new File(originFileName);
			String name = file.getName();
			int index = name.indexOf("%%S%%");
			if (index < 0) {
				index = name.indexOf("extPBext");
			}
            if (index >= 0) {
                return decodeFileName(name);
            } else {
                if (isOldVersionEncodeFile(originFileName) && isFileNameParsed(originFileName)) {
                    return mParsedFileNameMap.get(originFileName);
                }
            }
		}
		return super.translateFileName(originFileName);
	}

    @Override
    public boolean isShowHiddenFiles(File file) {
        // True for any path the DAO reports as faked.
        return FakeFilesDao.me().isFaked(file.getAbsolutePath());
    }

    public boolean isOldVersionEncodeFile(String originPath) {
        // The dot is unescaped, so any single first character matches, followed by exactly 32
        // ASCII letters or digits.
        Pattern pattern = Pattern.compile("^.[0-9A-Za-z]{32}$");
        return pattern.matcher(new File(originPath).getName()).matches();
    }

	public void saveFakeFilesInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Writes two files: every record with full paths to the phone dir, and records
				// whose original is under the SD card with that prefix removed from both paths.
				// Each line is "fake original mode flag", the form the load methods split back
				// apart.
				if (mIsSavingFakeFiles) return;
				mIsSavingFakeFiles = true;
				Cursor cursor = FakeFilesDao.me().getAll();
				final List<String> lines = new ArrayList<String>();
                List<String> sdcardLines = new ArrayList<String>();
				try {
					while (null != cursor && cursor.moveToNext()) {
						String orgPath = cursor.getString(PFBWConst.INDEX_FF_ORG_PATH);
						String fakePath = cursor.getString(PFBWConst.INDEX_FF_FAKE_PATH);
						int type = cursor.getInt(PFBWConst.INDEX_FF_MODE);
						int needMediaScan = cursor.getInt(PFBWConst.INDEX_FF_IS_TARGET);
						lines.add(fakePath + " " + orgPath + " " + type + " " + needMediaScan);
                        if (PFBWConfig.me().isSdcardExisted()) {
                            if (orgPath.startsWith(PFBWConfig.me().getSDCardDir().getAbsolutePath())) {
                                // replaceFirst reads the SD path as a regular expression; the fake
                                // path is stripped only if it holds the same text.
                                orgPath = orgPath.replaceFirst(PFBWConfig.me().getSDCardDir().getAbsolutePath(), "");
                                sdcardLines.add(fakePath.replaceFirst(PFBWConfig.me().getSDCardDir().getAbsolutePath(), "") + " " + orgPath + " " + type + " " + needMediaScan);
                            }
                        }
					}
				} catch (Exception e) {
                    e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
                File tmpFile = new File(PFBWConfig.me().getPhoneDir(), PFBWConfig.me().getFakeInfoFilesName());
                // The old file is deleted even when there are no lines, so no records leaves no
                // phone map file.
                if(tmpFile.exists())
                    tmpFile.delete();
                try {
                    if (lines.size() > 0) {
                        FileUtils.writeLines(tmpFile, "UTF-8", lines);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.error(this, e.getLocalizedMessage());
                }
                if (sdcardLines.size() > 0) {
                    File baseDir;
                    // The SD card root when present and writable, else the app's external files
                    // dir; loadFakeFilesInfo picks its read location by the same rule.
                    if (PFBWConfig.me().isSdcardExisted() && PFBWConfig.me().isSdcardCanWrite()) {
                        baseDir = PFBWConfig.me().getSDCardDir();
                    } else {
                        baseDir = mAppContext.getExternalFilesDir(null);
                    }
                    tmpFile = new File(baseDir, PFBWConfig.me().getVirtualFakeInfoFilesName());
                    if(tmpFile.exists())
                        tmpFile.delete();
                    try {
                        FileUtils.writeLines(tmpFile, "UTF-8", sdcardLines);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.error(this, e.getLocalizedMessage());
                    }
                }
				// Cleared only at the normal end of the thread body.
				mIsSavingFakeFiles = false;
			}
		}).start();
	}

	public void loadFakeFilesInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mIsLoadingFakeFiles) return;
				mIsLoadingFakeFiles = true;
                // Data-modify handling is off while records are re-added, and back on before
                // syncTypedFiles runs.
                Config.me().setIgnoreDataModify(true);
				File tmpFile;
                String cfgFileName = PFBWConfig.me().getFakeInfoFilesName();
                tmpFile = new File(PFBWConfig.me().getPhoneDir(), cfgFileName);
                // Full-path files are read from the phone dir and, with an SD card present, the SD
                // root and the app's external files dir; then the SD-relative file is read from
                // the same place saveFakeFilesInfo writes it.
                loadFakeFilesFromCfgFile(tmpFile);
                if (PFBWConfig.me().isSdcardExisted()) {
                    File sdcardFile = mAppContext.getExternalFilesDir(null);
                    File sdcardTmpFile = new File(PFBWConfig.me().getSDCardDir(), cfgFileName);
                    loadFakeFilesFromCfgFile(sdcardTmpFile);
                    tmpFile = new File(sdcardFile, cfgFileName);
                    loadFakeFilesFromCfgFile(tmpFile);
                    File baseDir;
                    if (PFBWConfig.me().isSdcardCanWrite()) {
                        baseDir = PFBWConfig.me().getSDCardDir();
                    } else {
                        baseDir = sdcardFile;
                    }
                    tmpFile = new File(baseDir, PFBWConfig.me().getVirtualFakeInfoFilesName());
                    if (tmpFile.exists()) {
                        try {
                            List<String> lines = FileUtils.readLines(tmpFile, "UTF-8");
                            if (lines.size() > 0) {
                                String sdcardPath = PFBWConfig.me().getSDCardDir().getAbsolutePath();
                                String[] values;
                                String name;
                                String orgPath;
                                for (String line : lines) {
                                    // Example "/h/.fx /m y/x.jpg 1 0": the split comes before
                                    // "/h"-less "/m y" because a slash follows, and before "1" and
                                    // "0" because only digits follow to the end, giving ["/h/.fx",
                                    // "/m y/x.jpg", "1", "0"]; the space in "m y" is kept.
                                    values = line.split(FAKE_FILES_LINE_SPLIT);
                                    name = sdcardPath + values[0];
                                    File file = new File(name);
                                    // Records whose encoded file is gone are dropped, and both
                                    // paths must resolve inside the SD card dir.
                                    if (!file.exists()) continue;
                                    orgPath = sdcardPath + values[1];
                                    if (!isInsideDir(PFBWConfig.me().getSDCardDir(), file)
                                            || !isInsideDir(PFBWConfig.me().getSDCardDir(), new File(orgPath))) continue;
                                    // Any malformed line throws, and the catch below ends the rest
                                    // of the file.
                                    FakeFilesDao.me().add(Integer.valueOf(values[2]), Integer.valueOf(values[3]) == 1, orgPath, name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.error(this, e.getLocalizedMessage());
                        }
                    }
                }
				Config.me().setIgnoreDataModify(false);
				syncTypedFiles();
				mIsLoadingFakeFiles = false;
			}
		}).start();
	}

    public void downloadMockApp(Context ctx) {
        String appUrl;
        // The APK name depends on the build: a store build, a build whose PB_VERSION meta value
        // matches one vendor name case-insensitively, or the default; each embeds the version
        // name.
        if (forGooglePlay()) {
            appUrl = "http://storage.360buyimg.com/staticcenter/PrivateBrowser-PlayStore-" + Config.me().getVersionName() + "-mocker.apk";
        } else if (!"Huawei".equalsIgnoreCase(Config.me().getMeta("PB_VERSION"))) {
            appUrl = "http://storage.360buyimg.com/staticcenter/PrivateBrowser-" + Config.me().getVersionName() + "-mocker.apk";
        } else {
            appUrl = "http://storage.360buyimg.com/staticcenter/PrivateBrowser-Huawei-" + Config.me().getVersionName() + "-mocker.apk";
        }
        // ACTION_VIEW on the URL lets a browser or downloader take it; NEW_TASK is needed because
        // ctx may not be an Activity.
        Intent downloadNewVersionIntent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
        downloadNewVersionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(downloadNewVersionIntent);
    }

    private void loadFakeFilesFromCfgFile(File file) {
        // Reads the full-path format; a missing file is skipped quietly.
        if (file.exists()) {
            try {
                String name;
                File newFile;
                List<String> lines = FileUtils.readLines(file, "UTF-8");
                for (String line : lines) {
                    String[] values = line.split(FAKE_FILES_LINE_SPLIT);
                    name = values[0];
                    newFile = new File(name);
                    if (!newFile.exists())
                        continue;
                    // Records whose encoded file is gone, or whose paths resolve outside phone and
                    // SD storage, are skipped; a malformed line throws and the catch ends the rest
                    // of the file.
                    if (!isInsideStorage(newFile) || !isInsideStorage(new File(values[1])))
                        continue;
                    FakeFilesDao.me().add(Integer.valueOf(values[2]), Integer.valueOf(values[3]) == 1, values[1], name);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.error(this, e.getLocalizedMessage());
            }
        }
    }

	@Override
	public String getSyncTableUniqueColumn(String tableName) {
		// Gives the column that identifies a row when each table is synced; other tables use the
		// base rule.
		if ("t_fake_group".equalsIgnoreCase(tableName)) {
			return "name";
		} else if ("t_fake_files".equalsIgnoreCase(tableName)) {
			return "orginalPath";
		} else {
			return super.getSyncTableUniqueColumn(tableName);
		}
	}

    @Override
    protected void toBackground() {
        // Does nothing unless the setting is on. In mock mode the app goes to the background and
        // is logged out; otherwise the process exits.
        if (Config.me().getBoolean("setting_quit_background")) {
            if (PFBWConfig.me().isMockMode()) {
                    super.toBackground();
                Config.me().setLogin(false);
            } else {
                System.exit(0);
            }
        }
    }

    @Override
    protected void initHelpList() {
        super.initHelpList();
        // The help entry is listed only when hide mode is enabled.
        if (isEnableHideMode()) {
            addTextHelpItem(ctx().getString(R.string.encode_hide_help_title), ctx().getString(R.string.encode_hide_help_title));
        }
    }
}
