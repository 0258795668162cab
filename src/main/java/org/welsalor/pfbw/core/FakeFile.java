/*
 * A File at the stored path whose getName reports the original name FakeFilesDao maps it to,
 * looked up once at construction; other File methods use the real path.
 */
package org.welsalor.pfbw.core;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.welsalor.pfbw.dao.FakeFilesDao;

public class FakeFile extends File {
	
	private String mOrgPath;

	public FakeFile(String path) {
		super(path);
		mOrgPath = FakeFilesDao.me().getOrgPath(path);
	}
	
	@Override
	public String getName() {
		return FilenameUtils.getName(mOrgPath);
	}
}
