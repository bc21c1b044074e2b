/*
 * Holds the device information a Bluetooth device reports, kept as typed sub-records plus a few
 * plain string and int fields. parseData splits a byte payload into LtvData entries and hands each
 * one, by its type tag, to a sub-record's own parseData or to a plain field. toData goes the other
 * way and writes entries in ascending tag order, leaving out those whose key string is empty or
 * whose address is invalid. Flat getters and chainable setters reach into the sub-records, so
 * callers rarely need the sub-record objects. The class is also Parcelable: writeToParcel and the
 * Parcel constructor must stay in the same field order.
 */
package com.jieli.bluetooth.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.base.LtvData;
import com.jieli.bluetooth.bean.device.AIPlatform;
import com.jieli.bluetooth.bean.device.BleInfo;
import com.jieli.bluetooth.bean.device.ClassicBtInfo;
import com.jieli.bluetooth.bean.device.FileOpConfiguration;
import com.jieli.bluetooth.bean.device.FunctionConfiguration;
import com.jieli.bluetooth.bean.device.OTASettings;
import com.jieli.bluetooth.bean.device.OTAState;
import com.jieli.bluetooth.bean.device.ProductInfo;
import com.jieli.bluetooth.bean.device.ProtocolMTU;
import com.jieli.bluetooth.bean.device.ProtocolVersion;
import com.jieli.bluetooth.bean.device.SysExpandFunc;
import com.jieli.bluetooth.bean.device.SystemInfo;
import com.jieli.bluetooth.bean.device.TransmitterInfo;
import com.jieli.bluetooth.bean.device.Version;
import com.jieli.bluetooth.constant.JLChipFlag;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 设备信息实体
 */
public class TargetInfoResponse extends CommonResponse implements IDataOp, Parcelable {

    /**
     * Sub-records for entry types 0x00 and 0x01. Every final sub-record is built once in a
     * constructor, and afterwards it is only changed in place by parseData and the setters.
     */
    private final ProtocolVersion protocolVersion;
    private final SystemInfo systemInfo;

    /**
     * Entry type 0x02. toData writes it only when its EDR address passes
     * CHexConver.checkBluetoothAddress.
     */
    private final ClassicBtInfo classicBtInfo;

    /**
     * Entry type 0x03. toData writes it only when the license string is non-null and non-empty.
     */
    private final AIPlatform aiPlatform;
    /**
     * Entry type 0x04, which toData always writes. It backs getCurFunction, getFunctionMask and
     * the SD, USB and offline-show flags.
     */
    private final FunctionConfiguration functionConfiguration;
    /**
     * Entry type 0x05. toData writes it only with a non-empty version name.
     */
    private final Version version;
    /**
     * SDK类型
     */
    private int sdkType;
    /**
     * Entry type 0x07. It uses the same Version type as the firmware version and is told apart
     * only by its tag.
     */
    private final Version uBootVersion;
    /**
     * Entry types 0x08, 0x09 and 0x0A. toData writes all three every time.
     */
    private final OTASettings otaSettings;
    private final OTAState otaState;
    private final ProductInfo productInfo;
    /**
     * 授权码
     */
    private String authKey;
    /**
     * 项目编码
     */
    private String projectCode;
    /**
     * Entry type 0x0D, always written. It supplies the send and receive MTU getters.
     */
    private final ProtocolMTU protocolMtu;
    /**
     * Taken from the first byte of entry 0x0E. toData always writes it back as a one-byte entry.
     */
    private int allowConnectFlag;
    /**
     * Entry type 0x10. toData writes it only when it is non-empty.
     */
    @Deprecated
    private String name;
    /**
     * Entry type 0x11. toData writes it only when its BLE address passes
     * CHexConver.checkBluetoothAddress.
     */
    private final BleInfo bleInfo;
    /**
     * Entry types 0x12, 0x13 and 0x15 cover transmitter, extended function and file-operation
     * data. toData writes all three every time.
     */
    private final TransmitterInfo transmitterInfo;
    private final SysExpandFunc sysExpandFunc;
    private final FileOpConfiguration fileOpConfiguration;
    /**
     * 定制版本信息
     */
    private String customVersionMsg;

