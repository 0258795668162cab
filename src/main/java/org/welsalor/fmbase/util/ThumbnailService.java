package org.welsalor.fmbase.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.welsalor.fmbase.R;
import org.welsalor.fmbase.adapter.FileItem;

/**
 * Worker thread whose only instance lives in sInstance and is created through getInstance; all
 * queues, flags and the cache are static, so they are shared by the UI-side static methods and the
 * running loop.
 */
public class ThumbnailService extends FileThread {

    /*****************
     **常量定义区*****
     *****************/
    private static final String TAG = "ThumbnailService";

    /**
     * Edge length in pixels of the square thumbnail that images and videos are cropped and scaled
     * to.
     */
    private static final int THUMBNAIL_SIDE = 90;

    /**
     * Width and height of the box that folder preview images are fitted into while keeping their
     * aspect ratio; preRun also writes them into the shared decode options.
     */
    private static final int THUMBNAIL_WIDTH = 90;

    private static final int THUMBNAIL_HEIGHT = 90;

    /**
     * Selector passed to stretchThumbNail; any value other than these two makes it return null.
     */
    private static final int THUMBNAIL_STRETCH_PATTERN_CROP = 2;

    private static final int THUMBNAIL_STRETCH_PATTERN_KEEP_ASPECT = 1;

    /**
     * Projection columns: _ID is needed to ask MediaStore for the mini thumbnail, and DATA holds
     * the path compared against files on disk.
     */
    private static final String[] PROJ_IMAGE = new String[] { Images.Media._ID, Images.Media.DATA };

    private static final String[] PROJ_VIDEO = new String[] { Video.Media._ID, Video.Media.DATA };

    /**
     * With removeEldestEntry below, the 71st insertion evicts the oldest entry, so the cache never
     * holds more than 70 drawables; the initial capacity is one above this limit.
     */
    private static final int CACHE_CAPACITY = 70;

    /*****************
     **变量定义区*****
     *****************/

    /**
     * 用一个有容量上限、按插入顺序淘汰的MAP来存储缓冲数据
     */
    private static HashMap<File, Drawable> mmapCache = new LinkedHashMap<File, Drawable>(CACHE_CAPACITY + 1, 0.75f, false) {
        // Runs after every put. Because the map is built with accessOrder false, reads do not
        // refresh an entry, so even a frequently shown icon is dropped once 70 newer entries have
        // been inserted.
        protected boolean removeEldestEntry(Map.Entry<File, Drawable> eldest) {
            return size() > CACHE_CAPACITY;
        }
    };

    /**
     * Replaced by a new thread in getInstance whenever the current one is null or no longer alive.
     */
    private static ThumbnailService sInstance = null;

    // 向主线程发送消息的句柄
    private static Handler mhdSendMsg = null;

    // 为缩略图获取单独设置的选项，主要是为了节省内存（缩略图类型的图片本身就比较小，所以影响不大）
    private static BitmapFactory.Options options = new BitmapFactory.Options();

    // 任务队列中是否有新任务的标记，用于从外部通知本线程有新生成的新任务,具体机制通过双向链表和标志位实现，而不是独占锁
    private static boolean mbHaveNewTasks = false;

    // 新任务数据存放的容器
    private static List<FileItem> mlitNewTask = null;

    // 处理失败的任务，非同步双向列表
    private static LinkedList<FileItem> mllFailedTasks = new LinkedList<FileItem>();

    // 任务缓冲，非同步双向栈
    private static LinkedList<FileItem> mllTaskStack = new LinkedList<FileItem>();

    // 需要清理的缓冲数据的标识容器，非同步双向列表
    private static LinkedList<File> mlfNeedClean = new LinkedList<File>();

    /**
     * Parent directory of the most recently queued file. When an item from a different directory
     * is pushed, the pending queue is emptied, so work left over from the previously shown
     * directory is dropped.
     */
    private static File mfCurDir = null;

    /**
     * Set by arrangeCache and reset by the worker loop after it has run doArrangeCache.
     */
    private static boolean nbNeedArrangeCache = false;

    /**
     * Set by cleanCache and reset by the worker loop after it has run doCleanCache over the queued
     * paths.
     */
    private static boolean nbNeedCleanCache = false;

    /**
     * Tracks whether this class currently holds mWakeLock, so acquire and release stay paired and
     * neither is repeated.
     */
    private static boolean isAcquireWakeLock = false;

    /**
     * 约定可处理的文件类型： 图片/文件夹/video
     */
    public static boolean needThumbnailOrNot(FileItem fileit) {
        // Returns true only for an existing file whose MIME type from FileUtil starts with image,
        // video or folder. A null item, a null or missing file, and every other type give false.
        boolean bNeedThumbNail = false;

        if (fileit == null || fileit.getFile() == null || !fileit.getFile().exists()) {
            Log.i(TAG, "it is invalid in needThumbnailOrNot");
            return false;
        }
        File file = fileit.getFile();
        String sType = FileUtil.getMimeTypeOfFile(file);
        if (sType.startsWith("image") || sType.startsWith("video") || sType.startsWith("folder")) {
            bNeedThumbNail = true;
        }

        return bNeedThumbNail;
    }

