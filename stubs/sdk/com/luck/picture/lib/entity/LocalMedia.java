// Stand-in for PictureSelector's com.luck.picture.lib.entity.LocalMedia: one picked file.
package com.luck.picture.lib.entity;

/**
 * 选中的文件
 */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
