/*
 * Binds the three slots of a row from the TemplateHandler's items for one PortalListItemHandler,
 * then wires clicks: taps on the icon go to onIconClick, the rest of the row to onListItemClick.
 * apply converts dp sizes to pixels and skips a slot the layout lacks.
 */
package org.welsalor.base.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.welsalor.base.R;
import org.welsalor.base.adapter.TemplateHandler;
import org.welsalor.base.portal.PortalListItemHandler;

/**
 * Fills a template_list_item row: the ImageView icon_left and the TextViews top_left and
 * bottom_left. A slot whose item is null is hidden.
 */
public class TemplateItemInflater {
    public static void inflate(View view, final PortalListItemHandler handler, TemplateHandler templateHandler) {
        View icon = apply(view.findViewById(R.id.icon_left), templateHandler.getIconLeft(handler));
        apply(view.findViewById(R.id.top_left), templateHandler.getTopLeft(handler));
        apply(view.findViewById(R.id.bottom_left), templateHandler.getBottomLeft(handler));
        // icon is non-null even when its item was null and the slot was hidden, so the listener is
        // set on a hidden view too.
        if (icon != null) {
            icon.setOnClickListener(v -> handler.onIconClick());
        }
        view.setOnClickListener(v -> handler.onListItemClick());
    }

    private static View apply(View slot, TemplateItem item) {
        if (slot == null) {
            return null;
        }
        if (item == null) {
            slot.setVisibility(View.GONE);
            return slot;
        }
        float density = slot.getResources().getDisplayMetrics().density;
        // dp to pixels, rounded: padding 2 at density 1.5 gives (int) 3.5 = 3.
        int padding = (int) (item.padding * density + 0.5f);
        slot.setVisibility(View.VISIBLE);
        slot.setPadding(padding, padding, padding, padding);
        if (slot instanceof ImageView) {
            ((ImageView) slot).setImageResource(item.icon);
            ViewGroup.LayoutParams lp = slot.getLayoutParams();
            // Size changes only when both dimensions are positive and the slot has layout params;
            // otherwise the layout's own size stays.
            if (lp != null && item.width > 0 && item.height > 0) {
                lp.width = (int) (item.width * density + 0.5f);
                lp.height = (int) (item.height * density + 0.5f);
                slot.setLayoutParams(lp);
            }
        } else if (slot instanceof TextView) {
            TextView tv = (TextView) slot;
            tv.setText(item.text);
            tv.setTextColor(item.textColor);
            // A textSize of 0 keeps the layout's size; positive values are taken as sp.
            if (item.textSize > 0) {
                tv.setTextSize(item.textSize);
            }
            tv.setBackgroundColor(item.background);
        }
        return slot;
    }
}
