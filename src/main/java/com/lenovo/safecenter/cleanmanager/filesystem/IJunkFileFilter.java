/*
 * Declares the per-file checks JunkFile classifies with; isRemanentFile returns a code that
 * JunkFile maps (1 or 2 residual, 4 still used).
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import java.io.File;

public interface IJunkFileFilter {
	boolean isEmptyDirectory(File file);
	boolean isTmpFile(File file);
	boolean isThumbFile(File file);
	boolean isLogFile(File file);
	boolean isLostFile(File file);
	boolean isInvalidFile(File file);
	int isRemanentFile(File file);
}
