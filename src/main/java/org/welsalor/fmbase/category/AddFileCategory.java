/*
 * A category with no content: every getter returns zero, false or null, and the setters and init
 * do nothing. It therefore holds no files and never reports loading as finished, and callers get a
 * null name and null content.
 */
package org.welsalor.fmbase.category;

import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class AddFileCategory implements FileCategory {

	@Override
	public void setIndex(int index) {
		
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public void setCountView(TextView textView) {
	}

	@Override
	public boolean isCustomized() {
		return false;
	}

	@Override
	public boolean isLazyLoad() {
		return false;
	}

	@Override
	public boolean isLoadFinished() {
		return false;
	}

	@Override
	public ArrayList<File> getContent() {
		return null;
	}

	@Override
	public void init() {
		
	}

}
