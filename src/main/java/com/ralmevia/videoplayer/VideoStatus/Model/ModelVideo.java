/*
 * Holds one video's image URL, id, video URL and name, as set by whatever code builds it from the
 * reply. Equality and the hash use only the video URL, so lists and sets treat entries with the
 * same URL as one video.
 */
package com.ralmevia.videoplayer.VideoStatus.Model;

/**
 * One video of the status server's reply. Two entries with the same video URL are the same video.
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

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null URL into "null", so two entries without a URL compare equal
        // and no NullPointerException is thrown. hashCode uses the same conversion, so equal
        // entries share a hash.
        return other instanceof ModelVideo && String.valueOf(VideoUrl).equals(String.valueOf(((ModelVideo) other).VideoUrl));
    }

    @Override
    public int hashCode() {
        return String.valueOf(VideoUrl).hashCode();
    }
}
