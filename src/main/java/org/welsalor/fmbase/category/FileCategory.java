package org.welsalor.fmbase.category;

import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * A tile on the category screen: a named, iconed set of files, counted into a TextView.
 */
public interface FileCategory {
	void setIndex(int index);

	int getIndex();

	int getIcon();

	String getName();

	int getCount();

	void setCountView(TextView textView);

	boolean isCustomized();

	boolean isLazyLoad();

	boolean isLoadFinished();

	ArrayList<File> getContent();

	void init();
}
