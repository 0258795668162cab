/*
 * Base browser for the hidden and inner folder screens: faked files are filtered out of listings,
 * and the clipboard decides which commands are on. getParam scans the clipboard for faked files,
 * enabling encode only for a non-empty clipboard without them and disabling paste in the hidden
 * browser when one is present. The encode command hands the clipboard to a ClipboardEncoder that
 * refreshes the listing once it finishes.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.activity.base.ActivityWrapper;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.activity.FileBrowser;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParam;
import org.welsalor.pfbw.core.ClipboardEncoder;
import org.welsalor.pfbw.core.DecodeCommand;
import org.welsalor.pfbw.core.EncodeCommand;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class PFBWBaseFileBrowser extends FileBrowser {
  @Override
  protected ActivityWrapper createWrapper() {
    return new PFBWBaseFileBrowserWrapper(this);
  }

  class PFBWBaseFileBrowserWrapper extends FileBrowserWrapper {
    public PFBWBaseFileBrowserWrapper(Activity activity) {
      super(activity);
    }

    protected boolean acceptFile(File file) {
      return !FakeFilesDao.me().isFaked(file.getAbsolutePath());
    }

    @Override
    public CommandParam getParam() {
      CommandParam param = super.getParam();

      FileClipBoard clip = FileClipBoard.getInstance();
      boolean existsFaked = false;
      if (clip.getItemsInList() != null) {
        for (File f : clip.getItemsInList()) {
          // Once one faked file is found, the remaining items are still iterated but no longer
          // looked up.
          if (!existsFaked) {
            if (FakeFilesDao.me().isFaked(f.getAbsolutePath())) {
              existsFaked = true;
            }
          }
        }
      }
      // Paste is off only in the hidden browser, with a faked file on the clipboard and operation
      // 1; in every other case it is set back to enabled, overriding the parent's value.
      param.disablePaste = this instanceof HiddenFileBrowser.HiddenFileBrowserWrapper
          && existsFaked
          && clip.getOperation() == 1;

      param.enableEncode = clip.getItemsInList() != null
          && clip.getItemsInList().size() > 0
          && !existsFaked;

      return param;
    }

    @Override
    protected void addMoreEditCommands() {
      super.addMoreEditCommands();
      mCommandBar.addCommand(new EncodeCommand());
      mCommandBar.addCommand(new DecodeCommand());
    }

    @Override
    public void doCommand(final int id) {
      // encode command
      if (id == Command.CMD_ENCODE) {
        ActivityHelper.me().logEvent("encode_file", "from", "cmd");
        updateLastSelectPos();

        ClipboardEncoder encoder = new ClipboardEncoder(this, null) {
          protected void onEncodeFinished() {
            super.onEncodeFinished();
            refreshContent();
          }
        };
        encoder.encode();
      } else {
        super.doCommand(id);
      }
    }

    @Override
    public boolean ignoreRestart() {
      return true;
    }

    @Override
    public boolean isEnableLocation() {
      return false;
    }
  }
}