    public static void setHandler(final Handler hdl) {
        // The handler that onGetThumbNailFile posts view updates to. While it is null, icons are
        // still stored on the items, but no view refresh is posted.
        mhdSendMsg = hdl;
    }

    public static void arrangeCache() {
        // Only raises a flag. The cleanup itself runs later on the worker thread, at its next loop
        // pass, which can be up to about a second away when the worker is idle.
        if (nbNeedArrangeCache)
            return;

        nbNeedArrangeCache = true;
    }

    private static synchronized void doArrangeCache() {
        // Drops every cache entry whose file no longer exists on disk.
        if (mmapCache == null || mmapCache.size() == 0) {
            Log.i(TAG, "cache is null or empty in doArrangeCache");
            return;
        }

        Set<File> sfKeys = mmapCache.keySet();
        if (sfKeys == null || sfKeys.size() == 0) {
            Log.e(TAG, "can not get key set");
            return;
        }

        // The keys are copied to an array first, because removing from the map while iterating its
        // live key set would throw ConcurrentModificationException.
        final File[] fKeys = new File[sfKeys.size()];
        sfKeys.toArray(fKeys);

        for (final File fi : fKeys) {
            if (!fi.exists()) {
                mmapCache.remove(fi);
            }
        }
    }

    public static synchronized void cleanCache(File fe) {
        // Queues a path for removal from the cache; the worker handles it later in doCleanCache. A
        // duplicate path is simply processed twice, and a null path is discarded there.
        if (mlfNeedClean == null)
            mlfNeedClean = new LinkedList<File>();

        mlfNeedClean.add(fe);
        if (!nbNeedCleanCache) {
            nbNeedCleanCache = true;
        }
    }

    private static synchronized void doCleanCache() {
        // With an empty cache this returns before touching mlfNeedClean, so the queued paths stay
        // queued until a later cleanCache call raises the flag again.
        if (mmapCache == null || mmapCache.size() == 0) {
            Log.i(TAG, "cache is null or empty in doArrangeCache");
            return;
        }
        if (mlfNeedClean == null || mlfNeedClean.size() == 0)
            return;

        // A snapshot of the keys is taken once and reused for every directory in the queue.
        Set<File> sfKeys = mmapCache.keySet();
        final File[] fKeys = sfKeys.toArray(new File[sfKeys.size()]);
        if (fKeys.length == 0) {
            Log.i(TAG, "can not get key array");
            return;
        }

        // Removals are collected first and applied after the loop, so the map is not changed while
        // the key snapshot is being scanned.
        List<File> lfRemove = new ArrayList<File>();

        ListIterator<File> it = mlfNeedClean.listIterator();
        while (it.hasNext()) {
            final File fl = it.next();
            if (fl == null) {
                it.remove();
                continue;
            }

            // A missing path or a regular file removes only its own entry. A directory removes
            // every key under it, matched by path prefix.
            if (!fl.exists()) {
                if (mmapCache.containsKey(fl)) {
                    lfRemove.add(fl);
                }
            }
            else {
                if (fl.isFile()) {
                    if (mmapCache.containsKey(fl)) {
                        lfRemove.add(fl);
                    }
                }
                else if (fl.isDirectory()) {
                    if (fKeys == null || fKeys.length == 0) {
                        Log.e(TAG, "can not get key set");
                    }
                    else {
                        // The trailing slash keeps sibling names apart. Cleaning /sdcard/DCIM
                        // removes /sdcard/DCIM/a.jpg and /sdcard/DCIM/sub/b.jpg but not
                        // /sdcard/DCIM2/c.jpg. The entry keyed by /sdcard/DCIM itself does not
                        // match the prefix and is kept.
                        String sDirPath = fl.getAbsolutePath();
                        if (!sDirPath.endsWith("/")) {
                            sDirPath += "/";
                        }
                        for (final File fi : fKeys) {// 由于是字符串的比较，所以放在循环里面，这样相对集中效率要高一点点
                            if (fi.getAbsolutePath().startsWith(sDirPath)) {
                                lfRemove.add(fi);
                            }
                        }
                    }
                }
                else {
                    Log.e(TAG, "unknown file type");
                }
            }
            // Every handled path leaves the queue, whether or not it matched anything in the
            // cache.
            it.remove();
        }

        if (!lfRemove.isEmpty()) {
            for (final File fi : lfRemove) {
                mmapCache.remove(fi);
            }
        }
    }

    synchronized public static Drawable getThumbNailForFile(FileItem fiIcon) {
        Log.i(TAG, "==> getThumbNailForFile");

        // Returns the cached drawable, or null on a miss. On a miss the item is queued, so the
        // worker later builds the icon and posts it to the item's view. A null item or a null file
        // returns null without queuing anything.
        if (fiIcon == null) {
            return null;
        }

        File fManFile = fiIcon.getFile();
        if (fManFile == null) {
            return null;
        }

        Drawable dThumb = getThumbNailFromCache(fManFile);
        if (dThumb == null) {
            Log.i(TAG, "no icon in cache");
            pushTask(fiIcon);
        }
        else {
            Log.i(TAG, "get icon from cache");
        }

        return dThumb;
    }

