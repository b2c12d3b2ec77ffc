package com.gallabex.android.boost.appmanager;

public class FileSizeFormatter {

	/**
	 * Uses binary units, and KB and MB drop the decimal above 100, e.g. 1536 gives "1.5 KB",
	 * 153600 gives "150 KB" and 1023 gives "1023 B".
	 */
	public static String format(long fileSize) {
		String fileSizeString;
		final long d1 = 1024;
		final long d2 = d1 * d1;
		final long d3 = d2 * d1;
		if (fileSize >= d3) {
			float f = (float) fileSize / d3;
			String string = "%.1f GB";
			fileSizeString = String.format(string, f);
		} else if (fileSize >= d2) {
			float f = (float) fileSize / d2;
			String string;
			if (f > 100)
				string = "%.0f MB";
			else
				string = "%.1f MB";
			fileSizeString = String.format(string, f);
		} else if (fileSize >= d1) {
			float f = (float) fileSize / d1;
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
