package org.welsalor.gdbase.activity;

/**
 * An edit screen: the wrapper's inputs in the column R.id.container, saved by the submit item
 * (action bar item 0).
 */
public abstract class BaseEditActivity extends SubmitableActivity {
}
