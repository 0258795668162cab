/*
 * A horizontal toolbar that shows commands as equal-width buttons and moves the overflow into a
 * popup. Callers register commands with addCommand, set a CommandHandler, then call update with a
 * CommandParamProvider. update rebuilds every view from mCommands, keeps only the commands whose
 * canHandleIt passes, and splits them between the bar and the popup. Each item view is tagged with
 * its command id. The shared click listener either opens the popup for MoreCommand, or dismisses
 * the popup and passes the id to the handler. Buttons and the popup window exist only after update
 * has run.
 */
package org.welsalor.fmbase.cmd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;

import org.welsalor.base.Config;
import org.welsalor.base.util.Utils;
import org.welsalor.base.viewbuilder.VB;
import org.welsalor.base.viewbuilder.VC;
import org.welsalor.fmbase.R;

public class CommandBar extends LinearLayout {
    /**
     * The full registered list in the order added. update builds the visible lists from a copy, so
     * this list keeps commands that are hidden for now.
     */
    protected LinkedList<Command> mCommands;
    /**
     * The label buttons of the bar items, cleared and refilled on each update.
     */
    protected LinkedList<Button> mCommandButtons = new LinkedList<Button>();
    /**
     * The bar's share of the current update, possibly ending with a MoreCommand; the rest go to
     * mPopupCommands.
     */
    protected LinkedList<Command> mBarCommands = new LinkedList<Command>();
    protected LinkedList<Command> mPopupCommands = new LinkedList<Command>();
    private PopupWindow mPopupWindow;
    protected CommandHandler mCommandHandler;
    protected Drawable mDividerDrawable;
    protected int mDividerWidth;

    public static final int NONE = 0;

    public CommandBar(Context context) {
        this(context, null);
    }

