/*
 * Supplies the rows of a file list view from its own copy of FileItem objects. Each row shows a
 * name, a path or type, a size or time, a checkbox and an icon, chosen by the show flags and the
 * sort mode. The checkbox and cut styling both read the static FileClipBoard. getView calls
 * checkMarkedStatus on every row, so the all-marked and clipboard-empty flags follow the clipboard
 * and reach the listener only when they change. setView records the bound row on its item, which
 * lets cutItem restyle a visible row in place.
 */
package org.welsalor.fmbase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

public class FileItemListAdapter extends BaseAdapter {
	private static final String TAG = "FileItemListAdapter";
	private LayoutInflater mInflater;
	/**
	 * The constructor and setItems copy the caller's list, so later changes to that list do not
	 * reach the adapter.
	 */
	private List<FileItem> mItems = null;

	/**
	 * Only 0 or 1, enforced by setSortBy; 1 puts the file size in the right column instead of the
	 * modified time.
	 */
	private int miSortBy = 0;
	/**
	 * Path text longer than this is cut to this many characters plus "..."; zero or less leaves it
	 * whole.
	 */
	private int mMaxPathLength;
	private Context mContext;
	private Handler mHandler = null;
	/**
	 * One of the three OnScrollListener states, or -1 for anything else; -1 is not fling, so
	 * thumbnails still load.
	 */
	private int miScrollState = -1;

	private boolean mShowPath;
	private boolean mShowTime;
	private boolean mShowSize;
	private boolean mShowCheckBox;

	private onMarkedAllListener mOnMarkedAllListener;
	private boolean isMarkedAll;
	/**
	 * Starts true, so the first checkMarkedStatus with a non-empty clipboard reports the change to
	 * false.
	 */
	private boolean isEmpty = true;
	private static FileClipBoard mfcbMarkedFile = FileClipBoard.getInstance();

	public FileItemListAdapter(Context context, List<FileItem> items,
			Handler h) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mItems = new ArrayList<FileItem>();
		mHandler = h;

		this.mItems.addAll(items);

