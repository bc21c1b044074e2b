/*
 * Builds and decodes the messages of one command that reads, sets and notifies a translation mode,
 * pushes audio data, and queries or reports cache buffer info. Every message body is framed as one
 * operation byte, one length byte and a payload. Param and Response hold that frame, and each
 * typed subclass first lets the base parse the frame, then checks the op and turns the payload
 * into a typed object. The static builders wrap a typed Param into the command, and the byte-array
 * constructors run parseData and throw ParseDataException when it returns a negative value. For
 * Parcelable support the base op and bytes are written first and subclasses append their typed
 * value, so readers must consume fields in that same order.
 */
package com.jieli.bluetooth.bean.command.translation;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.CacheBufInfo;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * 设置/读取翻译模式命令
 */
public class TranslationModeCmd extends CommandBase<TranslationModeCmd.Param, TranslationModeCmd.Response> {

    // 参数定义
    @Retention(RetentionPolicy.SOURCE)
    public @interface Operation {
    }

    /**
     * These values are the first byte of every Param and Response frame; each typed subclass
     * returns -2 from parseData when the frame's op differs from its own.
     */
    public static final int OP_READ_MODE_INFO = 0x00;
    public static final int OP_SET_MODE_INFO = 0x01;
    public static final int OP_NOTIFY_MODE_INFO = 0x02;
    public static final int OP_PUSH_AUDIO_DATA = 0x03;
    public static final int OP_CHECK_CACHE_INFO = 0x04;
    public static final int OP_NOTIFY_CACHE_INFO = 0x05;

    /**
     * Uses type 2 by default; buildPushAudioDataCmd is the only builder here that passes a
     * different type (1).
     */
    public TranslationModeCmd(Param param) {
        this(2, param);
    }

    public TranslationModeCmd(int type, Param param) {
        // Passes the fixed command value 52 and the class's simple name to the base, then attaches
        // the param, whose getParamData produces the bytes that are sent.
        super(52, TranslationModeCmd.class.getSimpleName(), type);
        setParam(param);
    }

    /**
     * 构建设置模式的命令
     * @param mode 翻译模式
     * @return 命令数据
     */
    public static TranslationModeCmd buildSetModeCmd(TranslationMode mode) {
        // mode must be non-null, because SetModeParam serializes it at once through mode.toData();
        // the frame becomes 01, the length, then those bytes.
        return new TranslationModeCmd(new SetModeParam(mode));
    }

    /**
     * 构建读取模式的命令
     * @return 命令数据
     */
    public static TranslationModeCmd buildReadModeCmd() {
        // The read request carries no payload, so its frame is just the two bytes 00 00.
        return new TranslationModeCmd(new ReadModeParam());
    }

    /**
     * 构建推送音频数据的命令
     * @param data 语音数据
     * @return 命令数据
     */
    public static TranslationModeCmd buildPushAudioDataCmd(AudioData data) {
        // The payload is the AudioData's own toData bytes, placed after op 0x03 and a length byte.
        return new TranslationModeCmd(1, new PushAudioDataParam(data));
    }

    /**
     * 构建查询缓冲区信息的命令
     * @param source 音频数据来源
     * @return 命令数据
     */
    public static TranslationModeCmd buildCheckCacheInfoCmd(int source) {
        // The source is packed into a single payload byte, so source 1 yields the frame 04 01 01.
        return new TranslationModeCmd(new CheckCacheInfoParam(source));
    }

    /**
     * Holds the raw frame (op plus payload). Subclasses add a typed view that is filled either
     * from their own constructor or from parseData.
     */
    public static class Param extends BaseParameter implements IDataOp, Parcelable {

        private int op;
        /**
         * Starts as an empty array so that toData, toString and the subclass checks still work
         * when parseData saw empty input or a length it could not satisfy.
         */
        private byte[] payload = new byte[0];

        public Param(int op, byte[] payload) {
            this.op = op;
            this.payload = payload;
        }

        /**
         * Reads the fields in writeToParcel order; requireNonNull throws if a null array had been
         * written.
         */
        public Param(Parcel in) {
            op = in.readInt();
            payload = Objects.requireNonNull(in.createByteArray());
        }