    public CommandBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    /**
     * initCommands is called so that mCommands exists before addCommand or update. A subclass
     * override of it runs before that subclass's own field initializers.
     */
    public CommandBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if(mDividerDrawable == null)
            mDividerDrawable = context.getResources().getDrawable(R.drawable.action_bar_divider);
        mDividerWidth = -1;
        mMaxItemsCount = 20;
        setGravity(Gravity.CENTER_VERTICAL);
        initCommands();
    }

    protected void initCommands() {
        if (mCommands == null)
            mCommands = new LinkedList<Command>();
    }

    public LinkedList<Command> getCommands() {
        return mCommands;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Inflates one bar item and tags its root with the command id for the click handler and
     * removeItem. The item is added with zero width and weight 1, so all bar items share the width
     * equally.
     */
    private void addBarCommand(Command cmd) {
        if (cmd == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup btnParent = (ViewGroup) inflater.inflate(R.layout.command_bar_item, null);
        btnParent.setTag(cmd.getId());
        btnParent.setOnClickListener(mClickHandler);
        Button btn = (Button) btnParent.findViewById(R.id.textButton);
        btn.setText(cmd.getName());
        ImageView iv = (ImageView) btnParent.findViewById(R.id.img);
        iv.setImageResource(cmd.getIcon());
        addView(btnParent, new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f));
        mCommandButtons.add(btn);
    }

    /**
     * A duplicate id is ignored. The bar itself only changes on the next update.
     */
    public void addCommand(Command cmd) {
        if (!mCommands.contains(cmd))
            mCommands.add(cmd);
    }

    protected int mMaxItemsCount;

    /**
     * indexOf matches by id. An absent command gives -1, which the range check below rejects.
     */
    public void removeItem(Command cmd) {
        removeItem(mCommands.indexOf(cmd));
    }

    public void removeItem(int idx) {
        if (idx >= 0 && idx < mCommands.size()) {
            // The bar holds each command's inflated parent, tagged with the command id, and no
            // divider views.
            removeView(findViewWithTag(mCommands.get(idx).getId()));
            mCommands.remove(idx);
        }
    }

    public CommandHandler getCommandHandler() {
        return mCommandHandler;
    }

    public void setCommandHandler(CommandHandler mCommandHandler) {
        this.mCommandHandler = mCommandHandler;
    }

    public boolean update(CommandParamProvider subjectProvider) {
        return update(subjectProvider, true);
    }

    /**
     * With checkCanHandle false, every registered command is shown whatever its canHandleIt says.
     */
    public boolean update(CommandParamProvider provider, boolean checkCanHandle) {
        removeAllViews();
        if (mCommandButtons != null)
            mCommandButtons.clear();
        mPopupCommands.clear();
        mBarCommands.clear();
        // keep only the commands that can be handled
        LinkedList<Command> visibleCommands = (LinkedList<Command>) mCommands.clone();
        for (Iterator<Command> iterator = visibleCommands.iterator(); iterator.hasNext(); ) {
            Command command = iterator.next();
            if (!checkCanHandle || command.canHandleIt(provider)) {

            } else {
                iterator.remove();
            }
        }
        // The first four visible commands go to the bar. If more than five are visible, a
        // MoreCommand follows them and the loop stops with index 4. With six visible, the bar
        // shows four plus More and the popup gets the last two; with five, 4 < 4 fails and all
        // five stay on the bar.
        int index = 0;
        for (; index < visibleCommands.size(); index++) {
            mBarCommands.add(visibleCommands.get(index));
            if (index + 1 == 4 && index + 1 < visibleCommands.size() - 1) {
                mBarCommands.add(new MoreCommand());
                index++;
                break;
            }
        }

        // Adds nothing when the loop above ran to the end without breaking.
        for (; index < visibleCommands.size(); index++) {
            mPopupCommands.add(visibleCommands.get(index));
        }

        for (Iterator<Command> iterator = mBarCommands.iterator(); iterator.hasNext(); ) {
            Command command = iterator.next();
            addBarCommand(command);
        }

        LinearLayout popup = VB.linearLayout(getContext()).vertical().wrapContent().gravityCenterHorizontal().bkColor(Color.parseColor("#EEF2F7")).getLinearLayout();

        for (Iterator<Command> iterator = mPopupCommands.iterator(); iterator.hasNext(); ) {
            Command command = iterator.next();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup btnParent = (ViewGroup) inflater.inflate(R.layout.command_bar_item_horizontal, null);
            btnParent.setTag(command.getId());
            btnParent.setOnClickListener(mClickHandler);
            ImageView iv = (ImageView) btnParent.findViewById(R.id.img);
            iv.setImageResource(command.getIcon());
            TextView btn = (TextView) btnParent.findViewById(R.id.textButton);
            btn.setText(command.getName());
            // Each popup row is 60 dip tall, which the popup position in the click handler depends
            // on.
            popup.addView(btnParent, new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2pix(getContext(), 60)));
            VC.seperatorViewNoMargin(getContext(), popup);
        }

        // A new window replaces the previous one on every update, even when it has no rows.
        mPopupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EEF2F7")));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        // Returns true when no command passed the filter.
        return visibleCommands.isEmpty();
    }

    protected View.OnClickListener mClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing while no handler is set or the view has no tag.
            if (getCommandHandler() != null) {
                Object tag = v.getTag();
                if (tag != null) {
                    Integer id = (Integer) tag;
                    if (id == MoreCommand.ID) {
                        // Puts the popup's top edge the height of its rows plus another 60 dip
                        // above the window bottom. With two popup commands, y is the window height
                        // minus dip2pix(180).
                        int y = Config.me().getWindowHeight() - Utils.dip2pix(getContext(), mPopupCommands.size() * 60 + 60);
                        mPopupWindow.showAtLocation(CommandBar.this, Gravity.TOP | Gravity.RIGHT, 0, y);
                    } else {
                        // Any other id closes the popup first, then goes to the handler.
                        mPopupWindow.dismiss();
                        mCommandHandler.doCommand(id);
                    }
                }
            }
        }
    };
}
