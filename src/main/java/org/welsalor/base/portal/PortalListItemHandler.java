/*
 * Base for one row in a portal list. It holds the row's activity, portal handler, id, optional
 * date, icon and mode, and builds the row view from a shared layout filled by TemplateItemInflater
 * through a template handler. Subclasses override the click, menu, priority and sort hooks, all of
 * which are empty defaults here.
 */
package org.welsalor.base.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.other.TemplateItem;
import org.welsalor.base.other.TemplateItemInflater;

public class PortalListItemHandler {
    protected LayoutInflater mInflater;

	protected Activity mActivity;
	protected long mId;
	protected long mDate;
	/**
	 * Zero by default, so a row stays in portal mode until setDayMode or setMode changes it.
	 */
	protected int mMode;
	protected int mIcon;

	protected PortalHandler mPortalHandler;
	protected final static int MODE_PORTAL = 0;
	protected final static int MODE_DAY = 1;

	/**
	 * Levels run from 0 for highest to 6 for lowest; getPriority returns PRIORITY_NORMAL (3)
	 * unless overridden.
	 */
	protected final static int PRIORITY_HIGHEST = 0;
    protected static final int PRIORITY_HIGH = 1;
    protected static final int PRIORITY_MEDIUM = 2;
    protected static final int PRIORITY_NORMAL = 3;
    protected static final int PRIORITY_LOW = 4;
	protected static final int PRIORITY_LOWER = 5;
	protected static final int PRIORITY_LOWEST = 6;

	
	public PortalListItemHandler(Activity activity, PortalHandler portalHandle, long id){
		mActivity = activity;
		mPortalHandler = portalHandle;
		mId = id;	
		// Fetched once and reused by inflateTemplateView for every view this handler builds.
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * The three-argument constructor leaves mDate at 0, which getDate and getDateSort then return.
	 */
	public PortalListItemHandler(Activity activity, PortalHandler portalHandle, long id, long date){
		this(activity, portalHandle, id);
		mDate = date;	
	}
	
	/**
	 * Inner class, so its getters read the outer row's mIcon and mode when they are called; set
	 * those before createItemView.
	 */
	protected class PortalTemplateHandler extends TemplateHandler{
		@Override
		public TemplateItem getIconLeft(Object data) {
			return new TemplateItem(mIcon,48,48,5);
		}

		@Override
		public TemplateItem getBottomLeft(Object data) {
			// The label shows only in portal mode and when a subclass returns a nonzero string
			// resource id from getPortalName; otherwise the slot is null.
			if(isPortalMode() && getPortalName() != 0)
				return TemplateItem.blueRectTinyText(mActivity.getString(getPortalName()));
			return null;
		}
		
		protected int getPortalName(){
			return 0;
		}
	}
		
	public View createItemView(){
	    return inflateTemplateView(createTemplateHandler());
	}

	protected PortalTemplateHandler createTemplateHandler(){
        return new PortalTemplateHandler();
    }

	public long getId(){
		return mId;
	}
	
	public long getDate(){
		return mDate;
	}
	
	public long getDateSort(){
		return mDate;
	}
	
	public void setMode(int mode){
		mMode = mode;
	}
	
	public PortalListItemHandler setDayMode(){
		mMode = MODE_DAY;
		return this;
	}
	
	public boolean isPortalMode(){
		return mMode == MODE_PORTAL;
	}

	public boolean isDayMode(){
		return mMode == MODE_DAY;
	}
	
	public PortalListItemHandler setIcon(int icon){
		mIcon = icon;
		return this;
	}
	
	public void onIconClick() {
	    // Nothing starts without a home activity, or when the portal is private and the app is not
	    // in private mode.
	    final Class clazz = getHomeActivityClass();
	    if(clazz != null && (Config.me().isPrivateMode() || !mPortalHandler.isPrivate())){
    		Intent intent = new Intent(mActivity, clazz);
    		mActivity.startActivity(intent);
	    }
	}

	public Class getHomeActivityClass() {
	    return null;
	}
	
	public void onListItemClick() {
	}
	
	public List<PortalMenuItemInfo> getItemMenuItems(){
		return null;
	}
	
	public void onMenuItemClick(PortalMenuItemInfo item){
	}
	
	public int getPriority(){
		return PRIORITY_NORMAL;
	}
	
	public boolean isDescendingSort(){
		return false;
	}

    protected View inflateTemplateView(TemplateHandler templateHandler){
        View view = mInflater.inflate(R.layout.template_list_item, null);
        TemplateItemInflater.inflate(view, this, templateHandler);
        return view;
    }
}
