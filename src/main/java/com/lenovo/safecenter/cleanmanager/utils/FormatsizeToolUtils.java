/*
 * Turns a byte count into a short size string with a B, KB, MB or GB unit. Units step up at 999 of
 * the smaller unit, and the number is printed to about three significant digits. One integer digit
 * gets two decimals, two digits get one, and three get none.
 */
package com.lenovo.safecenter.cleanmanager.utils;

public class FormatsizeToolUtils {
	private static final long B_SIZE = 1024;

	/**
	 * Not used by the formatters shown.
	 */
	private static final long B_SIZE_HUMAN = B_SIZE - 25;

	public static final long KB_SIZE = B_SIZE * B_SIZE;

	private static final long KB_SIZE_HUMAN = KB_SIZE - 25 * B_SIZE;

	/**
	 * 1024^3 = 1,073,741,824, the divisor for GB.
	 */
	private static long MB_SIZE = KB_SIZE * B_SIZE;

	/**
	 * 1,073,741,824 − 26,214,400 = 1,047,527,424, which is 999 × 1,048,576. The switch to GB
	 * therefore happens at 999 MB, as with the other units.
	 */
	private static long MB_SIZE_HUMAN = MB_SIZE - 25 * B_SIZE * B_SIZE;

	/**
	 * Example: 1500 gives 1500/1024 = 1.46, one digit, so "1.46 KB". 50,000 gives 48.8, so "48.8
	 * KB". Negative input returns "0.00 KB".
	 */
	public static String newFormat(long fileS) {
		StringBuffer bu = new StringBuffer();
		String fileSizeString = "";
		double value = 0;

		if (fileS < 0) {
			bu.append("-1");
			return "0.00" + " " + "KB";
		} else if (fileS < 999) {
			value = fileS;
			fileSizeString = "B";
		} else if (fileS < 999 * 1024) {
			value = fileS / 1024F;
			fileSizeString = "KB";
		} else if (fileS < MB_SIZE_HUMAN) {
			value = fileS / 1048576F;
			fileSizeString = "MB";
		} else {
			value = (float) fileS / MB_SIZE;
			fileSizeString = "GB";
		}

		int t = (int) value;
		// Formats by the digit count of the integer part, using the default locale's decimal
		// separator. Four digits print as 999. Five or more print no number, leaving only the
		// unit.
		switch (String.valueOf(t).length()) {
		case 1:
			bu.append(String.format("%.2f", Double.valueOf(value)));
			break;
		case 2:
			bu.append(String.format("%.1f", Double.valueOf(value)));
			break;
		case 3:
			bu.append(t);
			break;
		case 4:
			bu.append(999);
		default:
		}

		return bu.append(" ").append(fileSizeString).toString();
	}

	/**
	 * Same rules as newFormat, but returns the number and the unit separately. KB is the default
	 * unit, so the KB branch does not set it.
	 */
	public static String[] newFormatArray(long fileS) {
		String sizes[] = new String[2];
		StringBuffer bu = new StringBuffer();
		String fileSizeString = "KB";
		double value = 0;

		if (fileS < 0) {
			bu.append("-1");
			sizes[0] = "0.00";
			sizes[1] = "KB";
			return sizes;
		} else if (fileS < 999) {
			value = fileS;
			fileSizeString = "B";
		} else if (fileS < 999 * 1024) {
			value = fileS / 1024F;
		} else if (fileS < MB_SIZE_HUMAN) {
			value = fileS / 1048576F;
			fileSizeString = "MB";
		} else {
			value = (float) fileS / MB_SIZE;
			fileSizeString = "GB";
		}

		int t = (int) value;
		switch (String.valueOf(t).length()) {
		case 1:
			bu.append(String.format("%.2f", Double.valueOf(value)));
			break;
		case 2:
			bu.append(String.format("%.1f", Double.valueOf(value)));
			break;
		case 3:
			bu.append(t);
			break;
		case 4:
			bu.append(999);
		default:
		}

		sizes[0] = bu.toString();
		sizes[1] = fileSizeString;
		return sizes;
	}

	/**
	 * Rounds half up to a whole B, KB or MB before formatting, so those values always end in
	 * zeros. Example: 1500 gives (int)(1.46 + 0.5) = 1, so "1.00 KB". GB keeps one decimal:
	 * 2,147,483,648 gives 20.5, cast to 20, divided by 10, so "2.00 GB". Negative input returns
	 * "-1" with no unit.
	 */
	public static String xformat(long size) {
		StringBuffer bu = new StringBuffer();
		String fileSizeString = "";

		double value = 0;

		if (size < 0) {
			bu.append("-1");
			return "-1";
		} else {
			if (size < 999) {
				value = (int) (size);
				fileSizeString = "B";
			} else if (size < 999 * 1024) {
				value = (int) (size / 1024F + 0.5);
				fileSizeString = "KB";
			} else if (size < MB_SIZE_HUMAN) {
				value = (int) (size / 1048576F + 0.5);
				fileSizeString = "MB";
			} else {
				value = (int) (size * 10.0F / MB_SIZE + 0.5) / 10.0;
				fileSizeString = "GB";
			}
		}

		int intValue = (int) value;
		switch (String.valueOf(intValue).length()) {
		case 1:
			String fileSizeString2 = String.format("%.2f", Double.valueOf(
					value));
			bu.append(fileSizeString2);
			break;
		case 2:
			String fileSizeString1 = String.format("%.1f",
					Double.valueOf(value));
			bu.append(fileSizeString1);
			break;
		case 3:
			bu.append(intValue);
			break;
		case 4:
			bu.append(999);
		default:
		}
		return bu.append(" ").append(fileSizeString).toString();
	}




}
