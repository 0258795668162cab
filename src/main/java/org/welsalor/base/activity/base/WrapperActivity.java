package org.welsalor.base.activity.base;

/**
 * An activity that is no screen of the app's navigation (a dialog or a helper screen) but, like
 * BaseActivity, hands its whole lifecycle to the ActivityWrapper returned by createWrapper().
 */
public abstract class WrapperActivity extends BaseActivity {
}
