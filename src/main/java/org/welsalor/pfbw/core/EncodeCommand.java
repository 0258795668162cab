/*
 * Clipboard encode menu command with the hidden-eye icon and the CMD_ENCODE id.
 */
package org.welsalor.pfbw.core;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.pfbw.R;

public class EncodeCommand extends Command {

	@Override
	public int getName() {
		return R.string.encode_file;
	}

	@Override
	public int getIcon() {
		return R.drawable.eye_hidden;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider paramProvider) {
	    // Uses the same gate as decoding but without the read-only check: encoding must be
	    // enabled, the view in edit mode and the FileClipBoard non-empty.
	    if (!paramProvider.getParam().enableEncode) {
	        return false;
        }
        FileClipBoard instance = FileClipBoard.getInstance();
		return paramProvider.isEditMode() && !instance.isEmpty();
	}

	@Override
	public int getId() {
		return CMD_ENCODE;
	}
}
