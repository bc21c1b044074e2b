/*
 * Encodes the login request as op OP_DEVICE_LOGIN followed by a length byte and the password
 * bytes, and decodes that layout back into the password string.
 */
package com.jieli.bluetooth.bean.command.auracast.param;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LoginParam extends AuracastAssistantCmd.Param {

    private String password;

    public LoginParam() {
        this("");
    }

    public LoginParam(String password) {
        super(AuracastAssistantCmd.OP_DEVICE_LOGIN, convertParamData(password));
        this.password = password;
    }

    /**
     * Uses String.getBytes with the platform default charset, so the length counts bytes, not
     * characters. A null password gives the single byte 00, and more than 255 bytes keeps only the
     * low byte of the length.
     */
    private static byte[] convertParamData(String password) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            int len = password == null ? 0 : password.getBytes().length;
            outputStream.write(len);
            if (len > 0) {
                outputStream.write(password.getBytes());
            }
        } catch (IOException e) {/**/}
        return outputStream.toByteArray();
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int parseData(byte[] data) {
        int offset = super.parseData(data);
        if (offset > 0) {
            byte[] paramData = getParameter();
            // The declared length must fit within the body; otherwise 0 is returned and password
            // keeps its previous value. For example, body 03 61 62 63 yields a three-character
            // password.
            if (null == paramData || paramData.length < 1) return 0;
            try {
                int len = CHexConver.byteToInt(paramData[0]);
                if (1 + len > paramData.length) return 0;
                password = new String(paramData, 1, len);
            } catch (Exception e) {
                return offset;
            }
        }
        return offset;
    }

    @Override
    public String toString() {
        return "LoginParam{" +
                "password='" + password + '\'' +
                '}';
    }
}