        public int getOp() {
            return op;
        }

        public byte[] getPayload() {
            return payload;
        }

        /**
         * parseData is overridable and runs from this constructor, so a subclass override executes
         * before that subclass's field initializers. The typed fields are declared without
         * initializers, which is why values set during parsing survive. Only a negative result
         * throws; 0 (null or empty input) is accepted. The raw bytes are then kept through
         * setParamData.
         */
        public Param(byte[] data) throws ParseDataException {
            int ret = parseData(data);
            if (ret < 0) {
                throw new ParseDataException(ret);
            }
            setParamData(data);
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel in) {
                return new Param(in);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };

        @Override
        public byte[] getParamData() {
            // The bytes are rebuilt from op and payload on every call, not taken from the array
            // passed to the byte constructor.
            return toData();
        }

        @Override
        public int parseData(byte[] data) {
            // Null or empty input returns 0 and leaves op and payload untouched. Subclasses
            // require ret > 0, so they skip their typed parsing in this case.
            if (null == data || data.length == 0) return 0;
            // A single byte cannot hold both the op and the length.
            if (data.length < 2) return -1;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            op = CHexConver.byteToInt(buffer.get());
            int len = CHexConver.byteToInt(buffer.get());
            // If the declared length exceeds the bytes left, payload stays as it was and only the
            // two header bytes count. For example, 03 05 AA BB returns 2, while 03 02 AA BB reads
            // AA BB and returns 4. Bytes beyond len are ignored.
            if (len > 0 && buffer.remaining() >= len) {
                payload = new byte[len];
                buffer.get(payload);
            }
            // The result is the number of bytes consumed: 2 + len when the payload was read,
            // otherwise 2.
            return buffer.position();
        }

        @Override
        public byte[] toData() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // ByteArrayOutputStream.write(int) keeps only the low eight bits, so the op and
                // the length each take exactly one byte.
                baos.write(op);
                int len = payload.length;
                baos.write(len);
                if (len > 0) {
                    baos.write(payload);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        @Override
        public String toString() {
            // Only the payload length is logged, not its bytes.
            return "Param{" +
                    "op=" + op +
                    ", payload=" + payload.length +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Subclasses call this first and then append their typed value, which matches their
            // Parcel constructors calling super(in) before reading their own field.
            dest.writeInt(op);
            dest.writeByteArray(payload);
        }
    }

    /**
     * Request that asks for the current mode; it carries no payload.
     */
    public static class ReadModeParam extends Param {

        public ReadModeParam(byte[] data) throws ParseDataException {
            super(data);
        }

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            // Only the op is validated; any payload is ignored.
            if (ret > 0 && getOp() != OP_READ_MODE_INFO) {
                return -2;
            }
            return ret;
        }

        public ReadModeParam() {
            super(OP_READ_MODE_INFO, new byte[0]);
        }
    }

    /**
     * Request that carries a TranslationMode serialized into the payload.
     */
    public static class SetModeParam extends Param implements Parcelable {

        /**
         * Assigned inside parseData while the super constructor runs; adding a field initializer
         * here would overwrite the parsed value afterwards.
         */
        private TranslationMode mode;

        public SetModeParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public TranslationMode getMode() {
            return mode;
        }

        public SetModeParam(Parcel in) {
            super(in);
            mode = in.readParcelable(TranslationMode.class.getClassLoader());
        }

