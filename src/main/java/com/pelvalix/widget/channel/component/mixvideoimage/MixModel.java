/*
 * One mixed-playlist item, filled by Gson from JSON keys that match the field names.
 */
package com.pelvalix.widget.channel.component.mixvideoimage;

/**
 * 混播的一项：图片或视频
 */
public class MixModel {
    /**
     * "image" 或 "video"
     */
    private String type;
    /**
     * Path of the image or video file to play.
     */
    private String resPath;
    private String startCoverPath;

    public String getType() {
        return type;
    }

    public String getResPath() {
        return resPath;
    }

    public String getStartCoverPath() {
        return startCoverPath;
    }
}