    /**
     * Creates empty sub-records so that parseData can fill them in place and the delegating
     * getters have an object to call. The Parcel constructor takes them from the parcel instead.
     */
    public TargetInfoResponse() {
        this.protocolVersion = new ProtocolVersion();
        this.systemInfo = new SystemInfo();
        this.classicBtInfo = new ClassicBtInfo();
        this.aiPlatform = new AIPlatform();
        this.functionConfiguration = new FunctionConfiguration();
        this.version = new Version();
        this.uBootVersion = new Version();
        this.otaSettings = new OTASettings();
        this.otaState = new OTAState();
        this.productInfo = new ProductInfo();
        this.protocolMtu = new ProtocolMTU();
        this.bleInfo = new BleInfo();
        this.transmitterInfo = new TransmitterInfo();
        this.sysExpandFunc = new SysExpandFunc();
        this.fileOpConfiguration = new FileOpConfiguration();
    }

    /**
     * Turns null into an empty array. It encodes with the platform default charset, the same one
     * the new String(byte[]) calls in parseData decode with.
     */
    private static byte[] stringToData(String str) {
        return str == null ? new byte[0] : str.getBytes();
    }

    public AIPlatform getAiPlatform() {
        return aiPlatform;
    }

    public int getAllowConnectFlag() {
        return allowConnectFlag;
    }

    public String getAuthKey() {
        return authKey;
    }

    /**
     * This same address decides whether toData writes the 0x11 entry.
     */
    public String getBleAddr() {
        return bleInfo.getBleAddr();
    }

    public BleInfo getBleInfo() {
        return bleInfo;
    }

    public ClassicBtInfo getClassicBtInfo() {
        return classicBtInfo;
    }

    /**
     * The stored value is an int but is returned narrowed by CHexConver.intToByte, while
     * setCurFunction takes an int.
     */
    public byte getCurFunction() {
        return CHexConver.intToByte(functionConfiguration.getCurFunction());
    }

    public String getCustomVersionMsg() {
        return customVersionMsg;
    }

    /**
     * This same address decides whether toData writes the 0x02 entry.
     */
    public String getEdrAddr() {
        return classicBtInfo.getEdrAddr();
    }

    public int getEdrProfile() {
        return classicBtInfo.getEdrProfile();
    }

    public int getEdrStatus() {
        return classicBtInfo.getEdrStatus();
    }

    public int getEmitterStatus() {
        return transmitterInfo.getEmitterStatus();
    }

    public int getExpandMode() {
        return otaState.getExpandMode();
    }

    public FileOpConfiguration getFileOpConfiguration() {
        return fileOpConfiguration;
    }

    public FunctionConfiguration getFunctionConfiguration() {
        return functionConfiguration;
    }

    public int getFunctionMask() {
        return functionConfiguration.getFunctionMask();
    }

    public String getLicense() {
        return aiPlatform.getLicense();
    }

    public int getLowPowerLimit() {
        return systemInfo.getLowPowerLimit();
    }

    public int getMandatoryUpgradeFlag() {
        return otaState.getMandatoryUpgradeFlag();
    }

    public int getMaxVol() {
        return systemInfo.getMaxVol();
    }

    @Deprecated
    public String getName() {
        return name;
    }

    public OTASettings getOtaSettings() {
        return otaSettings;
    }

    public OTAState getOtaState() {
        return otaState;
    }

    public int getPid() {
        return productInfo.getPid();
    }

