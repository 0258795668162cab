/*
 * Clipboard decode menu command with the eye icon and the CMD_DECODE id.
 */
package org.welsalor.pfbw.core;

import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.cmd.Command;
import org.welsalor.fmbase.cmd.CommandParamProvider;
import org.welsalor.pfbw.R;

public class DecodeCommand extends Command {

	@Override
	public int getName() {
		return R.string.decode_file;
	}

	@Override
	public int getIcon() {
		return R.drawable.eye;
	}

	@Override
	public boolean canHandleIt(CommandParamProvider paramProvider) {
	    // Offered only when decoding is enabled, the location is not read-only, the view is in
	    // edit mode and the FileClipBoard holds items.
	    if (!paramProvider.getParam().enableDecode) {
	        return false;
        }
		if (paramProvider.getParam().isReadOnly) {
			return false;
		}
        FileClipBoard instance = FileClipBoard.getInstance();
		return paramProvider.isEditMode() && !instance.isEmpty();
	}

	@Override
	public int getId() {
		return CMD_DECODE;
	}
}
