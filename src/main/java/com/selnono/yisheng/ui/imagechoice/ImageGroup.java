package com.selnono.yisheng.ui.imagechoice;

import java.util.ArrayList;

/**
 * A folder of images on the device: its name and image paths.
 */
public class ImageGroup {

    private String dirName;
    private ArrayList<String> images;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
