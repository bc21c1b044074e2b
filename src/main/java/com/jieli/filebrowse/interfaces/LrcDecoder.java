package com.jieli.filebrowse.interfaces;

/**
 * Lyric data is passed through this decoder before it is used.
 */
public interface LrcDecoder {
    /**
     * 歌词解码
     *
     * @param writeData 歌词数据
     * @return 返回解码后的数据
     */
    byte[] decode(byte[] writeData);
}
