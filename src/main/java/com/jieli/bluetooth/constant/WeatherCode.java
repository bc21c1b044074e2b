package com.jieli.bluetooth.constant;

/**
 * 联网天气代码
 */
public class WeatherCode {
    /**
     * 晴天
     */
    public final static int SUNNY = 0x00;
    /**
     * 少云
     */
    public final static int FEW_CLOUDS = 0x01;
    /**
     * 晴间多云
     */
    public final static int PARTLY_CLOUDY = 0x02;
    /**
     * 多云
     */
    public final static int MORE_CLOUDS = 0x03;
    /**
     * 阴天
     */
    public final static int CLOUDY_DAY = 0x04;
    /**
     * 微风
     */
    public final static int BREEZE = 0x05;
    /**
     * 无风状态
     */
    public final static int CALM = 0x06;
    /**
     * 强风、劲风、疾风
     */
    public final static int STRONG_WIND = 0x07;
    /**
     * 飓风
     */
    public final static int HURRICANE = 0x08;
    /**
     * 暴风雨
     */
    public final static int STORM = 0x09;
    /**
     * 烟雾
     */
    public final static int SMOG = 0x0A;
    /**
     * 阵雨
     */
    public final static int SHOWER = 0x0B;
    /**
     * 雷阵雨
     */
    public final static int THUNDERSHOWERS = 0x0C;
    /**
     * 雷阵雨冰雹
     */
    public final static int THUNDERSHOWERS_WITH_HAIL = 0x0D;
    /**
     * 小雨
     */
    public final static int LIGHT_RAIN = 0x0E;
    /**
     * 中雨
     */
    public final static int MODERATE_RAIN = 0x0F;
    /**
     * 大雨
     */
    public final static int HEAVY_RAIN = 0x10;
    /**
     * 暴雨
     */
    public final static int RAINSTORM = 0x11;
    /**
     * 大暴雨
     */
    public final static int HEAVY_RAINSTORM = 0x12;
    /**
     * 特大暴雨
     */
    public final static int EXTREMELY_HEAVY_RAIN = 0x13;
    /**
     * 强阵雨
     */
    public final static int STRONG_SHOWERS = 0x14;
    /**
     * 强雷阵雨
     */
    public final static int SEVERE_THUNDERSHOWERS = 0x15;
    /**
     * 极端降雨
     */
    public final static int EXTREME_RAINFALL = 0x16;
    /**
     * 冻雨
     */
    public final static int FREEZING_RAIN = 0x17;
    /**
     * 雪
     */
    public final static int SNOW = 0x18;
    /**
     * 阵雪
     */
    public final static int SNOW_SHOWERS = 0x19;
    /**
     * 小雪
     */
    public final static int LIGHT_SNOW = 0x1A;
    /**
     * 中雪
     */
    public final static int MODERATE_SNOW = 0x1B;
    /**
     * 大雪
     */
    public final static int HEAVY_SNOW = 0x1C;
    /**
     * 暴雪
     */
    public final static int BLIZZARD = 0x1D;
    /**
     * 浮尘
     */
    public final static int FLOATING_DUST = 0x1E;
    /**
     * 扬沙
     */
    public final static int FLYING_DUST = 0x1F;
    /**
     * 沙尘暴
     */
    public final static int SANDSTORM = 0x20;
    /**
     * 强沙尘暴
     */
    public final static int STRONG_SANDSTORM = 0x21;
    /**
     * 龙卷风
     */
    public final static int TORNADO = 0x22;
    /**
     * 雾
     */
    public final static int FOG = 0x23;
    /**
     * 热
     */
    public final static int HOT = 0x24;
    /**
     * 冷
     */
    public final static int COLD = 0x25;
    /**
     * 未知
     */
    public final static int UNKNOWN = 0x26;


}
