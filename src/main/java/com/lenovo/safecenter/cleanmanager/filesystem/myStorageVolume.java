/*
 * Pairs a storage path with a flag saying whether it is a fuse mount. Both values are set when the
 * object is constructed.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

// 内置存储器，如果是被fuse盘符的状态，则用此类存储
public class myStorageVolume {
	 private boolean isfuse = false;
	 String path = null;//去除fuse(存储路径)
	 public myStorageVolume (boolean isfuse, String path)
	 {
		 this.isfuse = isfuse;
		 this.path = path;
	 }
	 public boolean fuse()
	 {
		     return isfuse;
	 }
	 public String getPath()
	 {
		 return path;
	 }
}
