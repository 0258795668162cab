/*
 * Builds the private-file home screen as a vertical list of tappable rows, and rebuilds every row
 * from scratch on each refresh. It shows rows for five file types, one row per stored group, an
 * ungrouped row and a set of utility entries, each with an optional count. Most taps open the grid
 * activity, passing a "_mode_" extra plus either "_type_" or "_id_". A file-modified event only
 * requests a refresh, while returning from a REQUEST_GROUP_MANAGMENT launch rebuilds the list at
 * once. A one-time help dialog is tracked by a config flag.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.base.event.FileModifiedEvent;
import org.welsalor.base.viewbuilder.VB;
import org.welsalor.base.viewbuilder.VC;
import org.welsalor.fmbase.adapter.FileItem;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWActivityHelper;
import org.welsalor.pfbw.core.PFBWConfig;
import org.welsalor.pfbw.core.PFBWConst;
import org.welsalor.pfbw.dao.FakeFilesDao;
import org.welsalor.pfbw.dao.FakeGroupDao;

public class PrivateFileHomeActivityWrapper extends ActivityWrapper {
    public PrivateFileHomeActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onFlingRight(float alpha) {
        // Ignores alpha and reports true for every right fling.
        return true;
    }

    @Override
    protected boolean isDefaultTheme() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag defaults to true, so the help dialog appears on the first resume. Clearing the
        // flag right after means later resumes skip the dialog.
        if (Config.me().getBoolean("setting_first_time_to_private_dir", true)) {
            ActivityHelper.me().showHelpDialogBottom(getActivity(), getString(R.string.tips),
                    getString(R.string.encode_file_success_tips));
            Config.me().putBoolean("setting_first_time_to_private_dir", false);
        }
    }

    @Override
    public void onEventBackgroundThread(FileModifiedEvent event) {
        super.onEventBackgroundThread(event);
        // This handler only calls requireRefresh and does not rebuild the views itself.
        requireRefresh();
    }

    @Override
    public void refresh() {
        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Clearing the container first makes each call rebuild the whole list, so repeated
        // refreshes do not duplicate rows.
        container.removeAllViews();

        VC.headTextView(getActivity(), R.string.filter_by_type, container);
        // A null list from getTypedFiles is shown as a count of 0. The video, picture, gif, ebook
        // and PDF rows below all follow this pattern.
        List<FileItem> videoFiles = PFBWActivityHelper.me().getTypedFiles(PFBWConst.TYPE_VIDEO);
        addItem(container, R.drawable.video, getString(R.string.Video), videoFiles == null ? 0 : videoFiles.size(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                // The grid activity receives the type in "_type_" and the view mode in "_mode_".
                // The rows for the other types pass the same two extras with their own type.
                intent.putExtra("_type_", PFBWConst.TYPE_VIDEO);
                intent.putExtra("_mode_", PFBWConst.VIEW_MODE_TYPE);
                startActivity(intent);
            }
        });
        List<FileItem> imageFiles = PFBWActivityHelper.me().getTypedFiles(PFBWConst.TYPE_PIC);
        addItem(container, R.drawable.picture, getString(R.string.Picture), imageFiles == null ? 0 : imageFiles.size(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                intent.putExtra("_type_", PFBWConst.TYPE_PIC);
                intent.putExtra("_mode_", PFBWConst.VIEW_MODE_TYPE);
                startActivity(intent);
            }
        });

        final List<FileItem> gifFiles = PFBWActivityHelper.me().getTypedFiles(PFBWConst.TYPE_GIF);
        addItem(container, R.drawable.gif_icon, getString(R.string.gif), gifFiles == null ? 0 : gifFiles.size(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                intent.putExtra("_type_", PFBWConst.TYPE_GIF);
                intent.putExtra("_mode_", PFBWConst.VIEW_MODE_TYPE);
                startActivity(intent);
            }
        });

        List<FileItem> docFiles = PFBWActivityHelper.me().getTypedFiles(PFBWConst.TYPE_BOOK);
        addItem(container, R.drawable.document, getString(R.string.fi_type_ebook), docFiles == null ? 0 : docFiles.size(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                intent.putExtra("_type_", PFBWConst.TYPE_BOOK);
                intent.putExtra("_mode_", PFBWConst.VIEW_MODE_TYPE);
                startActivity(intent);
            }
        });

        List<FileItem> pdfFiles = PFBWActivityHelper.me().getTypedFiles(PFBWConst.TYPE_PDF);
        addItem(container, R.drawable.pdf, "PDF", pdfFiles == null ? 0 : pdfFiles.size(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                intent.putExtra("_type_", PFBWConst.TYPE_PDF);
                intent.putExtra("_mode_", PFBWConst.VIEW_MODE_TYPE);
                startActivity(intent);
            }
        });

        // The group section header holds a title that takes the remaining width and a management
        // button at its end.
        LinearLayout headBoard = VC.headView(getActivity(), container).getLinearLayout();
        VC.headTextViewInHeadView(getActivity(), R.string.filter_by_group, headBoard).remainWidth();
        VC.menuTextView(getActivity(), R.string.management, headBoard).clickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityHelper.me().getFakeGroupListActivityClass());
                // Launching for a result with REQUEST_GROUP_MANAGMENT makes onActivityResult
                // rebuild this list after the management screen returns.
                getActivity().startActivityForResult(intent, REQUEST_GROUP_MANAGMENT);
            }
        });

        Cursor cr = FakeGroupDao.me().getAllGroup();
        // The null check ends the loop when no cursor comes back. Each cursor row becomes one
        // item, showing the group name and that group's file count from FakeFilesDao.
        while (cr != null && cr.moveToNext()) {
            // Because id is a final local, each click listener captures its own group id rather
            // than the last one read.
            final long id = cr.getLong(PFBWConst.INDEX_FG_ID);
            addItem(container, View.NO_ID, cr.getString(PFBWConst.INDEX_FG_NAME), FakeFilesDao.me().getGroupCount(id),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                            intent.putExtra("_id_", id);
                            intent.putExtra("_mode_", PFBWConst.VIEW_MODE_GROUP);
                            startActivity(intent);
                        }
                    });
        }

        // The group cursor is closed here because cr is reassigned to the ungrouped query on the
        // next line.
        if (cr != null) {
            cr.close();
        }
        cr = FakeFilesDao.me().getEncodeNoGroup();
        // The ungrouped row is added only when at least one file has no group. Its count is the
        // cursor's row count, so three ungrouped files show "3".
        if (cr != null && cr.getCount() > 0) {
            addItem(container, View.NO_ID, getString(R.string.ungroup_list), cr != null ? cr.getCount() : 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ActivityHelper.me().getPrivateFileGridActivityClass());
                    intent.putExtra("_mode_", PFBWConst.VIEW_MODE_UNGROUP);
                    // This row also uses REQUEST_GROUP_MANAGMENT, so returning from the ungrouped
                    // grid rebuilds the list too.
                    getActivity().startActivityForResult(intent, REQUEST_GROUP_MANAGMENT);
                }
            });
        }
        if (cr != null) {
            cr.close();
        }

        VC.headTextView(getActivity(), R.string.filter_by_other, container);
        // In mock mode the row shows a text comment instead of a count. Otherwise the calculator
        // row needs a VIP user or a launch count of at least 5; for example, a non-VIP user on the
        // fourth launch gets no row here.
        if (PFBWConfig.me().isMockMode()) {
            addItem(container, View.NO_ID, getString(R.string.file_viewer), getString(R.string.go_to_encode), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(ActivityHelper.me().getPrivateBrowserHomeActivityClass());
                }
            });
        } else if (Config.me().isVipUser() || Config.me().getLaunchCount() >= 5) {
            addItem(container, View.NO_ID, getString(R.string.hide_as_calculator), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(ActivityHelper.me().getCalculatorTipsActivityClass());
                }
            });
        }
        // Passing -1 hides the count text on this row.
        addItem(container, View.NO_ID, getString(R.string.find_lost_files), -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityHelper.me().getFindLostFilesActivityClass());
            }

        });
        addItem(container, View.NO_ID, getString(R.string.setting), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ActivityHelper.me().getSettingActivityClass());
            }
        });

        // The base class refresh runs only after all rows have been added to the container.
        super.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored, so any return from a launch with this request code
        // triggers a full rebuild.
        if (requestCode == REQUEST_GROUP_MANAGMENT) {
            refresh();
        }
    }

    /**
     * The group management launch and the ungrouped grid launch both use this request code.
     */
    private static final int REQUEST_GROUP_MANAGMENT = 0x137;

    @Override
    protected String getAdsPosition() {
        return "list";
    }

    /**
     * Builds one row with a rounded background, vertically centred content, and a minimum height
     * of 56. It adds an optional 32-sized icon and a title that fills the remaining width. After
     * that come an optional gray comment and the VC.intoView element. A separator is added to the
     * container after each row.
     */
    private void addItem(LinearLayout container, int icon, String title, String comment, View.OnClickListener listener) {
        LinearLayout ll = VB.linearLayout(getActivity()).bkResource(R.drawable.round_body_bg).clickListener(listener)
                .gravityCenterVertical().paddingVertical(6).paddingHorizontal(8).minHeight(56).fullWidth(container)
                .addTo(container).getLinearLayout();
        // View.NO_ID stands for "no icon", so the group, ungrouped and utility rows have no image.
        if (icon != View.NO_ID) {
            VB.imageView(getActivity()).image(icon).wrapContent(ll).addTo(ll).size(32).marginRight(15);
        }
        VC.titleTextView(getActivity(), ll).text(title).remainWidth();
        // A null or empty comment adds no gray text. The count overload relies on this to hide
        // negative counts.
        if (!TextUtils.isEmpty(comment)) {
            VC.normalTextView(getActivity(), ll).colorResource(R.color.mygray).text(comment).wrapContent(ll).marginRight(5);
        }
        VC.intoView(getActivity(), ll);

        VC.seperatorViewNoMargin(getApplicationContext(), container);
    }

    // A negative count shows no count text.
    private void addItem(LinearLayout container, int icon, String title, int count, View.OnClickListener listener) {
        // A count of 0 still shows "0". For example, 12 becomes "12", while -1 becomes null and
        // shows no count.
        addItem(container, icon, title, count >= 0 ? String.valueOf(count) : null, listener);
    }
}
