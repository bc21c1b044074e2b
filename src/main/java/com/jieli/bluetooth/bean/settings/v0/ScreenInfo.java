/*
 * Models a device screen description (shape, corner radius, ARGB color, width and height) that is
 * decoded from a settings payload and passed between Android components as a Parcelable. parseData
 * first lets the SettingFunction base consume the frame, then reads these fields from
 * getPayload(). writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.jieli.bluetooth.bean.settings.v0;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.utils.CHexConver;

import java.nio.ByteBuffer;

/**
 * 屏幕数据信息
 * 0：圆形(兼容其他有效形状参数)
 * 1：圆形
 * 2：方形
 * 3：圆角矩形
 *
 */
public class ScreenInfo extends SettingFunction {

    public static final int SHAPE_CIRCULAR = 1;
    public static final int SHAPE_RECTANGLE = 2;
    public static final int SHAPE_ROUNDED_RECTANGLE = 3;

    /**
     * Raw shape code. isCircular treats 0 and negative values as circular.
     */
    private int shape;//形状
    private int radius;//圆角半径
    private int color;//颜色
    private int width;//屏幕宽度
    private int height;//屏幕高度

    public ScreenInfo(byte[] data) {
        super(data);
    }

    public ScreenInfo() {
        super(7, 0, 0, new byte[0]);
    }

    /**
     * Masks each signed byte with 0xFF so that, for example, byte -1 becomes 255 before Color.argb
     * packs the four channels.
     */
    public static int argb(byte alpha, byte red, byte green, byte blue) {
        return Color.argb(alpha & 0xFF, red & 0xFF, green & 0xFF, blue & 0xFF);
    }

    public static byte[] int2Argb(int data) {
        return CHexConver.intToBigBytes(data);
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public int getShape() {
        return shape;
    }

    public int getWidth() {
        return width;
    }

    /**
     * True for shape 0 or below as well as SHAPE_CIRCULAR, matching the class note that 0 means
     * circular.
     */
    public boolean isCircular() {
        return shape <= 0 || shape == SHAPE_CIRCULAR;
    }

    @Override
    public int parseData(byte[] data) {
        int lenOffset = super.parseData(data);
        // Fields are only read when the base parse reports consumed bytes; otherwise they keep
        // their earlier values.
        if (lenOffset > 0) {
            byte[] payload = getPayload();
            // Seven bytes are the minimum: 1 for shape, 2 for radius and 4 for ARGB. A shorter
            // payload leaves every field unchanged.
            if (payload.length >= 7) {
                // ByteBuffer defaults to big-endian, so payload 02 00 10 FF 00 00 FF 00 F0 01 40
                // gives shape 2, radius 16, opaque blue, width 240 and height 320.
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                shape = CHexConver.byteToInt(buffer.get());
                // getShort is signed, so a raw value above 0x7FFF comes out negative.
                radius = buffer.getShort();
                byte[] argb = new byte[4];
                buffer.get(argb);
                color = argb(argb[0], argb[1], argb[2], argb[3]);
                // Width and height are optional trailing fields; a 9-byte payload sets width only.
                if (buffer.remaining() >= 2) {
                    width = buffer.getShort();
                }
                if (buffer.remaining() >= 2) {
                    height = buffer.getShort();
                }
            }
        }
        return lenOffset;
    }

    @Override
    public String toString() {
        return "ScreenInfo{" +
                "shape=" + shape +
                ", radius=" + radius +
                ", color=" + color +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order must match the reads in the Parcel constructor below.
        dest.writeInt(shape);
        dest.writeInt(radius);
        dest.writeInt(color);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public ScreenInfo(Parcel in) {
        super(in);
        shape = in.readInt();
        radius = in.readInt();
        color = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScreenInfo> CREATOR = new Parcelable.Creator<ScreenInfo>() {
        @Override
        public ScreenInfo createFromParcel(Parcel in) {
            return new ScreenInfo(in);
        }

        @Override
        public ScreenInfo[] newArray(int size) {
            return new ScreenInfo[size];
        }
    };
}
