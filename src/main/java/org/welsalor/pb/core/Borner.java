/*
 * Runs each born() initializer in a fixed order: activity helper first, then the DAO, the config
 * and the ads delegate.
 */
package org.welsalor.pb.core;

import org.welsalor.pbw.core.PBBaseDao;

public class Borner {
	public static void bornAll() {
		AHBorner.born();
		PBBaseDao.born();
		PBConfig.born();
		ADBorner.born();
	}
}