		// Compares counts only, unlike setItems, which also checks that each listed file is on the
		// clipboard.
		if (mfcbMarkedFile.getSize() == this.getCount()) {
			isMarkedAll = true;
		} else {
			isMarkedAll = false;
		}
	}

	public void setOnMarkedAllListener(onMarkedAllListener listener) {

		if (null != listener) {
			mOnMarkedAllListener = listener;
		}
	}

	public void setItems(List<FileItem> items) {

		if (null != mItems) {
			mItems.clear();
		} else {
			mItems = new ArrayList<FileItem>();
		}

		// With a null list the adapter is left empty and isMarkedAll keeps its old value.
		if (null != items) {
			mItems.addAll(items);
			// Assumed true, then cleared by the first file not on the clipboard; e.g. three items
			// and three clipboard files, one of them from another folder, gives false.
			isMarkedAll = true;

			if (mfcbMarkedFile.getSize() == this.getCount()) {
				for (int i = 0; i < mfcbMarkedFile.getSize(); ++i) {
					if (!mfcbMarkedFile.hasIt(mItems.get(i).getFile())) {
						isMarkedAll = false;
						break;
					}
				}
			} else {
				isMarkedAll = false;
			}
		}
	}

	public void deleteItem(FileItem i) {

		mItems.remove(i);
		this.notifyDataSetChanged();
		return;
	}

	public void setSortBy(int iSortBy) {
		if (iSortBy < 0 || iSortBy > 1) {
			return;
		}
		miSortBy = iSortBy;
	}

	public int getCount() {
		return mItems.size();
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public Object getItem(int position) {
		if (position < 0 || position >= mItems.size()) {
			return null;
		}

		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setScrollState(int iScrollState) {

		if (iScrollState == OnScrollListener.SCROLL_STATE_FLING
				|| iScrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| iScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			miScrollState = iScrollState;
		} else {
			miScrollState = -1;
		}

		return;
	}

	/**
	 * Matches the absolute path ignoring case; returns 0 when nothing matches, the same result as
	 * a match on the first row.
	 */
	public int getItemPosition(String sUrl) {
		for (int i = 0; i < mItems.size(); ++i) {
			if (mItems.get(i).getFile().getAbsolutePath()
					.equalsIgnoreCase(sUrl)) {
				return i;
			}
		}

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileItemView vi = null;
		Drawable image = null;

		// A new row gets its FileItemView holder as the plain tag, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_item, null);

			vi = new FileItemView();

			vi.icon = (ImageView) convertView.findViewById(R.id.icon);
			vi.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
			vi.top = (TextView) convertView.findViewById(R.id.top);
			vi.left = (TextView) convertView.findViewById(R.id.left);
			vi.middle = (TextView) convertView.findViewById(R.id.middle);
			vi.right = (TextView) convertView.findViewById(R.id.right);
			vi.position = position;

			vi.checkbox.setFocusable(false);
			vi.checkbox.setTag(vi);

			convertView.setTag(vi);
		} else {
			vi = (FileItemView) convertView.getTag();
			vi.position = position;
		}

		if (mShowCheckBox) {
			vi.checkbox.setVisibility(View.VISIBLE);
			if (mfcbMarkedFile.hasIt(mItems.get(position).getFile())) {
				vi.checkbox.setImageResource(R.drawable.selected);
			} else {
				vi.checkbox.setImageResource(R.drawable.unselected);
			}
		} else {
			vi.checkbox.setVisibility(View.INVISIBLE);
		}
		// Runs for every bound row and re-reads the clipboard size, so the flags and listener
		// callbacks keep up with marks made elsewhere.
		checkMarkedStatus();

		final FileItem it  = mItems.get(position);

		vi.it = it;

		String sTop = it != null
				? it.getText()
				: "";
		if (sTop.startsWith("/")) {
			sTop = sTop.replaceFirst("/", "");
		}
		vi.top.setText(sTop);

		if (null != it) {
			if (mShowPath) {
				if (null != it) {
					String sURL = FileUtil.getFilePathString(mContext,
							it.getFile());
					if (mMaxPathLength > 0) {
						if (sURL.length() > mMaxPathLength) {
							sURL = sURL.substring(0, mMaxPathLength) + "...";
						}
					}

					vi.left.setText(sURL);
				}

			} else {
				vi.left.setText(mItems.get(position).getType());
			}

			// When sorting by size (mode 1), files show their size on the right; directories, and
			// every item in mode 0, show the modified time if it is enabled.
			if (miSortBy == 1 && !it.getFile().isDirectory()) {
				String sSize = String.format(FileUtil.getFileSizeString(mContext,
						it.getFile().length()));

				vi.right.setText(sSize);
			} else {
				if (mShowTime) {
					long tModified = it.getFile().lastModified();
					String sTime = FileUtil.getFileModifiedTimeString(
							mContext.getApplicationContext(), tModified);

					vi.right.setText(sTime);
				}
			}

			// The middle column shows the size only when the right column does not; directories
			// get blank text so that a recycled row drops an old size.
			if (mShowSize && miSortBy != 1) {
				if (it.getFile().isDirectory()) {
					vi.middle.setText("");
				} else {
					String sSize = String.format(FileUtil.getFileSizeString(
							mContext, it.getFile().length()));
					vi.middle.setText(sSize);
				}
			}

			// The keyed tags let cutItem confirm which item a row currently shows, and setView
			// links the item back to this row.
			convertView.setTag(R.string.tag_for_it, it);
			convertView.setTag(R.string.tag_for_icon, vi.icon);
			it.setView(convertView);

			FMBaseConfig config = FMBaseConfig.me();
			if (config.isShowThumbnail()
					&& (FileUtil.needThumbnailOrNot(
							mContext,
							mItems.get(position).getFile()))) {
				// skip thumbnail loading while the list is flinging
				if (miScrollState != OnScrollListener.SCROLL_STATE_FLING) {
					// A non-null thumbnail is stored as the item's icon, which is what gets drawn
					// next.
					image = FileUtil.getThumbnailForFile(
							mContext,
							mItems.get(position),
							mHandler);
					if (image != null) {
						mItems.get(position).setIcon(image);
					}
				}
			}

			vi.icon.setAdjustViewBounds(true);
			vi.icon.setImageDrawable(mItems.get(position).getIcon());

			boolean isCut = false;
			// A file counts as cut only while the clipboard operation is 2 and the clipboard holds
			// that file; the flag is recomputed on every bind.
			if (2 == mfcbMarkedFile.getOperation()
					&& mfcbMarkedFile.hasIt(mItems.get(position).getFile())) {
				isCut = true;
			}
			mItems.get(position).setIsCut(isCut);
			if (mItems.get(position).getIsCut()) {
				vi.icon.setImageDrawable(FileUtil.getIconInCut(mItems.get(
						position)
						.getIcon()));

				vi.top.setTextColor(0xff777777);
				vi.left.setTextColor(0xff7b7b7d);

				if (mShowPath) {
					vi.left.setTextColor(0xff7b7b7d);
				}
				if (mShowTime) {
					vi.right.setTextColor(0xff777777);
				}
				if (mShowSize) {
					vi.middle.setTextColor(0xff777777);
				}
			} else {
				// Rows that are not cut get the normal colors back, since a recycled row would
				// otherwise keep the colors of a cut one.
				FMBaseConfig fmConfig = FMBaseConfig.me();

				vi.top.setTextColor(fmConfig.getTextColor());
				vi.left.setTextColor(0xffababad);

				if (mShowPath) {
					vi.left.setTextColor(0xffababad);
				}
				if (mShowTime) {
					vi.right.setTextColor(fmConfig.getTextColor());
				}
				if (mShowSize) {
					vi.middle.setTextColor(fmConfig.getTextColor());
				}
			}
		}
		return convertView;
	}

	/**
	 * Rows are recycled, so the item's stored view may now show another item; the keyed tag check
	 * restyles only a row still bound to this item. Only the icon and the top and left colors
	 * change.
	 */
	public void cutItem(FileItem it, boolean bCut) {

		if (null == it) {
			return;
		}
		it.setIsCut(bCut);
		View v = it.getView();
		if (null == v) {
			return;
		} else {
			FileItem curIt = (FileItem) v.getTag(R.string.tag_for_it);

			if (null != curIt && curIt.equals(it)) {
				FileItemView fitem = (FileItemView) v.getTag();
				if (null != fitem) {
					if (bCut) {
						fitem.icon.setImageDrawable(FileUtil.getIconInCut(curIt
								.getIcon()));

						fitem.top.setTextColor(0xff777777);
						fitem.left.setTextColor(0xff7b7b7d);
					} else {
						fitem.icon.setImageDrawable(curIt.getIcon());

						FMBaseConfig fmConfig = FMBaseConfig.me();

						fitem.top.setTextColor(fmConfig.getTextColor());
						fitem.left.setTextColor(0xffababad);
					}
				}
			}
		}

		return;
	}

	public boolean isMarkedAll() {
		return isMarkedAll;
	}

	public boolean isEmptyInClip() {
		return isEmpty;
	}

	public void setShowFlag(boolean showCheckBox, boolean showPath,
			boolean showSize, boolean showTime) {
		mShowPath = showPath;
		mShowTime = showTime;
		mShowSize = showSize;
		mShowCheckBox = showCheckBox;
	}

	/**
	 * Fewer marked files than rows clears the all-marked flag, an equal count sets it, and a
	 * larger count logs an error and changes nothing. Listeners hear only real changes: going from
	 * 2 of 3 marked to 3 of 3 calls onMarkedAllChanged(true) once. An empty list with an empty
	 * clipboard counts as all marked.
	 */
	public void checkMarkedStatus() {

		int iNumOfMarked = mfcbMarkedFile.getSize();

		if (iNumOfMarked < 0 || getCount() < iNumOfMarked) {
			Log.e(TAG, "invalid value of iNumOfMarked in checkMarkedStatus");
			return;
		}

		if (iNumOfMarked >= 0 && iNumOfMarked < getCount()) {
			if (isMarkedAll) {
				isMarkedAll = false;
				if (null != mOnMarkedAllListener) {
					mOnMarkedAllListener.onMarkedAllChanged(false);
				}
			}
		} else if (iNumOfMarked == getCount()) {
			if (!isMarkedAll) {
				isMarkedAll = true;

				if (null != mOnMarkedAllListener) {
					mOnMarkedAllListener.onMarkedAllChanged(true);
				}
			}
		}

		if (iNumOfMarked == 0) {
			if (!isEmpty) {
				isEmpty = true;

				if (null != mOnMarkedAllListener) {
					mOnMarkedAllListener.onIsEmptyChanged(true);
				}
			}
		} else {
			if (isEmpty) {
				isEmpty = false;

				if (null != mOnMarkedAllListener) {
					mOnMarkedAllListener.onIsEmptyChanged(false);
				}
			}
		}

		return;
	}

	public class FileItemView {
		public ImageView icon;
		public ImageView checkbox;
		public TextView top;
		public TextView left;
		public TextView middle;
		public TextView right;

		public int orient;
		public int position;
		public FileItem it;
	}

	public void setMaxPathLength(int iLength) {
		mMaxPathLength = iLength;
	}

	public interface onMarkedAllListener {
		boolean onMarkedAllChanged(boolean isAll);

		boolean onIsEmptyChanged(boolean isEmpty);
	}

}
