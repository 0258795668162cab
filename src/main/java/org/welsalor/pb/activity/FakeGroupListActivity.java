/*
 * List screen built on TemplateListActivity, with every list behavior supplied by the
 * FakeGroupListActivityWrapper returned from createWrapper.
 */
package org.welsalor.pb.activity;

import org.welsalor.base.activity.base.ListActivityWrapper;
import org.welsalor.gdbase.activity.TemplateListActivity;
import org.welsalor.pfbw.activity.FakeGroupListActivityWrapper;

public class FakeGroupListActivity extends TemplateListActivity {
	@Override
	protected ListActivityWrapper createWrapper() {
		return new FakeGroupListActivityWrapper(this);
	}
}
