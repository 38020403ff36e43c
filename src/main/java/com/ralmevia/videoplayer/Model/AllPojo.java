package com.ralmevia.videoplayer.Model;

/**
 * One status file found by a scan; status_name holds the file's path.
 */
public class AllPojo {

    private String status_name;

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }
}
