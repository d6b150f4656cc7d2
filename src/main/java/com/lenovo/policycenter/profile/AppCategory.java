/*
 * Maps an app's category strings to the integer constants defined here, trying category first and
 * then subCategory, and falls back to CATEGORY_OTHERS.
 */
package com.lenovo.policycenter.profile;

public class AppCategory {

	/**
	 * 其他
	 */
	public static final int CATEGORY_OTHERS = 1;

	/**
	 * 理财金融
	 */
	public static final int CATEGORY_BANK = 2;

	/**
	 * 社交
	 */
	public static final int CATEGORY_INSTANTMESSAGE = 3;

	/**
	 * 聊天社交
	 */
	public static final int CATEGORY_SOCIAL = 4;

	/**
	 * 阅读及新闻
	 */
	public static final int CATEGORY_READER = 5;

	/**
	 * 音乐
	 */
	public static final int CATEGORY_MUSIC = 6;

	/**
	 * 地图
	 */
	public static final int CATEGORY_MAP = 7;

	/**
	 * 购物
	 */
	public static final int CATEGORY_SHOPPING = 8;

    /**
     * 邮箱
     */
    public static final int CATEGORY_MAIL = 9;

    /**
     * 游戏
     */
    public static final int CATEGORY_GAME = 10;

	public static int getValue(String category, String subCategory) {

		// The first match wins, so a matching category beats subCategory; for example, an
		// unmatched category with subCategory 游戏 returns 10. If neither string matches, the result
		// is CATEGORY_OTHERS. A null that reaches the switch throws NullPointerException, even
		// when the other string would match.
		for (int i = 0; i < 2; i++) {
			String temp = (i == 0) ? category : subCategory;
			switch (temp) {
			// 游戏
            case "游戏":
                return CATEGORY_GAME;
			// 音乐
            case "音乐.铃声":
				return CATEGORY_MUSIC;
			// 理财、金融
            case "理财.金融":
				return CATEGORY_BANK;
			// 新闻、阅读
            case "新闻.阅读":
				return CATEGORY_READER;
			// 地图、出行
            case "地图.出行":
				return CATEGORY_MAP;
			// 购物
            case "购物":
				return CATEGORY_SHOPPING;
            // 社交
            case "社交":
				return CATEGORY_INSTANTMESSAGE;
			// 社交
            case "聊天.社交":
				return CATEGORY_SOCIAL;
			// 其它
            case "其它":
				return CATEGORY_OTHERS;
			default:
				break;
			}
		}

		return CATEGORY_OTHERS;
	}

}
