/*
 * Base for settings screens that build their rows in code. onPostCreate finds the column and then
 * calls createAllInput, where a subclass adds headers, inputs and button rows in display order.
 * Each create method appends to that column, so it only works from createAllInput onward. The
 * typed inputs are returned so the caller can wire them up, and every input or button row is
 * followed by a separator without margin.
 */
package org.welsalor.base.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.CheckboxInput;
import org.welsalor.base.input.EditDlgInput;
import org.welsalor.base.input.NumberInput;
import org.welsalor.base.viewbuilder.VB;
import org.welsalor.base.viewbuilder.VC;

/**
 * A settings screen: rows of base.input inputs and buttons under section headers, built by
 * createAllInput() into the activity's column with id R.id.container.
 */
public class BaseSettingableActivityWrapper extends ActivityWrapper {
    private LinearLayout mContainer;

    public BaseSettingableActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mContainer must be set before createAllInput. A create call made earlier, such as from
        // onCreate, would meet a null container.
        mContainer = (LinearLayout) findViewById(R.id.container);
        createAllInput();
    }

    /** Adds the headers, inputs and buttons of the screen. */
    protected void createAllInput() {
    }

    public void newHeader(int titleRes) {
        VC.headTextView(getActivity(), titleRes, mContainer);
    }

    /**
     * Shared by the three typed creators: it appends the input's view and then a separator. It
     * returns the same object, so the caller keeps its concrete type.
     */
    private <T extends BaseInput> T addInput(T input) {
        mContainer.addView(input.getView());
        VC.seperatorViewNoMargin(getActivity(), mContainer);
        return input;
    }

    public CheckboxInput createCheckboxInput(int titleRes) {
        return addInput(new CheckboxInput(getActivity(), titleRes));
    }

    public EditDlgInput createEditDlgInput(int titleRes) {
        return addInput(new EditDlgInput(getActivity(), titleRes));
    }

    public NumberInput createNumberInput(int max, int titleRes, int unitRes) {
        return addInput(new NumberInput(getActivity(), max, titleRes, unitRes));
    }

    /** A row that runs the listener when tapped. */
    public void createButtonInput(int titleRes, View.OnClickListener listener) {
        // The listener is set on the whole row, so a tap anywhere on it counts, not only a tap on
        // the title.
        VB row = VB.linearLayout(getActivity()).gravityCenterVertical().paddingHorizontal(16)
                .paddingVertical(12).clickListener(listener).fullWidth(mContainer).addTo(mContainer);
        VC.titleTextView(getActivity(), row.getLinearLayout()).text(getString(titleRes)).remainWidth();
        VC.intoView(getActivity(), row.getLinearLayout());
        VC.seperatorViewNoMargin(getActivity(), mContainer);
    }

    /** Without a sliding menu, its entries other than the settings are offered here. */
    public void createInputIfNoSlidingMenu() {
        // Returns without adding anything when ActivityHelper reports a sliding menu, so a
        // subclass can call this method without checking first.
        if (!ActivityHelper.me().noSlidingMenu()) {
            return;
        }
        createButtonInput(R.string.find_lost_files, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityHelper.me().getFindLostFilesActivityClass());
            }
        });
    }

    /** A row showing the licence and service agreement. */
    public void addLicenseAndServiceInput() {
        createButtonInput(R.string.license_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only button is OK with a null listener, and it just closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.license_title)
                        .setMessage(R.string.license_content)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