    public int getPlatform() {
        return aiPlatform.getPlatform();
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public String getProjectCode() {
        return projectCode;
    }

    /**
     * Returns only the version name. getProtocolVersionInfo returns the whole sub-record.
     */
    public String getProtocolVersion() {
        return protocolVersion.getVersionName();
    }

    public ProtocolVersion getProtocolVersionInfo() {
        return protocolVersion;
    }

    public int getQuantity() {
        return systemInfo.getQuantity();
    }

    public int getReceiveMtu() {
        return protocolMtu.getReceiveMtu();
    }

    public int getRequestOtaFlag() {
        return otaState.getRequestOtaFlag();
    }

    public int getSdkType() {
        return sdkType;
    }

    public int getSendMtu() {
        return protocolMtu.getSendMtu();
    }

    public int getSingleBackupOtaWay() {
        return otaSettings.getSingleBackupOtaWay();
    }

    public SysExpandFunc getSysExpandFunc() {
        return sysExpandFunc;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public TransmitterInfo getTransmitterInfo() {
        return transmitterInfo;
    }

    /**
     * Reads the boot version record filled from entry 0x07, not the firmware version read by
     * getVersionCode.
     */
    public int getUbootVersionCode() {
        return uBootVersion.getVersionCode();
    }

    public String getUbootVersionName() {
        return uBootVersion.getVersionName();
    }

    public int getUid() {
        return productInfo.getUid();
    }

    public int getVersionCode() {
        return version.getVersionCode();
    }

    public String getVersionName() {
        return version.getVersionName();
    }

    public int getVid() {
        return productInfo.getVid();
    }

    public int getVolume() {
        return systemInfo.getVolume();
    }

    public boolean isBLEToSppWay() {
        return bleInfo.isBLEToSppWay();
    }

    public boolean isBanEq() {
        return sysExpandFunc.isBanEq();
    }

    public boolean isBleOnly() {
        return bleInfo.isBleOnly();
    }

    /**
     * Backed by the file-operation flag isSupportSmallFileTransfer.
     */
    public boolean isContactsTransferBySmallFile() {
        return fileOpConfiguration.isSupportSmallFileTransfer();
    }

    public boolean isEmitterSupport() {
        return transmitterInfo.isEmitterSupport();
    }

    public boolean isGameMode() {
        return sysExpandFunc.isGameMode();
    }

    /**
     * Backed by the file-operation flag isSupportFileByNameWithDev.
     */
    public boolean isGetFileByNameWithDev() {
        return fileOpConfiguration.isSupportFileByNameWithDev();
    }

    public boolean isHideNetRadio() {
        return functionConfiguration.isHideNetRadio();
    }

    public boolean isLeAudioConnected() {
        return bleInfo.isLeAudioConnected();
    }

    /**
     * True only when the flag equals 1. A flag of 0, 2 or any other value gives false.
     */
    public boolean isMandatoryUpgrade() {
        return getMandatoryUpgradeFlag() == 1;
    }

    public boolean isNeedBootLoader() {
        return otaSettings.isNeedBootLoader();
    }

    public boolean isSupportAdaptiveANC() {
        return sysExpandFunc.isSupportAdaptiveANC();
    }

    public boolean isSupportAnc() {
        return sysExpandFunc.isSupportAnc();
    }

    public boolean isSupportDevConfigure() {
        return sysExpandFunc.isSupportDevConfigure();
    }

    public boolean isSupportDoubleBackup() {
        return otaSettings.isSupportDoubleBackup();
    }

    public boolean isSupportDoubleConnection() {
        return sysExpandFunc.isSupportDoubleConnection();
    }

    public boolean isSupportExternalFlashTransfer() {
        return sysExpandFunc.isSupportExternalFlashTransfer();
    }

    public boolean isSupportHearingAssist() {
        return sysExpandFunc.isSupportHearingAssist();
    }

    public boolean isSupportLeAudio() {
        return bleInfo.isSupportLeAudio();
    }

    public boolean isSupportMD5() {
        return sysExpandFunc.isSupportMD5();
    }

    public boolean isSupportOfflineShow() {
        return functionConfiguration.isSupportOfflineShow();
    }

    public boolean isSupportPackageCrc16() {
        return fileOpConfiguration.isSupportPackageCrc16();
    }

    public boolean isSupportReadErrorMSg() {
        return sysExpandFunc.isSupportReadErrorMSg();
    }

    public boolean isSupportReuseSpaceOTA() {
        return otaSettings.isSupportReuseSpaceOTA();
    }

    public boolean isSupportSceneDenoising() {
        return sysExpandFunc.isSupportSceneDenoising();
    }

    public boolean isSupportSd0() {
        return functionConfiguration.isSupportSd0();
    }

    public boolean isSupportSd1() {
        return functionConfiguration.isSupportSd1();
    }

    public boolean isSupportSearchDevice() {
        return sysExpandFunc.isSupportSearchDevice();
    }

    public boolean isSupportSmartNoPick() {
        return sysExpandFunc.isSupportSmartNoPick();
    }

    public boolean isSupportSoundCard() {
        return sysExpandFunc.isSupportSoundCard();
    }

    public boolean isSupportUsb() {
        return functionConfiguration.isSupportUsb();
    }

    public boolean isSupportVocalBooster() {
        return sysExpandFunc.isSupportVocalBooster();
    }

    /**
     * Besides the 0x01 data, parseData can switch this on from the SDK type in the 0x06 case.
     */
    public boolean isSupportVolumeSync() {
        return systemInfo.isSupportVolumeSync();
    }

    public boolean isSupportWindNoiseDetection() {
        return sysExpandFunc.isSupportWindNoiseDetection();
    }

    @Override
    public int parseData(byte[] data) {
        // A null payload or one under two bytes returns 0 before any parsing and leaves every
        // field unchanged.
        if (data == null || data.length < 2) return 0;
        // Each resulting entry carries a type tag and its data bytes, and the switch below routes
        // them by that tag.
        List<LtvData> ltvDataList = LtvData.parseLTVData(data);
        // Entries are applied in arrival order. For the plain string and int fields, a later entry
        // with the same tag overwrites an earlier one.
        for (LtvData ltv : ltvDataList) {
            byte[] _data = ltv.getData();
            // Tags with no case, such as 0x0F or 0x14, reach default and are ignored.
            switch (ltv.getType()) {
                case 0x00: // 协议版本信息
                    protocolVersion.parseData(_data);
                    break;
                case 0x01: // 系统信息
                    systemInfo.parseData(_data);
                    break;
                case 0x02: // EDR信息
                    classicBtInfo.parseData(_data);
                    break;
                case 0x03: // 平台连接信息
                    aiPlatform.parseData(_data);
                    break;
                case 0x04: // 模块信息
                    functionConfiguration.parseData(_data);
                    break;
                case 0x05: // 版本信息
                    version.parseData(_data);
                    break;
                case 0x06: // SDK信息
                    // Only the first byte is read. Empty or null data leaves sdkType and the
                    // volume-sync flag unchanged.
                    if(_data != null && _data.length != 0) {
                        setSdkType(CHexConver.byteToInt(_data[0]));
                        // The flag is derived only while it is still false. For example, SDK type
                        // 2 or 4 sets it true, while type 3 leaves it false. If it is already
                        // true, from an earlier 0x01 entry or a setter, it stays true, so this
                        // case can turn it on but never off.
                        if(!isSupportVolumeSync()){
                            systemInfo.setSupportVolumeSync(getSdkType() == 2
                                    || getSdkType() == 4);
                        }
                    }
                    break;
                case 0x07: // BOOT版本信息
                    uBootVersion.parseData(_data);
                    break;
                case 0x08: // OTA 设置
                    otaSettings.parseData(_data);
                    break;
                case 0x09: // OTA 状态
                    otaState.parseData(_data);
                    break;
                case 0x0A: // PID和UID信息
                    productInfo.parseData(_data);
                    break;
                case 0x0B: // 授权码
                    // Null data is skipped and the old value is kept, but empty data stores an
                    // empty string. If decoding throws, the trace is printed and the field stays
                    // unchanged.
                    if (_data == null) break;
                    try {
                        setAuthKey(new String(_data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x0C: // 项目编码
                    // Same handling as the auth key: null is skipped, empty gives an empty string,
                    // and a failure keeps the old value.
                    if (_data == null) break;
                    try {
                        setProjectCode(new String(_data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x0D: // BLE 协议传输的MTU
                    protocolMtu.parseData(_data);
                    break;
                case 0x0E: // 允许连接状态
                    // Only the first byte counts. An empty entry leaves the previous flag in
                    // place.
                    if (_data != null && _data.length != 0) {
                        setAllowConnectFlag(CHexConver.byteToInt(_data[0]));
                    }
                    break;
                case 0x10: // 设备命名即名称
                    // Deprecated name, handled like the other string entries.
                    if (_data == null) break;
                    try {
                        setName(new String(_data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x11: // BLE信息
                    bleInfo.parseData(_data);
                    break;
                case 0x12: // 发射信息
                    transmitterInfo.parseData(_data);
                    break;
                case 0x13: // 扩展模块信息
                    sysExpandFunc.parseData(_data);
                    break;
                case 0x15: // 文件操作配置
                    fileOpConfiguration.parseData(_data);
                    break;
                case 0x1F: // 定制版本信息
                    // Handled like the other string entries. After this the switch continues into
                    // default, which only breaks.
                    if (_data == null) break;
                    try {
                        setCustomVersionMsg(new String(_data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default: // unknown information
                    break;
            }
        }
        // Returns the full input length, however many entries were recognised, so a caller always
        // sees the whole buffer as consumed.
        return data.length;
    }

    /**
     * Setters return this so calls can be chained. Setters for sub-record values write into the
     * shared sub-record object, so anyone holding it from a getter sees the change.
     */
    public TargetInfoResponse setAllowConnectFlag(int allowConnectFlag) {
        this.allowConnectFlag = allowConnectFlag;
        return this;
    }

    public TargetInfoResponse setAuthKey(String authKey) {
        this.authKey = authKey;
        return this;
    }

    public TargetInfoResponse setCurFunction(int curFunction) {
        functionConfiguration.setCurFunction(curFunction);
        return this;
    }

    public TargetInfoResponse setCustomVersionMsg(String customVersionMsg) {
        this.customVersionMsg = customVersionMsg;
        return this;
    }

    public TargetInfoResponse setEdrAddr(String edrAddr) {
        classicBtInfo.setEdrAddr(edrAddr);
        return this;
    }

    public TargetInfoResponse setEdrProfile(int edrProfile) {
        classicBtInfo.setEdrProfile(edrProfile);
        return this;
    }

    public TargetInfoResponse setEdrStatus(int edrStatus) {
        classicBtInfo.setEdrStatus(edrStatus);
        return this;
    }

    public TargetInfoResponse setFunctionMask(int functionMask) {
        functionConfiguration.setFunctionMask(functionMask);
        return this;
    }

    public TargetInfoResponse setHideNetRadio(boolean hideNetRadio) {
        functionConfiguration.setHideNetRadio(hideNetRadio);
        return this;
    }

    public TargetInfoResponse setLicense(String license) {
        aiPlatform.setLicense(license);
        return this;
    }

    public TargetInfoResponse setMaxVol(int maxVol) {
        systemInfo.setMaxVol(maxVol);
        return this;
    }

    @Deprecated
    public TargetInfoResponse setName(String name) {
        this.name = name;
        return this;
    }

    public TargetInfoResponse setPid(int pid) {
        productInfo.setPid(pid);
        return this;
    }

    public TargetInfoResponse setPlatform(int platform) {
        aiPlatform.setPlatform(platform);
        return this;
    }

    public TargetInfoResponse setProjectCode(String projectCode) {
        this.projectCode = projectCode;
        return this;
    }

    public TargetInfoResponse setQuantity(int quantity) {
        systemInfo.setQuantity(quantity);
        return this;
    }

    /**
     * Stores the value only. Unlike the 0x06 case of parseData, it does not derive the volume-sync
     * flag.
     */
    public TargetInfoResponse setSdkType(int sdkType) {
        this.sdkType = sdkType;
        return this;
    }

    public TargetInfoResponse setSupportOfflineShow(boolean supportOfflineShow) {
        functionConfiguration.setSupportOfflineShow(supportOfflineShow);
        return this;
    }

    public TargetInfoResponse setSupportSd0(boolean supportSd0) {
        functionConfiguration.setSupportSd0(supportSd0);
        return this;
    }

    public TargetInfoResponse setSupportSd1(boolean supportSd1) {
        functionConfiguration.setSupportSd1(supportSd1);
        return this;
    }

    public TargetInfoResponse setSupportUsb(boolean supportUsb) {
        functionConfiguration.setSupportUsb(supportUsb);
        return this;
    }

    /**
     * Writes straight into systemInfo, where the 0x06 case of parseData checks it before deriving
     * the flag from the SDK type.
     */
    public TargetInfoResponse setSupportVolumeSync(boolean supportVolumeSync) {
        systemInfo.setSupportVolumeSync(supportVolumeSync);
        return this;
    }

    public TargetInfoResponse setUid(int uid) {
        productInfo.setUid(uid);
        return this;
    }

    public TargetInfoResponse setVersionCode(int versionCode) {
        this.version.setVersionCode(versionCode);
        return this;
    }

    public TargetInfoResponse setVersionName(String versionName) {
        this.version.setVersionName(versionName);
        return this;
    }

    public TargetInfoResponse setVid(int vid) {
        productInfo.setVid(vid);
        return this;
    }

    public TargetInfoResponse setVolume(int volume) {
        systemInfo.setVolume(volume);
        return this;
    }

    @Override
    public byte[] toData() {
        // Entries are built in ascending tag order, the same set of tags parseData handles. Ten of
        // them (0x00, 0x02, 0x03, 0x05, 0x07, 0x0B, 0x0C, 0x10, 0x11, 0x1F) depend on a condition,
        // and eleven are written every time.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The protocol version entry appears only with a non-null, non-empty version name, so
            // an unnamed version is left out entirely.
            if (protocolVersion.getVersionName() != null && !protocolVersion.getVersionName().isEmpty()) {
                byte[] data = protocolVersion.toData();
                outputStream.write(new LtvData(0x00, data).toData());
            }
            byte[] systemInfoData = systemInfo.toData();
            outputStream.write(new LtvData(0x01, systemInfoData).toData());
            // Uses the same address check as the 0x11 entry below. An invalid EDR address drops
            // the whole 0x02 entry.
            if (CHexConver.checkBluetoothAddress(classicBtInfo.getEdrAddr())) {
                byte[] edrBtInfoData = classicBtInfo.toData();
                outputStream.write(new LtvData(0x02, edrBtInfoData).toData());
            }
            if (aiPlatform.getLicense() != null && !aiPlatform.getLicense().isEmpty()) {
                byte[] _data = aiPlatform.toData();
                outputStream.write(new LtvData(0x03, _data).toData());
            }
            byte[] functionData = functionConfiguration.toData();
            outputStream.write(new LtvData(0x04, functionData).toData());
            if (version.getVersionName() != null && !version.getVersionName().isEmpty()) {
                byte[] versionData = version.toData();
                outputStream.write(new LtvData(0x05, versionData).toData());
            }
            // The SDK type goes out as a one-byte entry, which the 0x06 case of parseData reads
            // back from data[0].
            byte[] sdkTypeData = new byte[]{CHexConver.intToByte(sdkType)};
            outputStream.write(new LtvData(0x06, sdkTypeData).toData());
            if (uBootVersion.getVersionName() != null && !uBootVersion.getVersionName().isEmpty()) {
                byte[] ubootVersionData = uBootVersion.toData();
                outputStream.write(new LtvData(0x07, ubootVersionData).toData());
            }
            byte[] otaSettingData = otaSettings.toData();
            outputStream.write(new LtvData(0x08, otaSettingData).toData());
            // These locals reuse the field names, so the fields must be reached through this.
            byte[] otaState = this.otaState.toData();
            outputStream.write(new LtvData(0x09, otaState).toData());
            byte[] productInfo = this.productInfo.toData();
            outputStream.write(new LtvData(0x0A, productInfo).toData());
            // String entries are encoded through stringToData, matching the default-charset
            // decoding in parseData.
            if (authKey != null && !authKey.isEmpty()) {
                byte[] authKeyData = stringToData(authKey);
                outputStream.write(new LtvData(0x0B, authKeyData).toData());
            }
            if (projectCode != null && !projectCode.isEmpty()) {
                byte[] projectCodeData = stringToData(projectCode);
                outputStream.write(new LtvData(0x0C, projectCodeData).toData());
            }
            byte[] mtuData = protocolMtu.toData();
            outputStream.write(new LtvData(0x0D, mtuData).toData());
            // The flag is narrowed to a single byte, matching the first-byte read in the 0x0E
            // case.
            byte[] allowData = new byte[]{CHexConver.intToByte(allowConnectFlag)};
            outputStream.write(new LtvData(0x0E, allowData).toData());
            if (name != null && !name.isEmpty()) {
                byte[] nameData = stringToData(name);
                outputStream.write(new LtvData(0x10, nameData).toData());
            }
            // The BLE entry depends on a valid address, just as the EDR entry does.
            if (CHexConver.checkBluetoothAddress(bleInfo.getBleAddr())) {
                byte[] bleInfoData = bleInfo.toData();
                outputStream.write(new LtvData(0x11, bleInfoData).toData());
            }
            byte[] emitterData = transmitterInfo.toData();
            outputStream.write(new LtvData(0x12, emitterData).toData());
            byte[] expData = sysExpandFunc.toData();
            outputStream.write(new LtvData(0x13, expData).toData());
            byte[] fileOpData = fileOpConfiguration.toData();
            outputStream.write(new LtvData(0x15, fileOpData).toData());
            // The custom version text comes last, as tag 0x1F, and only when it is non-empty.
            if (customVersionMsg != null && !customVersionMsg.isEmpty()) {
                byte[] customData = stringToData(customVersionMsg);
                outputStream.write(new LtvData(0x1F, customData).toData());
            }
        } catch (IOException e) {
            // On an IOException the trace is printed and the method goes on to return whatever had
            // been written by then.
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    @Override
    public String toString() {
        // Builds multi-line text with a newline before each field. The SDK type is rendered
        // through JLChipFlag.printSDKType rather than as a raw number.
        return "TargetInfoResponse{" +
                "protocolVersion=" + protocolVersion +
                ", \nsystemInfo=" + systemInfo +
                ", \nclassicBtInfo=" + classicBtInfo +
                ", \naiPlatform=" + aiPlatform +
                ", \nfunctionConfiguration=" + functionConfiguration +
                ", \nversion=" + version +
                ", \nsdkType=" + JLChipFlag.printSDKType(sdkType) +
                ", \nuBootVersion=" + uBootVersion +
                ", \notaSettings=" + otaSettings +
                ", \notaState=" + otaState +
                ", \nproductInfo=" + productInfo +
                ", \nauthKey='" + authKey + '\'' +
                ", \nprojectCode='" + projectCode + '\'' +
                ", \nprotocolMtu=" + protocolMtu +
                ", \nallowConnectFlag=" + allowConnectFlag +
                ", \nname='" + name + '\'' +
                ", \nbleInfo=" + bleInfo +
                ", \ntransmitterInfo=" + transmitterInfo +
                ", \nsysExpandFunc=" + sysExpandFunc +
                ", \nfileOpConfiguration=" + fileOpConfiguration +
                ", \ncustomVersionMsg='" + customVersionMsg + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, with ints
        // and strings at the same positions. Any added field needs the same slot in both places.
        dest.writeParcelable(protocolVersion, flags);
        dest.writeParcelable(systemInfo, flags);
        dest.writeParcelable(classicBtInfo, flags);
        dest.writeParcelable(aiPlatform, flags);
        dest.writeParcelable(functionConfiguration, flags);
        dest.writeParcelable(version, flags);
        dest.writeInt(this.sdkType);
        dest.writeParcelable(uBootVersion, flags);
        dest.writeParcelable(otaSettings, flags);
        dest.writeParcelable(otaState, flags);
        dest.writeParcelable(productInfo, flags);
        dest.writeString(authKey);
        dest.writeString(projectCode);
        dest.writeParcelable(protocolMtu, flags);
        dest.writeInt(this.allowConnectFlag);
        dest.writeString(name);
        dest.writeParcelable(bleInfo, flags);
        dest.writeParcelable(transmitterInfo, flags);
        dest.writeParcelable(sysExpandFunc, flags);
        dest.writeParcelable(fileOpConfiguration, flags);
        dest.writeString(customVersionMsg);
    }

    /**
     * Reads fields in the order writeToParcel wrote them: sdkType after version, the two strings
     * after productInfo, allowConnectFlag after protocolMtu, and customVersionMsg last.
     */
    public TargetInfoResponse(Parcel in) {
        // Each read passes the sub-record's class loader so the Parcel can locate that Parcelable
        // type.
        this.protocolVersion = in.readParcelable(ProtocolVersion.class.getClassLoader());
        this.systemInfo = in.readParcelable(SystemInfo.class.getClassLoader());
        this.classicBtInfo = in.readParcelable(ClassicBtInfo.class.getClassLoader());
        this.aiPlatform = in.readParcelable(AIPlatform.class.getClassLoader());
        this.functionConfiguration = in.readParcelable(FunctionConfiguration.class.getClassLoader());
        this.version = in.readParcelable(Version.class.getClassLoader());
        this.sdkType = in.readInt();
        this.uBootVersion = in.readParcelable(Version.class.getClassLoader());
        this.otaSettings = in.readParcelable(OTASettings.class.getClassLoader());
        this.otaState = in.readParcelable(OTAState.class.getClassLoader());
        this.productInfo = in.readParcelable(ProductInfo.class.getClassLoader());
        this.authKey = in.readString();
        this.projectCode = in.readString();
        this.protocolMtu = in.readParcelable(ProtocolMTU.class.getClassLoader());
        this.allowConnectFlag = in.readInt();
        this.name = in.readString();
        this.bleInfo = in.readParcelable(BleInfo.class.getClassLoader());
        this.transmitterInfo = in.readParcelable(TransmitterInfo.class.getClassLoader());
        this.sysExpandFunc = in.readParcelable(SysExpandFunc.class.getClassLoader());
        this.fileOpConfiguration = in.readParcelable(FileOpConfiguration.class.getClassLoader());
        this.customVersionMsg = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Android's Parcelable contract requires this CREATOR. It rebuilds an instance through the
     * Parcel constructor.
     */
    public static final Creator<TargetInfoResponse> CREATOR = new Creator<TargetInfoResponse>() {
        @Override
        public TargetInfoResponse createFromParcel(Parcel source) {
            return new TargetInfoResponse(source);
        }

        @Override
        public TargetInfoResponse[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new TargetInfoResponse[size];
        }
    };
}
