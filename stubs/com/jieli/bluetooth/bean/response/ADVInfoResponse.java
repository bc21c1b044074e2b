// Stand-in for the JieLi SDK's ADVInfoResponse (the earbuds' settings: battery, name, keys, LEDs, work mode), written from its callers.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

import java.util.List;

/**
 * Filled by ParseHelper.parseADVInfo; the setting types are listed there.
 */
public class ADVInfoResponse extends CommonResponse {
    private int vid;
    private int uid;
    private int pid;
    private int leftDeviceQuantity;
    private boolean leftCharging;
    private int rightDeviceQuantity;
    private boolean rightCharging;
    private int chargingBinQuantity;
    private boolean deviceCharging;
    private String deviceName;
    private int micChannel;
    private int workModel;
    private List<KeySettings> keySettingsList;
    private List<LedSettings> ledSettingsList;
    private int inEarSettings;
    private int language;
    private byte[] modes;

    public int getVid() {
        return vid;
    }

    public ADVInfoResponse setVid(int vid) {
        this.vid = vid;
        return this;
    }

    public int getUid() {
        return uid;
    }

    public ADVInfoResponse setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public int getPid() {
        return pid;
    }

    public ADVInfoResponse setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public ADVInfoResponse setLeftDeviceQuantity(int leftDeviceQuantity) {
        this.leftDeviceQuantity = leftDeviceQuantity;
        return this;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public ADVInfoResponse setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
        return this;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public ADVInfoResponse setRightDeviceQuantity(int rightDeviceQuantity) {
        this.rightDeviceQuantity = rightDeviceQuantity;
        return this;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public ADVInfoResponse setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
        return this;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public ADVInfoResponse setChargingBinQuantity(int chargingBinQuantity) {
        this.chargingBinQuantity = chargingBinQuantity;
        return this;
    }

    public boolean isDeviceCharging() {
        return deviceCharging;
    }

    public ADVInfoResponse setDeviceCharging(boolean deviceCharging) {
        this.deviceCharging = deviceCharging;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ADVInfoResponse setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public int getMicChannel() {
        return micChannel;
    }

    public ADVInfoResponse setMicChannel(int micChannel) {
        this.micChannel = micChannel;
        return this;
    }

    public int getWorkModel() {
        return workModel;
    }

    public ADVInfoResponse setWorkModel(int workModel) {
        this.workModel = workModel;
        return this;
    }

    public List<KeySettings> getKeySettingsList() {
        return keySettingsList;
    }

    public ADVInfoResponse setKeySettingsList(List<KeySettings> keySettingsList) {
        this.keySettingsList = keySettingsList;
        return this;
    }

    public List<LedSettings> getLedSettingsList() {
        return ledSettingsList;
    }

    public ADVInfoResponse setLedSettingsList(List<LedSettings> ledSettingsList) {
        this.ledSettingsList = ledSettingsList;
        return this;
    }

    public int getInEarSettings() {
        return inEarSettings;
    }

    public ADVInfoResponse setInEarSettings(int inEarSettings) {
        this.inEarSettings = inEarSettings;
        return this;
    }

    public int getLanguage() {
        return language;
    }

    public ADVInfoResponse setLanguage(int language) {
        this.language = language;
        return this;
    }

    public byte[] getModes() {
        return modes;
    }

    public ADVInfoResponse setModes(byte[] modes) {
        this.modes = modes;
        return this;
    }

    @Override
    public String toString() {
        return "ADVInfoResponse{vid=" + vid + ", uid=" + uid + ", pid=" + pid +
                ", left=" + leftDeviceQuantity + (leftCharging ? "+" : "") +
                ", right=" + rightDeviceQuantity + (rightCharging ? "+" : "") +
                ", case=" + chargingBinQuantity + (deviceCharging ? "+" : "") +
                ", deviceName=" + deviceName + ", workModel=" + workModel +
                ", keySettingsList=" + keySettingsList + '}';
    }

    /** What a touch gesture on one earbud does: [key][action][function]. */
    public static class KeySettings {
        public static final int LENGTH = 3;
        private int keyNum;
        private int action;
        private int function;

        public int getKeyNum() {
            return keyNum;
        }

        public KeySettings setKeyNum(int keyNum) {
            this.keyNum = keyNum;
            return this;
        }

        public int getAction() {
            return action;
        }

        public KeySettings setAction(int action) {
            this.action = action;
            return this;
        }

        public int getFunction() {
            return function;
        }

        public KeySettings setFunction(int function) {
            this.function = function;
            return this;
        }

        public byte[] toData() {
            return new byte[]{(byte) keyNum, (byte) action, (byte) function};
        }

        @Override
        public String toString() {
            return keyNum + "/" + action + "/" + function;
        }
    }

    /** The LED effect of one scene: [scene][effect]. */
    public static class LedSettings {
        public static final int LENGTH = 2;
        private int scene;
        private int effect;

        public int getScene() {
            return scene;
        }

        public LedSettings setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public int getEffect() {
            return effect;
        }

        public LedSettings setEffect(int effect) {
            this.effect = effect;
            return this;
        }

        public byte[] toData() {
            return new byte[]{(byte) scene, (byte) effect};
        }
    }
}
