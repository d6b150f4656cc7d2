package com.zenderen.gadgets;

/**
 * A category title row of ZenderenSettingsCategoryAdapter; the adapter shows mTitle in
 * zenderen_settings_category and never lets the row be clicked.
 */
public class ZenderenSettingsCategory implements ZenderenSettingsCategoryAdapter.ZenderenSettingsItem {
	public CharSequence mTitle;

	public ZenderenSettingsCategory(CharSequence title) {
		mTitle = title;
	}
}
