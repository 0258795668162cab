/*
 * Lists fake groups from FakeGroupDao's cursor in a template list, with each row showing the group
 * name, and supports add, rename and delete. Adding and renaming each open a single-line text
 * dialog, write the entered text through FakeGroupDao, and then call refresh(), which re-reads the
 * cursor. Deleting passes the row id taken from the INDEX_FG_ID column.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.TemplateListActivityWrapper;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.other.TemplateItem;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeGroupDao;

public class FakeGroupListActivityWrapper extends TemplateListActivityWrapper {
	public FakeGroupListActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	protected TemplateHandler createTemplateHandler() {
		return new TemplateHandler() {
			@Override
			public TemplateItem getTopLeft(Object cursor) {
				// The row object is the adapter's cursor, and the group name is read from its
				// INDEX_FG_NAME column.
				return TemplateItem.blackBigText(((Cursor) cursor).getString(PFBWConst.INDEX_FG_NAME));
			}

			@Override
			public long getId(Object item) {
				return ((Cursor) item).getLong(PFBWConst.INDEX_FG_ID);
			}

			@Override
			public boolean supportDelete() {
				return true;
			}
		};
	}

	@Override
	protected void deleteItem(long id) {
		FakeGroupDao.me().delete(id);
	}

	@Override
	protected void requestAddItem() {
		ActivityHelper.me().showSingleTextInputDialog(getActivity(),
				getString(R.string.add_fake_group), null, new ActivityHelper.OnSingleTextInputListener() {
					@Override
					public void onFinishInput(String text) {
						FakeGroupDao.me().add(text);
						// Refreshing after the insert makes the new group appear in the list.
						refresh();
					}
				});
	}

	@Override
	protected void handleListItemClick(ListView l, View v, int position, long id) {
		// The base handling runs before the dialog opens. The update below uses the field
		// mCurrentId, not the id parameter.
		super.handleListItemClick(l, v, position, id);
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		// The current name fills the rename dialog in advance.
		String current = cursor.getString(PFBWConst.INDEX_FG_NAME);
		ActivityHelper.me().showSingleTextInputDialog(getActivity(),
				getString(R.string.mod_fake_group), current,
				new ActivityHelper.OnSingleTextInputListener() {
					@Override
					public void onFinishInput(String text) {
						FakeGroupDao.me().update(mCurrentId, text);
						refresh();
					}
				});
	}

	@Override
	protected Cursor getDataCursor() {
		return FakeGroupDao.me().getAllGroup();
	}
}
