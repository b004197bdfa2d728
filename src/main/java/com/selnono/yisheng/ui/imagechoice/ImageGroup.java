package com.selnono.yisheng.ui.imagechoice;

import java.util.ArrayList;

/**
 * 一个图片文件夹: its name and the paths of the pictures in it.
 */
public class ImageGroup {
	private String dirName;
	private ArrayList<String> images = new ArrayList<String>();

	public ImageGroup(String dirName) {
		this.dirName = dirName;
	}

	public String getDirName() {
		return dirName;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * The first picture stands for the folder in the grid.
	 */
	public String getFirstImgPath() {
		return images.size() > 0 ? images.get(0) : null;
	}

	public int getImageCount() {
		return images.size();
	}

	public void addImage(String path) {
		images.add(path);
	}
}
