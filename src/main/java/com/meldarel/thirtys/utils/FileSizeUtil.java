/*
 * Adds up the sizes of the files under a path and scales the total to B, KB, MB or GB.
 */
package com.meldarel.thirtys.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileSizeUtil {

	/**
	 * 文件或文件夹的大小，sizeType 1 为 B，2 为 KB，3 为 MB，4 为 GB，保留两位小数
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = filePath == null ? 0 : getSize(new File(filePath));
		// The total is divided by 1024 to the power sizeType-1: 1536 bytes with sizeType 2 gives
		// 1.5, returned as 1.50. A null path gives 0.
		return new BigDecimal(size / Math.pow(1024, sizeType - 1))
				.setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		// listFiles returns null for a plain or missing file. length then gives that file's size,
		// or 0 when it is missing.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
