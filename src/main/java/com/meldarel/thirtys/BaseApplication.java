/*
 * Sets up process-wide services when the app starts: one Volley request queue and one
 * AsyImageLoader kept in static fields, plus the universal-image-loader singleton with an
 * unlimited disk cache in the app cache directory. The cache path is stored in ContentUtil first
 * because the disk cache is built from it and other code reads it later.
 */
package com.meldarel.thirtys;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.meldarel.thirtys.utils.AsyImageLoader;
import com.meldarel.thirtys.utils.ContentUtil;

import java.io.File;

public class BaseApplication extends Application {
	public static RequestQueue requestQueue;
	public static AsyImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(this);
		// 图片缓存放在应用的缓存目录下，设置页可查看大小并清理
		ContentUtil.IMAGE_LOADER_CACHE = new File(getCacheDir(), "images").getPath();
		// This init has to run before any AsyImageLoader.loadImage call, because that call uses
		// the same singleton.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(ContentUtil.IMAGE_LOADER_CACHE)))
				.build());
		mImageLoader = new AsyImageLoader();
	}
}
