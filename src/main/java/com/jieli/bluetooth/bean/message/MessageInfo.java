/*
 * Models one phone notification and converts it to and from a byte format made of items, each a
 * 2-byte length, a 1-byte type and a value of length minus one bytes. parseData walks those items
 * and fills the matching fields, leaving alone any field whose item is absent. toData always
 * writes the time, package name and flag items, and writes title and content only when they are
 * non-null, with HealthUtil packing each item. Parcelable support lets the same object pass
 * between Android components.
 */
package com.jieli.bluetooth.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.HealthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 消息信息
 */
public class MessageInfo implements IDataOp, Parcelable {

    /*
    每项数据格式: | len (2 Bytes) | type (1 Byte) | value (len - 1 Bytes) |

    type: 0x00 时间 | 0x01 App包名(<= 31 Bytes) | 0x02 标志(1 Byte) | 0x03 标题(<= 36 Bytes) | 0x04 正文(<= 439 Bytes)
     */
    /**
     * 时间数据类型，
     */
    public static final int TYPE_TIME = 0x00;

    /**
     * App包名类型，
     */
    public static final int TYPE_PACKAGE_NAME = 0x01;

    /**
     * 消息标志位类型
     */
    public static final int TYPE_APP_FLAG = 0x02;

    /**
     * 消息标志
     */
    public static final int FLAG_SMS = 0x01;
    public static final int FLAG_WECHAT = 0x02;
    public static final int FLAG_QQ = 0x03;
    public static final int FLAG_DING_TALK = 0x04;

    /**
     * 标题类型
     */
    public static final int TYPE_TITLE = 0x03;

    /**
     * 正文消息内容类型
     */
    public static final int TYPE_CONTENT = 0x04;

    /**
     * Limits passed to HealthUtil.getData in toData: 0x1F is 31 for the package name and 0x24 is
     * 36 for the title, matching the format note above.
     */
    public static final int LIMIT_PACKAGE_NAME = 0x1F;
    public static final int LIMIT_PACKAGE = 0xF0;
    public static final int LIMIT_TITLE = 0x24;
    public static final int LIMIT_TOTAL_LEN = 0x200;

    public static final int FLAG_DEFAULT = 0x00;

    private String appPackageName;
    private int flag; // sms=1 WeChat=2 QQ=3 DingTalk=4
    private String title;
    private String content;
    private long timestamp;

    /**
     * Starts with empty strings, FLAG_DEFAULT and timestamp 0; because title and content are
     * non-null, toData still writes their items for a blank message.
     */
    public MessageInfo() {
        this("", FLAG_DEFAULT, "", "", 0L);
    }

    public MessageInfo(String appPackageName, int flag, String title, String content, long timestamp) {
        this.appPackageName = appPackageName;
        this.flag = flag;
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    public MessageInfo(Parcel in) {
        appPackageName = in.readString();
        flag = in.readInt();
        title = in.readString();
        content = in.readString();
        timestamp = in.readLong();
    }

    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };

    /**
     * 获取应用包名
     *
     * @return 应用包名
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * 获取内容
     *
     * @return 内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取标记位
     *
     * @return 标记
     */
    public int getFlag() {
        return flag;
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int parseData(byte[] data) {
        // Fewer than 3 bytes cannot hold a length field plus a type byte, so -1 signals that
        // nothing was parsed.
        if (null == data || data.length < 3) {
            return -1;
        }
        // Tracks where parsing stopped, which is returned to the caller. For example, a 4-byte
        // input holding length 2, type 0x02 and value 0x01 passes the bounds check, sets flag to 1
        // and returns 4.
        int offSet = 0;
        // Loops while more than three bytes remain after offSet.
        while (offSet + 3 < data.length) {
            int len = CHexConver.bytesToInt(data, offSet, 2);
            // A zero length cannot even cover the type byte, and offSet + len + 2 beyond the end
            // means a truncated item; in either case the offset of that item is returned and the
            // fields already read are kept.
            if (len < 1 || (offSet + len + 2) > data.length) {
                return offSet;
            }
            offSet += 2;/*跳过长度字段*/

            int type = CHexConver.byteToInt(data[offSet++]);
            // len counts the type byte, so the value is len - 1 bytes; a len of 1 gives an empty
            // value and nothing is copied.
            byte[] valueData = new byte[len - 1];
            int valueDataLen = valueData.length;
            if (valueDataLen > 0) {
                System.arraycopy(data, offSet, valueData, 0, valueDataLen);
                offSet += valueDataLen;
            }
            switch (type) {
                case TYPE_TIME:
                    // A time item shorter than 4 bytes is skipped; continue goes on to the next
                    // item because offSet has already moved past this one.
                    if (valueDataLen < 4) continue;
                    // Reads the first 4 value bytes as an int and converts it with
                    // HealthUtil.intToTime; toData uses time2Int for the opposite direction.
                    timestamp = HealthUtil.intToTime(CHexConver.bytesToInt(valueData, 0, 4));
                    break;
                case TYPE_PACKAGE_NAME:
                    try {
                        // Decodes with the platform default charset; if an exception occurs it is
                        // printed and the previous value is kept.
                        appPackageName = new String(valueData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TYPE_APP_FLAG:
                    if (valueDataLen < 1) continue;
                    // Only the first value byte is used as the flag.
                    flag = CHexConver.byteToInt(valueData[0]);
                    break;
                case TYPE_TITLE:
                    try {
                        title = new String(valueData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TYPE_CONTENT:
                    try {
                        content = new String(valueData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Unknown types are ignored; their bytes were already passed over, so later items
                // still parse.
                default:
                    break;
            }
        }
        return offSet;
    }


    @Override
    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The time item goes first, converted through HealthUtil.time2Int and
            // CHexConver.intToBigBytes.
            byte[] timeData = CHexConver.intToBigBytes(HealthUtil.time2Int(timestamp));
            bos.write(HealthUtil.packLTVPacket2(TYPE_TIME, timeData));

            byte[] packageNameData = HealthUtil.getData(appPackageName, LIMIT_PACKAGE_NAME);
            bos.write(HealthUtil.packLTVPacket2(TYPE_PACKAGE_NAME, packageNameData));

            // The flag is cast to one byte, so any bits above the lowest eight are dropped.
            byte[] flagData = {(byte) flag};
            bos.write(HealthUtil.packLTVPacket2(TYPE_APP_FLAG, flagData));

            // Title and content items are left out when null, and parseData then leaves those
            // fields unchanged.
            if (null != title) {
                byte[] titleData = HealthUtil.getData(title, LIMIT_TITLE);
                bos.write(HealthUtil.packLTVPacket2(TYPE_TITLE, titleData));
            }

            if (null != content) {
                // 439 is the body limit from the format note; unlike the other limits, it has no
                // named constant.
                byte[] contentData = HealthUtil.getData(content, 439);
                bos.write(HealthUtil.packLTVPacket2(TYPE_CONTENT, contentData));
            }

        } catch (IOException e) {
            // On a write error the bytes already written are still returned, so the output may
            // lack the later items.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "appPackageName='" + appPackageName + '\'' +
                ", flag=" + flag +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appPackageName);
        dest.writeInt(flag);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(timestamp);
    }
}
