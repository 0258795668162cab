package org.welsalor.gdbase.core;

/**
 * The GreenDroid screens' part of the app helper, handed to ActivityHelper.setWrapper. The gdbase
 * screens ask it nothing beyond what ActivityHelper itself answers.
 */
public class GDBaseActivityHelper {
}
