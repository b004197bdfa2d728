package com.selnono.yisheng.domain;

/**
 * title and filePath start null; ID and size start at 0.
 */
public class VideoEntity {
	public int ID;
	// 视频名
	public String title;
	// 大小
	public int size;
	// 路径
	public String filePath;
	// 视频播放时长
	public int duration = 0;
}
