/*
 * Supplies the rows of a category grid: built-in categories, user-defined ones loaded through
 * CategoryDao, and a final add entry. The list is static, so the first adapter builds it, and
 * every later instance and getByIndex share it. addCustomCategory, updateCustomCategory and
 * deleteCustomCategory change it, renumber indexes where the list changes and notify the view,
 * with addCustomCategory keeping the add entry last. getView inflates a fresh row on each call and
 * hands its count label to the category.
 */
package org.welsalor.fmbase.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.category.AbstractFileCategory;
import org.welsalor.fmbase.category.AddFileCategory;
import org.welsalor.fmbase.category.CustomFileCategory;
import org.welsalor.fmbase.category.DocFileCategory;
import org.welsalor.fmbase.category.FileCategory;
import org.welsalor.fmbase.category.GifFileCategory;
import org.welsalor.fmbase.category.ImageFileCategory;
import org.welsalor.fmbase.category.TxtFileCategory;
import org.welsalor.fmbase.category.VideoFileCategory;
import org.welsalor.fmbase.db.CategoryDao;

public class FileCategoryAdapter extends BaseAdapter {
	public void setLimit(int limit) {
		mLimit = limit;
	}

	/**
	 * When positive, this caps the number of rows; zero or negative shows the whole list.
	 */
	private int mLimit;
	private Context mContext;
	/**
	 * Static and shared by all adapters; it is null until the first constructor call.
	 */
	private static ArrayList<FileCategory> mCategoryList;

	public FileCategoryAdapter(Context context) {
		mContext = context;
		initCategoryList(context);
	}

	private void addCategory(FileCategory fc) {
		mCategoryList.add(fc);
	}

	/**
	 * Returns null before any adapter exists; otherwise the index must lie within the list or get
	 * throws.
	 */
	public static FileCategory getByIndex(int index) {
		if(mCategoryList == null)
			return null;
		return mCategoryList.get(index);
	}

	public void initCategoryList(Context context) {
		// Later calls return at once, so the categories keep the context given by the first
		// caller.
		if(mCategoryList != null)
			return;

		mCategoryList = new ArrayList<FileCategory>();
		addCategory(new VideoFileCategory(context, R.drawable.video, R.string.Video));
		addCategory(new ImageFileCategory(context, R.drawable.picture, R.string.Picture));
		addCategory(new GifFileCategory(context, R.drawable.gif_icon, R.string.gif_image));
		addCategory(new TxtFileCategory(context, R.drawable.document, R.string.txt_book));
		addCategory(new DocFileCategory(context, R.drawable.document, R.string.Document));
		// Custom rows follow the five built-ins; column 0 is read as the id and columns 1 and 2 as
		// the two strings.
		Cursor cur = CategoryDao.me().getAllCategory();
		while(cur != null && cur.moveToNext()) {
			CustomFileCategory fc = new CustomFileCategory(context, R.drawable.custom_category,
				cur.getString(1), cur.getString(2), cur.getLong(0));
			addCategory(fc);
		}
		if(cur != null)
			cur.close();
		// Indexes are set before the add entry is appended, so only real categories are numbered
		// here; five built-ins and two custom ones get indexes 0 to 6.
		updateCategoryIndex();
		addCategory(new AddFileCategory());
	}

	private void updateCategoryIndex() {
		if(mCategoryList == null || mCategoryList.size() == 0)
			return;
		int i = 0;
		for(FileCategory fc : mCategoryList) {
			fc.setIndex(i);
			i++;
		}
	}

	public void forceUpdate() {
		// requireCollect is called before every entry, the add entry included, runs init again.
		AbstractFileCategory.requireCollect();
		for(FileCategory fc : mCategoryList)
			fc.init();
	}

	@Override
	public int getCount() {
		// A limit wins over the list size; for example, a limit of 4 with 8 entries shows only the
		// first four.
		if(mLimit > 0)
			return mLimit;
		else
			return mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		FileCategory fc = (FileCategory) getItem(position);
		if(fc instanceof AddFileCategory) {
			View v = vi.inflate(R.layout.file_category_add, null);
			TextView tv = v.findViewById(R.id.add_label);
			tv.setTextColor(FMBaseConfig.me().getTextColor());
			return v;
		} else {
			View v = vi.inflate(R.layout.file_category_item, null);
			ImageView iconView = v.findViewById(R.id.icon);
			iconView.setImageResource(fc.getIcon());
			TextView textView = v.findViewById(R.id.name);
			textView.setTextColor(FMBaseConfig.me().getTextColor());
			textView.setText(fc.getName());
			TextView countView = v.findViewById(R.id.count);
			// Shows the count unless a lazy category still reports 0 and has not finished loading;
			// lazy, count 0 and unfinished gives "...", and once finished it gives "(0)".
			if(!fc.isLazyLoad() || fc.getCount() != 0 || fc.isLoadFinished())
				countView.setText("(" + fc.getCount() + ")");
			else
				countView.setText("...");
			// The category receives the newly inflated label each time its row is built.
			fc.setCountView(countView);
			return v;
		}
	}

	public void updateCustomCategory(long id, String name, String text) {
		// Only customized entries are cast, and the loop stops at the first id match; the view is
		// notified even when no id matches.
		for(FileCategory fc : mCategoryList) {
			if(!fc.isCustomized())
				continue;
			CustomFileCategory cfc = (CustomFileCategory) fc;
			if(cfc.getId() == id) {
				cfc.update(name, text);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void addCustomCategory(long id, String name, String text) {
		// Drops the trailing add entry, which must be last, so the new category goes in before it
		// and the add entry is appended again afterwards.
		mCategoryList.remove(mCategoryList.size() - 1);
		CustomFileCategory fc = new CustomFileCategory(mContext, R.drawable.custom_category, name, text, id);
		fc.init();
		addCategory(fc);
		updateCategoryIndex();
		addCategory(new AddFileCategory());
		notifyDataSetChanged();
	}

	public void deleteCustomCategory(long id) {
		for(FileCategory fc : mCategoryList) {
			if(!fc.isCustomized())
				continue;
			CustomFileCategory cfc = (CustomFileCategory) fc;
			if(cfc.getId() == id) {
				// The break right after the removal stops the for-each from using its iterator
				// after the list has changed.
				mCategoryList.remove(fc);
				break;
			}
		}
		// Renumbers every remaining entry, the add entry included, so each category after the
		// removed one shifts down by one.
		updateCategoryIndex();
		notifyDataSetChanged();
	}
}
