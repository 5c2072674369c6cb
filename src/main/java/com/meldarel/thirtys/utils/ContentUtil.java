package com.meldarel.thirtys.utils;

public class ContentUtil {

	/**
	 * universal-image-loader 的磁盘缓存目录，由 BaseApplication 启动时设置
	 */
	public static String IMAGE_LOADER_CACHE;
}
