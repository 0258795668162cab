/*
 * Grid screen for private files that reuses PrivateFileGridActivityWrapper but reshapes the action
 * bar after each wrapper update. It swaps items according to the inDnd and hasChoice flags.
 */
package org.welsalor.pb.activity;

import android.os.Bundle;

import greendroid.widget.ActionBarItem;

import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.gdbase.activity.BaseGDActivity;
import org.welsalor.gdbase.other.GDTextActionBarItem;
import org.welsalor.pb.R;
import org.welsalor.pfbw.activity.PrivateFileGridActivityWrapper;

public class PrivateFileGridActivity extends BaseGDActivity {
	@Override
	protected ActivityWrapper createWrapper() {
		return new PrivateFileGridActivityWrapper(this) {
			@Override
			protected void updateActionBar(boolean inDnd, boolean hasChoice) {
				// The super call builds the default items first. Each removeItem(0) below then
				// drops whatever item is currently first, so the number of removals must match
				// what the super call left.
				super.updateActionBar(inDnd, hasChoice);
				// When inDnd is true, it drops one leading item, or two when hasChoice is also
				// true, then adds a single text item labelled by finish_setting.
				if (inDnd) {
					PrivateFileGridActivity.this.getGDActionBar().removeItem(0);
					if (hasChoice)
						PrivateFileGridActivity.this.getGDActionBar().removeItem(0);
					PrivateFileGridActivity.this.addActionBarItem(PrivateFileGridActivity.this.getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
							.setContentDescription(R.string.finish_setting));
				} else {
					// When inDnd is false, it always drops two leading items and adds Edit. With
					// hasChoice true, a text item labelled by view_picture_slide follows, so the
					// bar ends with Edit and then that item.
					PrivateFileGridActivity.this.getGDActionBar().removeItem(0);
					PrivateFileGridActivity.this.getGDActionBar().removeItem(0);
					PrivateFileGridActivity.this.addActionBarItem(ActionBarItem.Type.Edit);
					if (hasChoice)
						PrivateFileGridActivity.this.addActionBarItem(PrivateFileGridActivity.this.getGDActionBar().newActionBarItem(GDTextActionBarItem.class)
								.setContentDescription(R.string.view_picture_slide));
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.private_file_grid);
	}
}
