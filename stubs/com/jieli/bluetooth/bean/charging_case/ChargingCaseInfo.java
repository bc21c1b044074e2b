// Stand-in for the JieLi SDK's ChargingCaseInfo (what is known of a charging case with a screen), written from its callers.
package com.jieli.bluetooth.bean.charging_case;

import com.jieli.bluetooth.bean.settings.v0.ResourceInfo;
import com.jieli.bluetooth.bean.settings.v0.SDKMessage;
import com.jieli.bluetooth.bean.settings.v0.ScreenInfo;
import com.jieli.bluetooth.constant.JLChipFlag;

import java.util.ArrayList;
import java.util.List;

public class ChargingCaseInfo {
    private final String address;
    private int brightness;
    private boolean flashlightOn;
    private ScreenInfo screenInfo;
    private SDKMessage sdkMessage;
    private ResourceInfo currentScreenSaver;
    private ResourceInfo currentBootAnim;
    private ResourceInfo currentWallpaper;
    private List<ResourceInfo> screenSavers = new ArrayList<>();
    private List<ResourceInfo> wallpapers = new ArrayList<>();

    public ChargingCaseInfo(String address) {
        this.address = address;
    }

    /** The resource functions ChargingCaseOpImpl lists: 7 screen savers, 5 wallpapers. */
    public static String printResourceType(int func) {
        switch (func) {
            case 5:
                return "WALLPAPER";
            case 7:
                return "SCREEN_SAVER";
            default:
                return "RESOURCE(" + func + ")";
        }
    }

    public String getAddress() {
        return address;
    }

    /** A case whose SDK message names the 701X chip. */
    public boolean isJL701N() {
        return sdkMessage != null && sdkMessage.getChip() == JLChipFlag.JL_CHIP_FLAG_701X_WATCH;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public void setFlashlightOn(boolean flashlightOn) {
        this.flashlightOn = flashlightOn;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
    }

    public SDKMessage getSdkMessage() {
        return sdkMessage;
    }

    public void setSdkMessage(SDKMessage sdkMessage) {
        this.sdkMessage = sdkMessage;
    }

    public ResourceInfo getCurrentScreenSaver() {
        return currentScreenSaver;
    }

    public void setCurrentScreenSaver(ResourceInfo currentScreenSaver) {
        this.currentScreenSaver = currentScreenSaver;
    }

    public ResourceInfo getCurrentBootAnim() {
        return currentBootAnim;
    }

    public void setCurrentBootAnim(ResourceInfo currentBootAnim) {
        this.currentBootAnim = currentBootAnim;
    }

    public ResourceInfo getCurrentWallpaper() {
        return currentWallpaper;
    }

    public void setCurrentWallpaper(ResourceInfo currentWallpaper) {
        this.currentWallpaper = currentWallpaper;
    }

    public List<ResourceInfo> getScreenSavers() {
        return screenSavers;
    }

    public void setScreenSavers(List<ResourceInfo> screenSavers) {
        this.screenSavers = screenSavers == null ? new ArrayList<>() : screenSavers;
    }

    public List<ResourceInfo> getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(List<ResourceInfo> wallpapers) {
        this.wallpapers = wallpapers == null ? new ArrayList<>() : wallpapers;
    }
}
