/*
 * Turns a byte count into short text using 1024-based units: GB with one decimal, MB and KB with
 * one decimal up to 100 and none above, and plain bytes below 1024. For example, 1536 gives 1.5 KB
 * and 157286400 gives 150 MB; the decimal mark follows the default locale.
 */
package com.gallabex.android.boost.appmanager;

public class FileSizeFormatter {

	public static String format(long fileSize) {
		String fileSizeString;
		final long kb = 1024;
		final long mb = kb * kb;
		final long gb = mb * kb;
		if (fileSize >= gb) {
			float f = (float) fileSize / gb;
			String string = "%.1f GB";
			fileSizeString = String.format(string, f);
		} else if (fileSize >= mb) {
			float f = (float) fileSize / mb;
			String string;
			if (f > 100)
				string = "%.0f MB";
			else
				string = "%.1f MB";
			fileSizeString = String.format(string, f);
		} else if (fileSize >= kb) {
			float f = (float) fileSize / kb;
			String string;
			if (f > 100)
				string = "%.0f KB";
			else
				string = "%.1f KB";
			fileSizeString = String.format(string, f);
		} else {
			fileSizeString = String.format("%d B", fileSize);
		}
		return fileSizeString;
	}

}
