package com.lenovo.safecenter.cleanmanager.diskinfo;

/**
 * One slice of a volume's usage on the disk-info screen: its label, colour, size in bytes and the
 * volume's total size, from which its share is worked out.
 */
public class DiskInfoEntry {

	private String name;
	private int color;
	private long size;
	private long totalSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/** The share of the volume in percent (0 when the total is unknown). */
	public float getPercent() {
		if (totalSize <= 0 || size <= 0) {
			return 0;
		}
		return size * 100f / totalSize;
	}
}
