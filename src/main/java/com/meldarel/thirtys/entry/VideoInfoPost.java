/*
 * A local draft video that reuses VideoPlayItem's fields and turns its cover file path into a file
 * URI for image loading.
 */
package com.meldarel.thirtys.entry;

import java.io.File;

/**
 * 草稿：尚未发布的视频，封面是本地文件
 */
public class VideoInfoPost extends VideoPlayItem {

	private String coverPath;

	public VideoInfoPost(String contentId, String name, long createTime, String coverPath) {
		super(contentId, name, createTime);
		this.coverPath = coverPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	@Override
	public String getImgUrl() {
		return coverPath == null ? null : "file://" + new File(coverPath).getAbsolutePath();
	}
}
