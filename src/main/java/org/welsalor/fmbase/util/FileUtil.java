package org.welsalor.fmbase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.welsalor.base.ActivityHelper;
import org.welsalor.fmbase.FMBaseActivityHelper;
import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.fmbase.category.MediaFile;

/**
 * File helpers for the browser. Types are judged by the real name of a file, which for an
 * encoded (hidden) file differs from the name on disk.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

	private static Context sAppContext;

	/**
	 * The context the thumbnail worker and the media scanner run on, outliving any one screen.
	 */
	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	private static Context appContext(Context context) {
		return sAppContext != null ? sAppContext : context.getApplicationContext();
	}

	private static String realName(File file) {
		return ActivityHelper.me().translateFileName(file.getAbsolutePath());
	}

	/**
	 * Null for a hidden entry unless hidden files are shown for it.
	 */
	public static FileItem createFileItem(Context context, File file) {
		if (file.isHidden() && !FMBaseActivityHelper.me().isShowHiddenFiles(file)) {
			return null;
		}
		return new FileItem(getDefaultIconForFile(context, file), file, getFileTypeString(context, file));
	}

	public static FileItem createFileItem(Activity activity, File file, boolean forceShowHiddenFiles) {
		if (forceShowHiddenFiles) {
			return new FileItem(getDefaultIconForFile(activity, file), file, getFileTypeString(activity, file));
		}
		return createFileItem(activity, file);
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * ".txt" for "a/b.txt"; "" when the last path segment has no dot.
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return "";
		}
		return name.substring(dot);
	}

	public static String getExtensionWithoutDot(String name) {
		String ext = getExtension(name);
		return ext.length() > 0 ? ext.substring(1) : ext;
	}

	/** The last part of the name or path, without its extension. */
	public static String getFileNameWithoutExt(String name) {
		name = new File(name).getName();
		return name.substring(0, name.length() - getExtension(name).length());
	}

	/**
	 * The first of "base.ext", "base(1).ext", "base(2).ext", ... not yet in the folder.
	 */
	public static CharSequence getDefaultFileName(File dir, String base, String ext) {
		if (ext == null) {
			ext = "";
		}
		String name = base + ext;
		for (int i = 1; new File(dir, name).exists(); i++) {
			name = base + "(" + i + ")" + ext;
		}
		return name;
	}

	/**
	 * "folder" for a directory, the wildcard type when the type is unknown.
	 */
	public static String getMimeTypeOfFile(File file) {
		if (file.isDirectory()) {
			return "folder";
		}
		String name = realName(file);
		MediaFile.MediaFileType type = MediaFile.getFileType(name);
		if (type != null) {
			return type.mimeType;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getExtensionWithoutDot(name).toLowerCase(Locale.ROOT));
		return mime != null ? mime : "*/*";
	}

	/**
	 * The MIME type, or the upper-case extension when the type is unknown.
	 */
	public static CharSequence getFileTypeString(Context context, File file) {
		String mime = getMimeTypeOfFile(file);
		return "*/*".equals(mime) ? getExtensionWithoutDot(realName(file)).toUpperCase(Locale.ROOT) : mime;
	}

	public static boolean isImageFile(Context context, File file) {
		String mime = getMimeTypeOfFile(file);
		return mime.startsWith("image/") && !mime.equals("image/gif");
	}

	public static boolean isVideoFile(Context context, File file) {
		return getMimeTypeOfFile(file).startsWith("video/");
	}

	public static boolean isCompressFile(File file) {
		String ext = getExtensionWithoutDot(realName(file));
		return file.isFile() && (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("gz"));
	}

	/**
	 * Folders, images, videos and apks (their app icon) get a thumbnail.
	 */
	public static boolean needThumbnailOrNot(Context context, File file) {
		if (!file.exists()) {
			return false;
		}
		String mime = getMimeTypeOfFile(file);
		return mime.startsWith("image") || mime.startsWith("video") || mime.startsWith("folder")
				|| getExtension(file.getName()).equalsIgnoreCase(".apk");
	}

	/**
	 * The cached thumbnail, or null after queuing the item; the thumbnail reaches the row later
	 * through the handler.
	 */
	public static Drawable getThumbnailForFile(Context context, FileItem item, Handler handler) {
		ThumbnailService.initialize(appContext(context));
		ThumbnailService.setHandler(handler);
		return ThumbnailService.getThumbNailForFile(item);
	}

	public static Drawable getDefaultIconForFile(Context context, File file) {
		int id;
		if (file.isDirectory()) {
			id = FMBaseConfig.me().getFolderDrawable();
		} else {
			String mime = getMimeTypeOfFile(file);
			if (mime.equals("image/gif")) {
				id = R.drawable.gif_icon;
			} else if (mime.startsWith("image/")) {
				id = R.drawable.picture;
			} else if (mime.startsWith("video/")) {
				id = R.drawable.video;
			} else {
				id = R.drawable.document;
			}
		}
		return context.getResources().getDrawable(id);
	}

	/**
	 * A faded copy of the icon, for rows whose file is cut.
	 */
	public static Drawable getIconInCut(Drawable icon) {
		if (icon == null) {
			return null;
		}
		Drawable.ConstantState state = icon.getConstantState();
		Drawable faded = state != null ? state.newDrawable().mutate() : icon.mutate();
		faded.setAlpha(100);
		return faded;
	}

	public static String getFilePathString(Context context, File file) {
		return file.getAbsolutePath();
	}

	public static String getFileSizeString(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static String getFileModifiedTimeString(Context context, long time) {
		Date date = new Date(time);
		return DateFormat.getDateFormat(context).format(date) + " "
				+ DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * The size of the volume holding the path, in MB; 0 when the path is not on a volume.
	 */
	public static int getTotalBlockSize(Context context, File file) {
		try {
			return (int) (new StatFs(file.getAbsolutePath()).getTotalBytes() / (1024 * 1024));
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static String getAvailableBlockSizeString(Context context, File file) {
		long available = 0;
		try {
			available = new StatFs(file.getAbsolutePath()).getAvailableBytes();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "no volume at " + file);
		}
		return Formatter.formatFileSize(context, available);
	}

	/**
	 * Empty names, "." and "..", and names with a character no file system takes are refused.
	 * With noHidden set, a name starting with a dot (a hidden entry) is refused too.
	 */
	public static boolean isNameUseable(String name, boolean noHidden) {
		if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals("..")) {
			return false;
		}
		if (noHidden && name.startsWith(".")) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (INVALID_NAME_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
				return false;
			}
		}
		return true;
	}

	/** A content Uri of the app's FileProvider, which other apps may read when granted. */
	public static Uri getUri(Activity activity, File file) {
		return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
	}

	/**
	 * Asks for a name and has FileMan create the folder in dir; the browser gets the new path
	 * back as the result of request 9. A bad name asks again.
	 */
	public static void newFolder(final Activity activity, final File dir, final Handler handler) {
		ActivityHelper.me().showSingleTextInputDialog(activity, activity.getString(R.string.menu_new),
				getDefaultFileName(dir, activity.getString(R.string.menu_new), null).toString(),
				new ActivityHelper.OnSingleTextInputListener() {
					@Override
					public void onFinishInput(String text) {
						String name = text.trim();
						if (!isNameUseable(name, true)) {
							Toast.makeText(activity, name.length() == 0 ? R.string.nameempty : R.string.namebad,
									Toast.LENGTH_SHORT).show();
							handler.post(new Runnable() {
								@Override
								public void run() {
									newFolder(activity, dir, handler);
								}
							});
							return;
						}
						Intent intent = new Intent(activity, FileMan.class);
						intent.putExtra("request_code", 8);
						intent.putExtra("parent path", dir.getAbsolutePath());
						intent.putExtra("file name", name);
						activity.startActivityForResult(intent, 9);
					}
				});
	}

	/**
	 * Rescans the file, or a folder with everything in it, so the media store matches the disk;
	 * a file that is gone is dropped from it. Null rescans the whole external storage.
	 */
	public static void notifyMediaScanner(Context context, final File file) {
		final Context ctx = appContext(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> paths = new ArrayList<String>();
				collectPaths(file != null ? file : android.os.Environment.getExternalStorageDirectory(), paths);
				MediaScannerConnection.scanFile(ctx, paths.toArray(new String[paths.size()]), null, null);
			}
		}).start();
	}

	private static void collectPaths(File file, List<String> paths) {
		paths.add(file.getAbsolutePath());
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				collectPaths(child, paths);
			}
		}
	}

	/**
	 * Opens the file in the app's own viewer for its type (image, GIF, video, book) when one is
	 * set, passing the path and params as extras; anything else goes to the apps that view its
	 * type.
	 */
	public static void openFile(Activity activity, File file, Map<String, String> params) {
		ActivityHelper helper = ActivityHelper.me();
		String name = realName(file);
		String mime = getMimeTypeOfFile(file);
		Class<?> viewer = null;
		if (mime.startsWith("image/")) {
			viewer = helper.getImageViewActivityClass();
			if (viewer == null && mime.equals("image/gif")) {
				viewer = helper.getGifViewActivityClass();
			}
		} else if (mime.startsWith("video/")) {
			viewer = helper.getVideoPlayActivityClass();
		} else if (mime.equals("text/plain") || getExtensionWithoutDot(name).equalsIgnoreCase("epub")) {
			viewer = helper.getBookReaderActivityClass();
		}
		if (viewer != null) {
			Intent intent = new Intent(activity, viewer);
			intent.putExtra("_path_", file.getAbsolutePath());
			intent.putExtra("_title_", name);
			for (Map.Entry<String, String> param : params.entrySet()) {
				intent.putExtra(param.getKey(), param.getValue());
			}
			activity.startActivity(intent);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getUri(activity, file), mime);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, name));
	}

	/**
	 * A one-pixel line in a faint shade of the theme's text colour.
	 */
	public static void setListViewDivider(ListView listView) {
		listView.setDivider(new ColorDrawable(0x33000000 | (FMBaseConfig.me().getTextColor() & 0xffffff)));
		listView.setDividerHeight(1);
	}
}
