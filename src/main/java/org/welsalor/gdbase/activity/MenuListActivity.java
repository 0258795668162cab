package org.welsalor.gdbase.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen whose rows share a menu: a long press on a row lists the items added with
 * addMenuItem; choosing one runs a new instance of the item's target (a MenuAction) on that row.
 */
public abstract class MenuListActivity extends BaseListActivity {
    private final List<MenuItemBuilder> mMenuItems = new ArrayList<MenuItemBuilder>();

    /** What a menu item does with the row it was chosen on. */
    public interface MenuAction {
        void onMenuItemSelected(Activity activity, int titleId, long id);
    }

    /** A menu item: the MenuAction class it runs and its title. */
    public static class MenuItemBuilder {
        private Class<? extends MenuAction> mTarget;
        private int mTitle;

        public MenuItemBuilder target(Class<? extends MenuAction> target) {
            mTarget = target;
            return this;
        }

        public MenuItemBuilder title(int title) {
            mTitle = title;
            return this;
        }
    }

    public MenuItemBuilder newMenuItem() {
        return new MenuItemBuilder();
    }

    public void addMenuItem(MenuItemBuilder item) {
        mMenuItems.add(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ListView) findViewById(android.R.id.list)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(id);
                return true;
            }
        });
    }

    private void showMenu(final long id) {
        String[] titles = new String[mMenuItems.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(mMenuItems.get(i).mTitle);
        }
        new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MenuItemBuilder item = mMenuItems.get(which);
                try {
                    item.mTarget.getDeclaredConstructor().newInstance()
                            .onMenuItemSelected(MenuListActivity.this, item.mTitle, id);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }).show();
    }
}
