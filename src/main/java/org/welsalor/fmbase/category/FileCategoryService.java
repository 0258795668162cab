/*
 * Runs AbstractFileCategory.startCollect when an intent arrives, catching and discarding any
 * Throwable it throws.
 */
package org.welsalor.fmbase.category;

import android.content.Intent;

import org.welsalor.base.service.BaseIntentService;

public class FileCategoryService extends BaseIntentService{
	
	public FileCategoryService() {
		super("FileCateogryService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			AbstractFileCategory.startCollect();
		} catch (Throwable t) {
		}
	}

}
