package com.ralmevia.videoplayer.VideoStatus.Model;

/**
 * One video of the status server's reply.
 */
public class ModelVideo {

    private String ImageUrl;
    private String VideoID;
    private String VideoUrl;
    private String VideoName;

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setVideoID(String videoID) {
        VideoID = videoID;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getVideoName() {
        return VideoName;
    }

    public void setVideoName(String videoName) {
        VideoName = videoName;
    }
}