        public static final Creator<SetModeParam> CREATOR = new Creator<SetModeParam>() {
            @Override
            public SetModeParam createFromParcel(Parcel in) {
                return new SetModeParam(in);
            }

            @Override
            public SetModeParam[] newArray(int size) {
                return new SetModeParam[size];
            }
        };

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_SET_MODE_INFO) return -2;
                // A fresh TranslationMode parses the payload. If that returns 0 or less, mode
                // becomes null but the frame still counts as parsed, so getMode can return null
                // without any exception.
                mode = new TranslationMode(new byte[0]);
                if (mode.parseData(getPayload()) <= 0) {
                    mode = null;
                }
            }
            return ret;
        }

        public SetModeParam(TranslationMode mode) {
            super(OP_SET_MODE_INFO, mode.toData());
            this.mode = mode;
        }

        @Override
        public String toString() {
            return "SetModeParam{" +
                    "mode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // mode is written after the base fields so that the Parcel constructor can read
            // super(in) first and then mode.
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mode, flags);
        }
    }

    /**
     * Request that carries one AudioData block as its payload.
     */
    public static class PushAudioDataParam extends Param implements Parcelable {

        private AudioData audioData;

        public PushAudioDataParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public AudioData getAudioData() {
            return audioData;
        }

        public PushAudioDataParam(Parcel in) {
            super(in);
            audioData = in.readParcelable(AudioData.class.getClassLoader());
        }

        public static final Creator<PushAudioDataParam> CREATOR = new Creator<PushAudioDataParam>() {
            @Override
            public PushAudioDataParam createFromParcel(Parcel in) {
                return new PushAudioDataParam(in);
            }

            @Override
            public PushAudioDataParam[] newArray(int size) {
                return new PushAudioDataParam[size];
            }
        };

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_PUSH_AUDIO_DATA) return -2;
                // If the payload does not parse as AudioData, the error is only logged: audioData
                // stays null and ret is still returned, so the byte constructor does not throw.
                try {
                    audioData = new AudioData(getPayload());
                } catch (ParseDataException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        public PushAudioDataParam(AudioData data) {
            super(OP_PUSH_AUDIO_DATA, data.toData());
            audioData = data;
        }

        @Override
        public String toString() {
            return "PushAudioDataParam{" +
                    "audioData=" + audioData +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(audioData, flags);
        }
    }

    /**
     * Request that asks for cache buffer info for one audio source byte.
     */
    public static class CheckCacheInfoParam extends Param {

        private int source;

        public CheckCacheInfoParam(byte[] data) throws ParseDataException {
            super(data);
        }

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_CHECK_CACHE_INFO) return -2;
                byte[] payload = getPayload();
                // Unlike the other subclasses, a missing payload is an error here: -1 makes the
                // byte constructor throw. This also happens when the length byte promised more
                // bytes than were present, because payload then stays empty.
                if (payload.length < 1) return -1;
                // Only the first payload byte is used; any further bytes are ignored.
                source = CHexConver.byteToInt(payload[0]);
            }
            return ret;
        }

        public CheckCacheInfoParam(int source) {
            super(OP_CHECK_CACHE_INFO, new byte[]{CHexConver.intToByte(source)});
            this.source = source;
        }

        public CheckCacheInfoParam(Parcel in) {
            // source is read after the base fields, matching writeToParcel.
            super(in);
            source = in.readInt();
        }

        public static final Creator<CheckCacheInfoParam> CREATOR = new Creator<CheckCacheInfoParam>() {
            @Override
            public CheckCacheInfoParam createFromParcel(Parcel in) {
                return new CheckCacheInfoParam(in);
            }

            @Override
            public CheckCacheInfoParam[] newArray(int size) {
                return new CheckCacheInfoParam[size];
            }
        };

        @Override
        public String toString() {
            return "CheckCacheInfoParam{" +
                    "source=" + source +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(source);
        }
    }

    /**
     * Carries a TranslationMode under op 0x02 and is parsed the same way as SetModeParam.
     */
    public static class NotifyModeParam extends Param implements Parcelable {

        private TranslationMode mode;

        public NotifyModeParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public TranslationMode getMode() {
            return mode;
        }

        public NotifyModeParam(Parcel in) {
            super(in);
            mode = in.readParcelable(TranslationMode.class.getClassLoader());
        }

        public static final Creator<NotifyModeParam> CREATOR = new Creator<NotifyModeParam>() {
            @Override
            public NotifyModeParam createFromParcel(Parcel in) {
                return new NotifyModeParam(in);
            }

            @Override
            public NotifyModeParam[] newArray(int size) {
                return new NotifyModeParam[size];
            }
        };

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                // A frame tagged with op 0x01 is rejected here even though its layout is
                // identical, because the op alone tells the two apart.
                if (getOp() != OP_NOTIFY_MODE_INFO) return -2;
                mode = new TranslationMode(new byte[0]);
                if (mode.parseData(getPayload()) <= 0) {
                    mode = null;
                }
            }
            return ret;
        }

        public NotifyModeParam(TranslationMode mode) {
            super(OP_NOTIFY_MODE_INFO, mode.toData());
            this.mode = mode;
        }

        @Override
        public String toString() {
            return "NotifyModeParam{" +
                    "mode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mode, flags);
        }
    }

    /**
     * Carries CacheBufInfo under op 0x05; it has no Parcel constructor of its own.
     */
    public static class NotifyCacheInfoParam extends Param {

        private CacheBufInfo cacheBufInfo;

        public NotifyCacheInfoParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public CacheBufInfo getCacheBufInfo() {
            return cacheBufInfo;
        }

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_NOTIFY_CACHE_INFO) return -2;
                try {
                    // A parse failure is only logged and leaves cacheBufInfo null, while the frame
                    // result is still returned.
                    cacheBufInfo = new CacheBufInfo(getPayload());
                } catch (ParseDataException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        public NotifyCacheInfoParam(CacheBufInfo cacheBufInfo) {
            // A null info is allowed and gives an empty payload, i.e. the frame 05 00.
            super(OP_NOTIFY_CACHE_INFO, cacheBufInfo == null ? new byte[0] : cacheBufInfo.toData());
            this.cacheBufInfo = cacheBufInfo;
        }

        @Override
        public String toString() {
            return "NotifyCacheInfoParam{" +
                    "cacheBufInfo=" + cacheBufInfo +
                    '}';
        }
    }

    /**
     * Reply counterpart of Param, with the same op, length and bytes frame; the byte constructor
     * stores its input through setRawData rather than setParamData.
     */
    public static class Response extends CommonResponse implements IDataOp, Parcelable {
        private int op;
        private byte[] responseData = new byte[0];

        public Response(int op, byte[] responseData) {
            this.op = op;
            this.responseData = responseData;
        }

        public int getOp() {
            return op;
        }

        public byte[] getResponseData() {
            return responseData;
        }

        public Response(Parcel in) {
            op = in.readInt();
            responseData = Objects.requireNonNull(in.createByteArray());
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        @Override
        public byte[] toData() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write(op);
                int len = responseData.length;
                baos.write(len);
                if (len > 0) {
                    baos.write(responseData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        /**
         * Same rule as Param: parseData runs before subclass field initializers, and only a
         * negative result throws.
         */
        public Response(byte[] data) throws ParseDataException {
            int ret = parseData(data);
            if (ret < 0) {
                throw new ParseDataException(ret);
            }
            setRawData(data);
        }

        @Override
        public int parseData(byte[] data) {
            if (null == data || data.length == 0) return 0;
            if (data.length < 2) return -1;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            op = CHexConver.byteToInt(buffer.get());
            int len = CHexConver.byteToInt(buffer.get());
            // As in Param.parseData, a truncated body leaves responseData empty and the method
            // returns 2.
            if (len > 0 && buffer.remaining() >= len) {
                responseData = new byte[len];
                buffer.get(responseData);
            }
            return buffer.position();
        }

        @Override
        public String toString() {
            return "Response{" +
                    "op=" + op +
                    ", responseData=" + responseData.length +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(op);
            dest.writeByteArray(responseData);
        }
    }

    /**
     * Reply to a mode read, holding the parsed TranslationMode.
     */
    public static class ReadModeResponse extends Response implements Parcelable {

        private TranslationMode mode;

        public ReadModeResponse(byte[] data) throws ParseDataException {
            super(data);
        }

        public TranslationMode getMode() {
            return mode;
        }

        public ReadModeResponse(Parcel in) {
            super(in);
            mode = in.readParcelable(TranslationMode.class.getClassLoader());
        }

        public static final Creator<ReadModeResponse> CREATOR = new Creator<ReadModeResponse>() {
            @Override
            public ReadModeResponse createFromParcel(Parcel in) {
                return new ReadModeResponse(in);
            }

            @Override
            public ReadModeResponse[] newArray(int size) {
                return new ReadModeResponse[size];
            }
        };

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_READ_MODE_INFO) return -2;
                mode = new TranslationMode(new byte[0]);
                // A TranslationMode parse result of 0 or less leaves mode null without failing the
                // frame.
                if (mode.parseData(getResponseData()) <= 0) {
                    mode = null;
                }
            }
            return ret;
        }

        public ReadModeResponse(TranslationMode mode) {
            // A null mode is allowed and produces the body 00 00.
            super(OP_READ_MODE_INFO, mode == null ? new byte[0] : mode.toData());
            this.mode = mode;
        }

        @Override
        public String toString() {
            return "ReadModeResponse{" +
                    "mode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mode, flags);
        }
    }

    /**
     * Reply to a set-mode request, holding a one-byte result.
     */
    public static class SetModeResponse extends Response implements Parcelable {

        private int result;

        public SetModeResponse(byte[] data) throws ParseDataException {
            super(data);
        }

        public int getResult() {
            return result;
        }

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_SET_MODE_INFO) return -2;
                byte[] responseData = getResponseData();
                // An empty body leaves result at 0, which looks the same as an explicit result
                // byte of 0.
                if (responseData.length > 0) {
                    result = CHexConver.byteToInt(responseData[0]);
                }
            }
            return ret;
        }

        public SetModeResponse(int result) {
            // The result is packed into one byte, so result 1 produces the frame 01 01 01.
            super(OP_SET_MODE_INFO, new byte[]{CHexConver.intToByte(result)});
            this.result = result;
        }

        public SetModeResponse(Parcel in) {
            super(in);
            result = in.readInt();
        }

        public static final Creator<SetModeResponse> CREATOR = new Creator<SetModeResponse>() {
            @Override
            public SetModeResponse createFromParcel(Parcel in) {
                return new SetModeResponse(in);
            }

            @Override
            public SetModeResponse[] newArray(int size) {
                return new SetModeResponse[size];
            }
        };

        @Override
        public String toString() {
            return "SetModeResponse{" +
                    "result=" + result +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(result);
        }
    }

    /**
     * Reply carrying CacheBufInfo under op 0x04.
     */
    public static class CheckCacheInfoResponse extends Response {

        private CacheBufInfo cacheBufInfo;

        public CheckCacheInfoResponse(byte[] data) throws ParseDataException {
            super(data);
        }

        public CacheBufInfo getCacheBufInfo() {
            return cacheBufInfo;
        }

        @Override
        public int parseData(byte[] data) {
            int ret = super.parseData(data);
            if (ret > 0) {
                if (getOp() != OP_CHECK_CACHE_INFO) return -2;
                try {
                    // Goes through the chainable setter. On a parse failure the error is only
                    // logged and cacheBufInfo stays null.
                    setCacheBufInfo(new CacheBufInfo(getResponseData()));
                } catch (ParseDataException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        public CheckCacheInfoResponse setCacheBufInfo(CacheBufInfo cacheBufInfo) {
            this.cacheBufInfo = cacheBufInfo;
            return this;
        }

        public CheckCacheInfoResponse(CacheBufInfo cacheBufInfo) {
            super(OP_CHECK_CACHE_INFO, cacheBufInfo == null ? new byte[0] : cacheBufInfo.toData());
            this.cacheBufInfo = cacheBufInfo;
        }

        public CheckCacheInfoResponse(Parcel in) {
            // Only the base op and bytes are read here. cacheBufInfo is not restored, so
            // getCacheBufInfo returns null after unparcelling, although the bytes remain available
            // through getResponseData.
            super(in);
        }

        public static final Creator<CheckCacheInfoResponse> CREATOR = new Creator<CheckCacheInfoResponse>() {
            @Override
            public CheckCacheInfoResponse createFromParcel(Parcel in) {
                return new CheckCacheInfoResponse(in);
            }

            @Override
            public CheckCacheInfoResponse[] newArray(int size) {
                return new CheckCacheInfoResponse[size];
            }
        };

        @Override
        public String toString() {
            return "CheckCacheInfoResponse{" +
                    "cacheBufInfo=" + cacheBufInfo +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes nothing beyond the base fields, matching the Parcel constructor, which reads
            // nothing extra.
            super.writeToParcel(dest, flags);
        }
    }
}