    synchronized private static Drawable getThumbNailFromCache(File fManFile) {
        Log.i(TAG, "==> getThumbNailFromCache");
        // Any path that is neither a regular file nor a directory, including a path that no longer
        // exists, yields null.
        Drawable dThumb = null;

        if (fManFile.isFile()) {
            dThumb = mmapCache.get(fManFile);
        }
        else if (fManFile.isDirectory()) {
            Log.i(TAG, "get icon for dir");
            // A folder's cached icon is trusted only while FileInfoCache still holds the
            // image_file_of_image_file record that getThumbNailForDir writes. Once that record is
            // gone, the entry is removed and null is returned, so the folder is rebuilt.
            Object folderImage = FileInfoCache.getFileInfo(fManFile, "image_file_of_image_file");
            if (folderImage == null) {
                Log.i(TAG, "invalid cache, remove");
                mmapCache.remove(fManFile);
            }
            else {
                Log.i(TAG, "get from cache");
                dThumb = mmapCache.get(fManFile);
            }
        }
        else {
            Log.e(TAG, "unknown file type");
        }

        return dThumb;
    }

    synchronized public static void getThumbNailForFiles(List<FileItem> lit) {
        Log.i(TAG, "==> getThumbNailForFiles");

        // Replaces any pending batch with this one; the worker copies it into the queue under the
        // same class lock on its next pass.
        if (lit == null || lit.isEmpty()) {
            Log.e(TAG, "invalid lit in getThumbnailForFiles");
            return;
        }

        if (mlitNewTask != null) {// 将原来的任务列表清空
            mlitNewTask.clear();
        }
        // The cast requires the caller to pass an ArrayList. The clone is shallow, so the FileItem
        // objects stay shared with the caller and later setIcon calls are visible to it.
        mlitNewTask = (List<FileItem>) ((ArrayList<FileItem>) lit).clone();

        mbHaveNewTasks = true;
    }

    public static boolean isReady() {
        // True only while a worker instance exists and its thread is still alive.
        if (sInstance == null || (!sInstance.isAlive()))
            return false;

        return true;
    }

    synchronized public static void initialize(Context context) {
        // Starts the worker only if none is running. Starting it sets the handler to null, so
        // setHandler must be called afterwards.
        if (!isReady()) {
            getInstance(context, null);
        }
    }

    synchronized public static void release() {
        // Asks a running worker to stop through stopIt. When the loop sees isStop, it exits and
        // clears the queue, the pending batch, the handler and the cache.
        if (isReady()) {
            releaseInstance();
        }
    }

    synchronized private static ThumbnailService getInstance(Context context, Handler hd) {

        // A Java thread can be started only once, so a finished worker is replaced with a new
        // instance rather than restarted.
        if (sInstance == null || !sInstance.isAlive()) {
            Log.i(TAG, "new ThumbNailThread");
            sInstance = new ThumbnailService(context, hd);
            sInstance.start();
        }

        // Runs on every call, so the handler passed here replaces whatever setHandler stored
        // earlier.
        setHandler(hd);

        return sInstance;
    }

    synchronized private static void releaseInstance() {
        Log.i(TAG, "==> releaseInstance");
        if (sInstance != null && sInstance.isAlive()) {
            sInstance.stopIt();
        }
    }

    synchronized private static void pushTask(FileItem fiIcon) {
        if (fiIcon == null) {
            return;
        }

        if (mllTaskStack == null)
            mllTaskStack = new LinkedList<FileItem>();

        // An item whose file does not exist is dropped. A file without a parent is queued without
        // changing mfCurDir.
        File file = fiIcon.getFile();
        if (file.exists()) {
            File fPrt = file.getParentFile();
            if (fPrt != null) {
                if (!fPrt.equals(mfCurDir)) {
                    mllTaskStack.clear();
                    mfCurDir = fPrt;
                }
            }
            // addFirst here paired with removeLast in popTask gives first-in-first-out order:
            // pushing A and then B leaves [B, A], and the next pop returns A.
            mllTaskStack.addFirst(fiIcon);
        }
    }

    synchronized private static FileItem popTask() {
        // Returns null when the queue is empty; the worker treats that as nothing to do on this
        // pass.
        if (mllTaskStack == null) {
            mllTaskStack = new LinkedList<FileItem>();
            return null;
        }
        if (mllTaskStack.isEmpty()) {
            return null;
        }
        return mllTaskStack.removeLast();
    }

