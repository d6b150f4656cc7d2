package com.lenovo.safecenter.cleanmanager.utils;

public interface Checkable {

	/**
	 * 改变当前的选中状态
	 */
	void toggle();
	
	/**
	 * 改变当前的选中状态
	 * @param checked
	 */
	void setChecked(boolean checked);
	
	/**
	 * 获取当前选中的状态
	 * @return 如果为true,表明当前选中了，false反之
	 */
	boolean isChecked();
}
