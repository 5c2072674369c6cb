/*
 * Gson target for the video list answer; resultList is null when the key is absent.
 */
package com.meldarel.thirtys.entry;

import java.util.List;

/**
 * 视频列表接口的返回
 */
public class VideoPlayBean {

	private List<VideoPlayItem> resultList;

	public List<VideoPlayItem> getResultList() {
		return resultList;
	}
}