    /**
     * @throws OutOfMemoryError
     *             when new Bitmap
     */
    private Drawable stretchThumbNail(Bitmap bIma, int nPattern) {
        // KEEP_ASPECT fits the bitmap inside the 90 by 90 box, and CROP cuts a centred square and
        // scales it to 90 pixels. An unknown pattern, or a helper returning null, makes the result
        // null.
        Bitmap bm = null;
        Drawable dReturn = null;
        if (THUMBNAIL_STRETCH_PATTERN_KEEP_ASPECT == nPattern) {
            bm = stretchBitmap(bIma, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
        }
        else if (THUMBNAIL_STRETCH_PATTERN_CROP == nPattern) {
            bm = stretchBitmapInSquareByCrop(bIma, THUMBNAIL_SIDE);
        }

        if (bm != null) {
            dReturn = new BitmapDrawable(bm);
        }

        return dReturn;
    }

    /**
     * 按照指定的要求生成bitmap的拷贝，一个实现要点是利用Matrix和Bitmap的createBitmap的最后三个参数
     * 
     * @throws OutOfMemoryError
     *             when new Bitmap
     * @param nWidth 必须大于0
     * @param nHeight 必须大于0
     */
    private Bitmap stretchBitmap(Bitmap bmSrc, int nWidth, int nHeight, boolean bKeepAspectRatio) {
        // The sizes are read before the null check, so a null source yields zeros and then returns
        // null without dereferencing it.
        final int nSrcWidth = bmSrc == null ? 0 : bmSrc.getWidth();
        final int nSrcHeight = bmSrc == null ? 0 : bmSrc.getHeight();
        if (bmSrc == null || nWidth <= 0 || nHeight <= 0) {
            Log.e(TAG, "invalid parameter in stretchBitmap");
            return null;
        }

        Matrix matrix = new Matrix();

        // For a 300x150 source and a 90x90 target, the scales are 0.3 and 0.6. Keeping the aspect
        // ratio uses the smaller one, giving 90x45 that fits inside the box; otherwise each axis
        // is scaled separately and the result is stretched to 90x90.
        float scaleWidth = ((float) nWidth) / nSrcWidth;
        float scaleHeight = ((float) nHeight) / nSrcHeight;
        if (bKeepAspectRatio) {
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale);
        }
        else {
            matrix.postScale(scaleWidth, scaleHeight);
        }

        // createBitmap applies the matrix to the whole source with filtering enabled, so the
        // output takes the scaled size rather than the source size.
        return Bitmap.createBitmap(bmSrc, 0, 0, nSrcWidth, nSrcHeight, matrix, true);
    }

