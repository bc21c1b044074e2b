/*
 * Base class for external flash read/write replies: a one-byte result followed by a payload.
 * parseData splits an incoming array into these two parts and toData joins them back. Each
 * subclass calls super.parseData first and then decodes its own fields from getResponseData.
 */
package com.jieli.bluetooth.bean.response.flash;

import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 外置flash读写回复类
 */
public class ExternalFlashIOCtrlResponse extends CommonResponse implements IDataOp {
    private int result;
    private byte[] responseData;

    public ExternalFlashIOCtrlResponse() {
        this(-1, new byte[0]);
    }

    public ExternalFlashIOCtrlResponse(int result) {
        this(result, new byte[0]);
    }

    public ExternalFlashIOCtrlResponse(int result, byte[] responseData) {
        this.result = result;
        this.responseData = responseData;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public int getResult() {
        return result;
    }

    @Override
    public int parseData(byte[] data) {
        // Returns 0 for null or empty input and leaves both fields unchanged. Subclasses treat a
        // return of 0 or less as failure.
        if (null == data || data.length < 1) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        result = CHexConver.byteToInt(buffer.get());
        // Holds everything after the result byte. For a one-byte input this is a zero-length
        // array, so responseData is never null after a successful parse.
        responseData = new byte[buffer.remaining()];
        if (buffer.hasRemaining()) {
            buffer.get(responseData);
        }
        // Reports that the whole input was consumed.
        return data.length;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so result goes out as
            // one byte. For example, 256 is written as 0.
            output.write(result);
            output.write(responseData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    @Override
    public String toString() {
        return "ExternalFlashIOCtrlResponse{" +
                "result=" + result +
                ", responseData=" + CHexConver.byte2HexStr(responseData) +
                '}';
    }
}
