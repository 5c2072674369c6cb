/*
 * Shows an image from a URL in an ImageView through universal-image-loader's singleton, which
 * BaseApplication initializes at startup.
 */
package com.meldarel.thirtys.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通过 universal-image-loader 异步加载图片
 */
public class AsyImageLoader {

	public void loadImage(ImageView imageView, String url, boolean cache) {
		// One flag turns both memory and disk caching on or off for this call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(cache).cacheOnDisk(cache).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
