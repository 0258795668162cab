package org.welsalor.base.adapter;

import android.widget.AdapterView;

import org.welsalor.base.other.TemplateItem;

/**
 * Tells the template list item what to show for one data object. A slot whose item is null stays
 * empty; subclasses override the slots they fill.
 */
public abstract class TemplateHandler {
    public TemplateItem getIconLeft(Object data) {
        return null;
    }

    public TemplateItem getTopLeft(Object data) {
        return null;
    }

    public TemplateItem getBottomLeft(Object data) {
        return null;
    }

    /** The id of the data object, passed on when the item is deleted. */
    public long getId(Object data) {
        return AdapterView.INVALID_ROW_ID;
    }

    public boolean supportDelete() {
        return false;
    }
}
