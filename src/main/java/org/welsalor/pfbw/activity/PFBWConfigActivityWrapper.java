/*
 * Extends the debug config screen with three test buttons, placed ahead of the base buttons. One
 * deletes the fake-info file and builds a small tree of directories and one-line files under
 * external storage. Another makes a directory under the phone dir through a root shell. The third
 * puts two fixed paths on the file clipboard and opens FileMan to act on them, with the Android
 * folder as the destination.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.welsalor.base.activity.debug.ConfigOthersActivityWrapper;
import org.welsalor.base.util.ShellUtil;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.pfbw.core.PFBWConfig;

public class PFBWConfigActivityWrapper extends ConfigOthersActivityWrapper {
	
	public PFBWConfigActivityWrapper(Activity context) {
		super(context);
	}
	
	protected void initButtons() {
		addButton("Create File", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					
					// Only one copy is deleted: the phone-dir copy if it exists, otherwise the
					// SD-card copy.
					File f = new File(PFBWConfig.me().getPhoneDir(), PFBWConfig.me().getFakeInfoFilesName());
					if (!f.exists())
						f = new File(PFBWConfig.me().getSDCardDir(), PFBWConfig.me().getFakeInfoFilesName());
					if (f.exists())
						f.delete();
					
					// Builds 100_DirA holding DirB1 (two files) and DirB2/DirC1 (one file), and
					// each file holds the single line "Line".
					File baseDir = Environment.getExternalStorageDirectory();
					List<String> lines = new ArrayList<String>();
					lines.add("Line");
					File DirA = new File(baseDir, "100_DirA");
					DirA.mkdirs();
					File DirB1 = new File(DirA, "DirB1");
					DirB1.mkdirs();
					File DirB2 = new File(DirA, "DirB2");
					DirB2.mkdirs();
					File DirC1 = new File(DirB2, "DirC1");
					DirC1.mkdirs();
					File DirB1File1 = new File(DirB1, "FileB1_1");
					File DirB1File2 = new File(DirB1, "FileB1_2");
					File DirC1File1 = new File(DirC1, "FileC1_1");
					FileUtils.writeLines(DirB1File1, lines);
					FileUtils.writeLines(DirB1File2, lines);
					FileUtils.writeLines(DirC1File1, lines);
				} catch (IOException e) {
					// A write failure only prints a stack trace; any directories already made stay
					// in place.
					e.printStackTrace();
				}

			}
		});
		addButton("创建中文目录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					StringBuilder sb  = new StringBuilder();
					// The path is single-quoted so the shell takes it as one argument; mkdir -p
					// also creates parents and does not fail if the directory exists.
					sb.append("mkdir -p '").append( new File(PFBWConfig.me().getPhoneDir(), "中文目录").getAbsoluteFile()).append("'");
					ShellUtil.runRootCmd(sb.toString());
				} catch (Exception e) {}
				
			}
		});
		addButton("模拟丢失的文件", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File emulateFiles = new File("/storage/emulated/0/100_Restore/.%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE%%S%%doc");
				File foodFiles = new File("/storage/emulated/0/100_Restore/.default_food_img%%S%%png");
				FileClipBoard.getInstance().addFile(emulateFiles);
				FileClipBoard.getInstance().addFile(foodFiles);
				// Operation 1, request code 1 and the Android folder under external storage are
				// the values FileMan receives through the clipboard and the bundle.
				FileClipBoard.getInstance().setOperation(1);

				Bundle bundle = new Bundle();
				bundle.putInt("request_code", 1);
				bundle.putString("destination", new File(Environment.getExternalStorageDirectory(), "Android").getAbsolutePath());
				Intent i = new Intent();
				i.setClass(getActivity(), FileMan.class);
				i.putExtras(bundle);
				getActivity().startActivityForResult(i, 1);
			}
		});
		// The base buttons are added after these three.
		super.initButtons();
	}
}