    /**
     * 从中间裁切出正方形并缩放到指定边长
     * 
     * @throws OutOfMemoryError
     *             when new Bitmap
     */
    private Bitmap stretchBitmapInSquareByCrop(Bitmap bmSrc, int nSize) {
        final int nImaWidth = bmSrc == null ? 0 : bmSrc.getWidth();
        final int nImaHeight = bmSrc == null ? 0 : bmSrc.getHeight();
        if (bmSrc == null || nSize <= 0) {
            Log.e(TAG, "invalid parameter in stretchBitmapInSquareByCrop");
            return null;
        }
        // A bitmap with zero width or height is rejected here, before the crop side is computed
        // and used as a divisor.
        if (nImaWidth <= 0 || nImaHeight <= 0) {
            Log.e(TAG, "invalid picture width or height");
            return null;
        }

        Matrix matrixDraw = new Matrix();
        // The crop side is the shorter edge, and the offsets below centre the square. A 400x300
        // source gives a side of 300, an x offset of 50, a y offset of 0, and a scale of 90/300 =
        // 0.3, so the result is 90x90.
        final int nCropSidePx = Math.min(nImaWidth, nImaHeight);// 裁切的区间

        float scaleWidth = ((float) nSize) / nCropSidePx;
        float scaleHeight = scaleWidth;

        matrixDraw.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bmSrc, (nImaWidth - nCropSidePx) / 2, (nImaHeight - nCropSidePx) / 2, nCropSidePx, nCropSidePx, matrixDraw, true);
    }

    /**
     * 与stretchBitmap相同，另外将结果旋转-10度
     * 
     * @throws OutOfMemoryError
     *             when new Bitmap
     * @param nWidth 必须大于0
     * @param nHeight 必须大于0
     */
    private Bitmap stretchBitmap2(Bitmap bmSrc, int nWidth, int nHeight, boolean bKeepAspectRatio) {
        final int nSrcWidth = bmSrc == null ? 0 : bmSrc.getWidth();
        final int nSrcHeight = bmSrc == null ? 0 : bmSrc.getHeight();
        if (bmSrc == null || nWidth <= 0 || nHeight <= 0) {
            Log.e(TAG, "invalid parameter in stretchBitmap");
            return null;
        }

        Matrix matrix = new Matrix();

        float scaleWidth = ((float) nWidth) / nSrcWidth;
        float scaleHeight = ((float) nHeight) / nSrcHeight;
        if (bKeepAspectRatio) {
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale);
        }
        else {
            matrix.postScale(scaleWidth, scaleHeight);
        }
        // The rotation is applied after scaling, so the returned bitmap's bounding box is larger
        // than the requested width and height.
        matrix.postRotate(-10);

        return Bitmap.createBitmap(bmSrc, 0, 0, nSrcWidth, nSrcHeight, matrix, true);
    }

    /**
     * @throws OutOfMemoryError
     *             when new Bitmap or Canvas
     */
    private Bitmap compositeBitmap(Bitmap bmBackground, Bitmap bmFront, int nX, int nY, int nWidth, int nHeight, boolean bKeepAspectRatio) {
        // The result always has the background's size. The front bitmap is scaled to the nWidth by
        // nHeight box when its size differs, then drawn centred inside that box at nX, nY.
        if (bmBackground == null || bmFront == null || nWidth == 0 || nHeight == 0) {
            Log.i(TAG, "invalid parameter in compositeBitmap");
            return null;
        }

        int nBmWidth = bmFront.getWidth();
        int nBmHeight = bmFront.getHeight();

        if (nWidth != nBmWidth || nHeight != nBmHeight) {
            bmFront = stretchBitmap(bmFront, nWidth, nHeight, bKeepAspectRatio);
        }
        int nBkWidth = bmBackground.getWidth();
        int nBkHeight = bmBackground.getHeight();

        // The front size is reread because scaling with the aspect kept can leave it smaller than
        // the box. A 130x26 front in a 65x65 box becomes 65x13 and is drawn (65 - 13) / 2 = 26
        // pixels below nY.
        nBmWidth = bmFront.getWidth();
        nBmHeight = bmFront.getHeight();

        // ARGB_8888 keeps an alpha channel, so transparent parts of the layers stay transparent in
        // the combined bitmap.
        Bitmap bmp = Bitmap.createBitmap(nBkWidth, nBkHeight, Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmBackground, 0, 0, null);

        canvas.drawBitmap(bmFront, nX + (nWidth - nBmWidth) / 2, nY + (nHeight - nBmHeight) / 2, null); // 居中处理
        canvas.save();
        canvas.restore();

        return bmp;
    }

    private String createWhereCondition(File fi) {
        String sWhereCondition = null;
        // Only regular files get a condition; a null file or a directory returns null.
        if (fi == null || !fi.isFile()) {
            return sWhereCondition;
        }
        Log.i(TAG, "the file path is " + fi.getAbsolutePath());
        // Single quotes are doubled for SQL, so a path containing it's is matched as
        // _data='it''s'.
        return String.format("_data='%s'", fi.getAbsolutePath().replaceAll("'", "''"));
    }

    private String createWhereCondition(File[] fiArray) {
        String sWhereCondition = null;
        if (fiArray == null || fiArray.length == 0) {
            return sWhereCondition;
        }

        // Builds one OR chain with a condition per file: two files give " _data='a' or _data='b'
        // ".
        StringBuffer sbBuf = new StringBuffer(20);

        for (int i = 0; i < fiArray.length; ++i) {
        	{
        		if(fiArray[i] == null){
        			Log.i(TAG, "file i is null " );
        		}
        		
            sbBuf.append(String.format(" _data='%s' ", fiArray[i].getAbsolutePath().replaceAll("'", "''")));
             
            if (fiArray.length != (i + 1)) {
                sbBuf.append("or");
            }
          }
        }
    
        sWhereCondition = sbBuf.toString();

        return sWhereCondition;
    }

    private boolean onGetThumbNailFile(final FileItem fiIn, final Drawable dIconThumb) {
        // Returns false only when the item or the icon is null. Otherwise the icon is stored on
        // the item first, so a row bound later can show it even if no update is posted now.
        if (fiIn == null || dIconThumb == null) {
            Log.e(TAG, "it is null OR icon is null in onGetThumbNailFile");
            return false;
        }
       
        fiIn.setIcon(dIconThumb);
 
        // Nothing is posted when the item has no view, or when its view's tag_for_it no longer
        // refers to this item, because that view now shows another item.
        if (fiIn.getView() == null || fiIn.getView().getTag(R.string.tag_for_it) == null
                || !fiIn.getView().getTag(R.string.tag_for_it).equals(fiIn)) {
            Log.i(TAG, "icon view is null or view is not for this it");
            return true;
        }

        if (mhdSendMsg != null) {
            mhdSendMsg.post(new Runnable() {
                @Override
                public void run() {
                    // The same ownership check is repeated inside the Runnable, because the view
                    // can be rebound to another item between posting and running.
                    if (fiIn.getView() != null) {
                        if (fiIn.getView().getTag(R.string.tag_for_it) != null
                                && fiIn.getView().getTag(R.string.tag_for_it).equals(fiIn)) {
                            Log.i(TAG, "udpate the icon view in Runnable");
                            final ImageView ivIcon = (ImageView) fiIn.getView().getTag(R.string.tag_for_icon);
                            // Items marked as cut show the icon after it has been passed through
                            // FileUtil.getIconInCut, rather than the plain icon.
                            if (fiIn.getIsCut()) {
                                Log.i(TAG, "mark it in post");
                                final Drawable dIconInCut = FileUtil.getIconInCut(fiIn.getIcon());
                                ivIcon.setImageDrawable(dIconInCut);
                            }
                            else {
                                Log.i(TAG, "unmark it in post");
                                ivIcon.setImageDrawable(fiIn.getIcon());
                            }
                        }
                    }
                    else {
                        Log.i(TAG, "icon view is null");
                    }
                }
            });
        }

        return true;
    }

    private Drawable createThumbNailForDir(Drawable dremImage) {
        if (dremImage == null) {
            Log.e(TAG, "drawable is null in createThumbNailForDir");
            return null;
        }

        // All drawables here must be BitmapDrawable, because their bitmaps are taken by cast.
        Drawable dremFolderBack = mContext.getResources().getDrawable(R.drawable.icon_folder_bg);
        Bitmap bmDirBg = ((BitmapDrawable) dremFolderBack).getBitmap();

        Drawable dremFolderMask = mContext.getResources().getDrawable(R.drawable.icon_folder_mask);
        Bitmap bmMask = ((BitmapDrawable) dremFolderMask).getBitmap();

        Bitmap bmImage = ((BitmapDrawable) dremImage).getBitmap();

        final int nImagePxOfLeftAndTop = FileUtil.dipToPx(mContext, 12.0f);
        final int nImageSidePx = FileUtil.dipToPx(mContext, 65.0f);

        // Step one draws the preview into a 65dp square set 12dp in from the left and top of the
        // folder background. It is drawn without keeping the aspect ratio, so the image fills that
        // square exactly.
        bmDirBg = compositeBitmap(bmDirBg, bmImage, nImagePxOfLeftAndTop, nImagePxOfLeftAndTop, nImageSidePx, nImageSidePx, false);

        final int nCanvasPx = FileUtil.dipToPx(mContext, 90.0f);
        // Step two lays the mask over the result, fitted and centred in a 90dp canvas area. The
        // returned bitmap keeps the size of the folder background.
        Bitmap bmThumb = compositeBitmap(bmDirBg, bmMask, 0, 0, nCanvasPx, nCanvasPx, true);
        if (bmThumb == null) {
            Log.e(TAG, "can not composite bitmap in createThumbNailForDir");
            return null;
        }
        return new BitmapDrawable(bmThumb);
    }

    private Drawable getThumbNailForFile(File fProcess) {
        Drawable dThumb = null;

        // Only existing regular files are handled; anything else returns null and nothing is
        // cached for it.
        if (fProcess == null || !fProcess.exists() || !fProcess.isFile()) {
            Log.i(TAG, "file is invalid in getThumbNailForFile");
            return dThumb;
        }

        // Images and videos return null when MediaStore has no matching row or no thumbnail, and
        // no default icon is used in that case.
        if (FileUtil.isImageFile(mContext, fProcess)) {
            dThumb = getThumbNailForImage(fProcess);
        }
        else if (FileUtil.isVideoFile(mContext, fProcess)) {
            dThumb = getThumbNailForVideo(fProcess);
        }
        else if (FileUtil.getExtension(fProcess.getAbsolutePath()).equalsIgnoreCase(".apk")) {
            final String sPath = fProcess.getAbsolutePath();
            PackageInfo pinfo = mContext.getPackageManager().getPackageArchiveInfo(sPath, PackageManager.GET_ACTIVITIES);
            if (pinfo != null) {
                ApplicationInfo appInfo = pinfo.applicationInfo;
                // The archive path is set as the source directories, so loadIcon reads the icon
                // from that uninstalled .apk file. An archive the package manager cannot parse
                // falls back to the default icon.
                appInfo.sourceDir = sPath;
                appInfo.publicSourceDir = sPath;
                dThumb = appInfo.loadIcon(mContext.getPackageManager());
            }
            else {
                dThumb = FileUtil.getDefaultIconForFile(mContext, fProcess);
            }
        } else {
        	dThumb = FileUtil.getDefaultIconForFile(mContext, fProcess);// 其他类型的文件使用默认图标
        }

        return dThumb;
    }

    private Drawable getThumbNailForImage(File fi) {
        Drawable dThumbIcon = null;
        Cursor cursor = null;
        
        // The row is looked up by exact path, and only the first row is used. Its _ID selects the
        // MINI_KIND thumbnail, decoded with the shared options.
        cursor = Images.Media.query(mContext.getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI, PROJ_IMAGE,
                createWhereCondition(fi), Images.Media.BUCKET_DISPLAY_NAME);
        
        if (cursor != null && cursor.moveToNext()) {
            Log.i(TAG, "get file id in image table");
            int nFileId = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
            Bitmap bIma = Images.Thumbnails.getThumbnail(mContext.getContentResolver(), nFileId, Images.Thumbnails.MINI_KIND, options);
            if (bIma == null) {
                Log.i(TAG, "can not get icon with getThumbnail");
                // The cursor is closed on every exit path: after a failed thumbnail fetch, after a
                // successful fetch, and when no row is found.
                cursor.close();
                return dThumbIcon;
            }
            Log.i(TAG, "get Thumbnail");
            cursor.close();
            dThumbIcon = stretchThumbNail(bIma, THUMBNAIL_STRETCH_PATTERN_CROP);
        }
        else {
            Log.i(TAG, "can not find file id in image table");
            if (cursor != null) {
                cursor.close();
            }
        }

        return dThumbIcon;
    }

    private Drawable getThumbNailForVideo(File fi) {
        Drawable dThumbIcon = null;
        Cursor cursor = null;

        // Same lookup as for images but in the video table; the id is read as a long, as
        // Video.Thumbnails.getThumbnail expects.
        cursor = mContext.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, PROJ_VIDEO, createWhereCondition(fi), null, null);

        if (cursor != null && cursor.moveToNext()) {
            int nFileIdColumn = cursor.getColumnIndex(Video.Media._ID);
            long lVideoId = cursor.getLong(nFileIdColumn);
            Log.i(TAG, "the id of video is " + String.valueOf(lVideoId));
            Bitmap bIma = Video.Thumbnails.getThumbnail(mContext.getContentResolver(), lVideoId, Video.Thumbnails.MINI_KIND, options);
            if (bIma == null) {
                Log.i(TAG, "can not get icon with getThumbnail");
                cursor.close();
                return dThumbIcon;
            }
            Log.i(TAG, "get Thumbnail");
            cursor.close();
            dThumbIcon = stretchThumbNail(bIma, THUMBNAIL_STRETCH_PATTERN_CROP);
        }
        else {
            Log.i(TAG, "can not find file id in video table");
            if (cursor != null) {
                cursor.close();
            }
        }

        return dThumbIcon;
    }

    private String createWhereConditionForDir(File fi) {
        String sWhereCondition = null;
        if (fi == null || !fi.isDirectory()) {
            return sWhereCondition;
        }
        Log.i(TAG, "the dir path is " + fi.getAbsolutePath());
        String sDirPath = fi.getAbsolutePath();
        // Quotes are doubled as in createWhereCondition, so a folder name containing a quote does
        // not break the query.
        if (sDirPath != null)//针对某些名称中包含单引号后查询出错问题
         {sDirPath = sDirPath.replaceAll("'", "''");}
        
        if (!sDirPath.endsWith("/")) {
            sDirPath += "/";
        }
        // The doubled %% produces a single % wildcard, so /sdcard/DCIM becomes _data like
        // '/sdcard/DCIM/%'. That pattern also matches files in nested subfolders, which
        // getThumbNailForDir filters out.
        return String.format("_data like '%s%%'", sDirPath);
    }

    private Drawable getThumbNailForDir(File fDir) {
        Log.i(TAG, "==> getThumbNailForDir");
        Drawable dFolderThumb = null;
        Cursor cursor = null;

        if (fDir == null || !fDir.exists() || !fDir.isDirectory()) {
            Log.i(TAG, "file is invalid in getThumbNailForDir");
            return dFolderThumb;
        }

        String sWhereCondition = createWhereConditionForDir(fDir);
 
        // Rows are scanned in BUCKET_DISPLAY_NAME order, and the first usable image becomes the
        // folder's preview.
        cursor = Images.Media.query(mContext.getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI, PROJ_IMAGE, sWhereCondition,
                Images.Media.BUCKET_DISPLAY_NAME);
        
        if (cursor == null) {
            Log.i(TAG, "can not find file id in image table");
            return dFolderThumb;
        }

        Bitmap bIma = null;

        while (cursor.moveToNext()) {
            final File fImaInTable = new File(cursor.getString(cursor.getColumnIndex(Images.Media.DATA)));
            // Rows for files already deleted from disk and files inside subfolders are skipped;
            // only direct children of the folder qualify.
            if (!fImaInTable.exists()) {
                continue;
            }
            Log.i(TAG, "the file in image table is: " + fImaInTable.getAbsolutePath());
            File fParent = fImaInTable.getParentFile();
            if (!fParent.equals(fDir)) {
                continue;
            }
            int nFileId = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
            bIma = Images.Thumbnails.getThumbnail(mContext.getContentResolver(), nFileId, Images.Thumbnails.MINI_KIND, options);
            if (bIma == null) {
                continue;
            }
            // Records which image was used, so getThumbNailFromCache can tell the cached folder
            // icon is still valid.
            FileInfoCache.addFileInfo(fDir, "image_file_of_image_file", fImaInTable);
            break;
        }
        cursor.close();

        // Covers both an empty result and rows that all failed, because bIma stays null unless a
        // thumbnail was fetched before the break.
        if (bIma == null) {
            Log.i(TAG, "can not get icon with getThumbnail");
            return dFolderThumb;
        }

        Log.i(TAG, "get Thumbnail");
        // The preview is first fitted inside the 90 by 90 box and then composited into the folder
        // icon.
        Drawable dremImage = stretchThumbNail(bIma, THUMBNAIL_STRETCH_PATTERN_KEEP_ASPECT);
        dFolderThumb = createThumbNailForDir(dremImage);
        return dFolderThumb;
    }

    private void acquireWakeLock() {
        // Acquires the wake lock at most once while the flag is set; a null lock is only logged
        // and the flag stays false.
        if (!isAcquireWakeLock) {
            if (mWakeLock != null) {
                Log.i(TAG, "acquire wake lock");
                mWakeLock.acquire();
                isAcquireWakeLock = true;
            }
            else
                Log.e(TAG, "mWakeLock is null when to acquire wakelock");
        }
    }

    private void releaseWakeLock() {
        // Releases only a lock this class acquired, so a release without a matching acquire never
        // happens.
        if (isAcquireWakeLock) {
            if (mWakeLock != null) {
                Log.i(TAG, "release wake lock");
                mWakeLock.release();
                isAcquireWakeLock = false;
            }
            else
                Log.e(TAG, "mWakeLock is null when to release wakelock");
        }
    }

    @Override
    public void preRun() {
        // Sets the inherited status to 2 and configures the shared decode options, asking for
        // subsampling by 3 so thumbnails decode at reduced size.
        miStatus = 2;
        options.inSampleSize = 3;
        options.outWidth = THUMBNAIL_WIDTH;
        options.outHeight = THUMBNAIL_HEIGHT;
    }

    @Override
    public void postRun() {
        // Releases the wake lock if the loop stopped while still holding it, then sets the status
        // to 7.
        releaseWakeLock();
        miStatus = 7;
    }

    /*************
     * 外部实现接口区
     ***********/
    @Override
    protected void realRun() {
        super.realRun();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        options.outWidth = THUMBNAIL_WIDTH;
        options.outHeight = THUMBNAIL_HEIGHT;

        // The order within each pass matters. The new batch is queued first, then cache
        // maintenance runs before any lookup, so stale entries are not served. Only then is one
        // task processed.
        while (!isStop()) {

            if (mbHaveNewTasks) {
                // The flag is cleared before the batch is copied, so a batch submitted after this
                // point raises it again and is handled on the next pass.
                mbHaveNewTasks = false;
                // Under the class lock, so getThumbNailForFiles cannot clear the list meanwhile.
                synchronized (ThumbnailService.class) {
                    for (final FileItem itIcon : mlitNewTask) {
                        // Going through pushTask means a batch from a new directory also discards
                        // the older pending tasks.
                        pushTask(itIcon);
                    }
                }
            }

            if (nbNeedArrangeCache) {
                doArrangeCache();
                nbNeedArrangeCache = false;
            }

            if (nbNeedCleanCache) {
                doCleanCache();
                nbNeedCleanCache = false;
            }

            // With no queued work, the wake lock is released. The loop then handles one failed
            // task if any remain, or sleeps for one second before polling again.
            if (mllTaskStack.isEmpty()) {
                // 不需要再次获取缩略图
                releaseWakeLock();

                // 如果任务处理失败容器不为空，则从中取出来处理
                if (mllFailedTasks.isEmpty()) {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // 从处理失败的任务列表中取任务进行处理
                final FileItem fItNeedGetFailedTask = mllFailedTasks.removeFirst();
                if (fItNeedGetFailedTask == null) {
                    Log.e(TAG, "the task popped in failedtasks is null in thread.run");
                    continue;
                }
                File fManFile = fItNeedGetFailedTask.getFile();
                if (fManFile == null || !fManFile.exists()) {
                    Log.e(TAG, "the file in task is null or nonexistent in thread.run");
                    continue;
                }
                Drawable dThumb = createThumbNailForImage(fManFile);
                // 仍然无法创建时放弃
                if (dThumb != null) {
                    synchronized (ThumbnailService.class) {
                        mmapCache.put(fManFile, dThumb);
                    }
                }
                continue;
            }

            // The wake lock is held only while queued tasks remain; the idle branch above releases
            // it.
            acquireWakeLock();

            final FileItem fiMangFile = popTask();
            if (fiMangFile == null) {
                Log.e(TAG, "the task popped is null in thread.run");
                continue;
            }
            final File fManFile = fiMangFile.getFile();
            if (fManFile == null || !fManFile.exists()) {
                Log.e(TAG, "the file in task is null or nonexistent in thread.run");
                continue;
            }

            // The file may have been queued twice or built since it was queued, so the cache is
            // checked again before doing any work.
            Drawable dThumbIcon = getThumbNailFromCache(fManFile);
            if (dThumbIcon != null) {
                Log.i(TAG, "get icon from cache for file " + fManFile.getAbsolutePath());
                fiMangFile.setIcon(dThumbIcon);
                onGetThumbNailFile(fiMangFile, dThumbIcon);
                continue;
            }
            
            if (fManFile.isFile()) {
                dThumbIcon = getThumbNailForFile(fManFile);
            }
            else if (fManFile.isDirectory()) {
                dThumbIcon = getThumbNailForDir(fManFile);
            }
            else {
                Log.i(TAG, "unknown file type in thread.run");
            }

            // When nothing could be built, the item is neither cached nor retried here; a later
            // getThumbNailForFile call queues it again.
            if (dThumbIcon != null) {
                Log.i(TAG, "put icon in cache for the file : " + fManFile.getAbsolutePath());
                // The cache is read and changed on the UI thread under the class lock too.
                synchronized (ThumbnailService.class) {
                    mmapCache.put(fManFile, dThumbIcon);
                }
                onGetThumbNailFile(fiMangFile, dThumbIcon);
            }

            // A 50 ms pause between tasks.
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "the thread stop now");
        // After stopping, the handler, queue, batch and cache are all cleared, so a worker started
        // later begins with an empty cache and must be given a handler again.
        mhdSendMsg = null;
        mllTaskStack.clear();
        mlitNewTask = null;
        mmapCache.clear();
    }
   
    /**
     * The constructors are private, so getInstance is the only way to create and start a worker.
     */
    private ThumbnailService(Context context, Handler hd) {
        super(context, hd);
    }

    private ThumbnailService(Context context) {
        this(context, null);
    }

    private Drawable createThumbNailForImage(File fManFile) {
        return null;
    }
}
