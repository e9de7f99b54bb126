/*
 * Holds state that several screens share, in one instance created lazily: the Wi-Fi connection
 * info, a landscape flag, a file path, a play state code, a list of video paths and the selected
 * camera info. Callers reach it through getInstance and read or replace each value with plain
 * getters and setters. Nothing here checks or stores the values.
 */
package com.tortador.f25;

import android.net.wifi.WifiInfo;

import com.tortador.f25.model.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class TachApplication {

    /**
     * The one shared instance, created by the first getInstance call and returned by every later
     * call.
     */
    private static TachApplication tachapp;

    private WifiInfo wifiInfo;

    private boolean isLandscape = false;

    private String filePath;

    /**
     * Stays -1 until a caller sets another code, and no code here gives any value a meaning.
     */
    private int playState = -1;

    /**
     * Starts as an empty list, so getVideoPath returns null only after setVideoPath(null).
     */
    private List<String> videoPath = new ArrayList<String>();

    private CameraInfo cameraInfo = null;

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public static TachApplication getInstance() {

        if (tachapp == null) {
            tachapp = new TachApplication();
        }

        return tachapp;
    }

    public List<String> getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(List<String> videoPath) {
        this.videoPath = videoPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }
}
