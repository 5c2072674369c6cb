/*
 * One video, either read by Gson from the list answer or built by a subclass for a local draft.
 */
package com.meldarel.thirtys.entry;

/**
 * 一条视频；createTime 为秒，needshow 为 2 时列表在该条上方显示日期
 */
public class VideoPlayItem {

	private String contentId;
	private String name;
	private String desc;
	private String imgUrl;
	private long createTime;
	private int needshow;

	/**
	 * Gson uses this no-argument constructor.
	 */
	public VideoPlayItem() {
	}

	/**
	 * Subclasses set only these three fields; desc and imgUrl stay null and needshow stays 0.
	 */
	protected VideoPlayItem(String contentId, String name, long createTime) {
		this.contentId = contentId;
		this.name = name;
		this.createTime = createTime;
	}

	public String getContentId() {
		return contentId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getNeedshow() {
		return needshow;
	}
}
