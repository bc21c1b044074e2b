/*
 * Encodes a password change as two length-prefixed strings, old then new, after op
 * OP_MODIFY_LOGIN_PASSWORD, and parses the same layout back into both fields. The constructor
 * needs non-null strings, because getBytes is called on each without a check.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ModifyLoginPwdParam extends AuracastAssistantCmd.Param {
    private String oldPassword, newPassword;

    public ModifyLoginPwdParam() {
        this("", "");
    }

    public ModifyLoginPwdParam(String oldPassword, String newPassword) {
        super(AuracastAssistantCmd.OP_MODIFY_LOGIN_PASSWORD, convertParamData(oldPassword, newPassword));
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * For old password ab and new password xyz, the body is 02 61 62 03 78 79 7A. Each length is a
     * single byte, so a string longer than 255 bytes in the default charset loses the high bits of
     * its length.
     */
    private static byte[] convertParamData(String oldPassword, String newPassword) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] oldPwdData = oldPassword.getBytes();
            outputStream.write(oldPwdData.length);
            outputStream.write(oldPwdData);
            byte[] newPwdData = newPassword.getBytes();
            outputStream.write(newPwdData.length);
            outputStream.write(newPwdData);
        } catch (IOException e) {/**/}
        return outputStream.toByteArray();
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            byte[] paramData = getParameter();
            if (null == paramData || paramData.length < 1) return 0;
            ByteBuffer buffer = ByteBuffer.wrap(paramData).order(ByteOrder.LITTLE_ENDIAN);
            try {
                int length = CHexConver.byteToInt(buffer.get());
                // The old password's length must fit in the remaining bytes; otherwise 0 is
                // returned before either field changes.
                if (length > buffer.remaining()) return 0;
                byte[] oldPwdData = new byte[length];
                buffer.get(oldPwdData);
                oldPassword = new String(oldPwdData);
                // A body that ends right after the old password is rejected, and oldPassword is
                // reset to empty so a value from an incomplete frame is not kept.
                if (buffer.remaining() < 1) {
                    oldPassword = "";
                    return 0;
                }
                length = CHexConver.byteToInt(buffer.get());
                // If the new password's length overruns the body, 0 is returned, but oldPassword
                // has already been replaced with the decoded value.
                if (length > buffer.remaining()) return 0;
                byte[] newPwdData = new byte[length];
                buffer.get(newPwdData);
                newPassword = new String(newPwdData);
            } catch (Exception e) {
                return offset;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "ModifyLoginPwdParam{" +
                "oldPassword='" + oldPassword + '\'' +
                ", newPassword='" + newPassword + '\'' +
                '}';
    }
}
