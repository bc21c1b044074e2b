/*
 * Response to the set action on broadcast settings, carrying a list of per-type results. The
 * constructor joins each SetResult's bytes into the payload, and parseData splits the payload back
 * into two-byte SetResult entries after the action-response parse.
 */
package com.jieli.bluetooth.bean.command.auracast.response;

import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置Auracast广播设置的响应
 */
public class SetAuracastBroadcastSettingsResponse extends AuracastBroadcastSettingsResponse {
    private List<SetResult> results;

    public SetAuracastBroadcastSettingsResponse() {
        this(new ArrayList<>());
    }

    public SetAuracastBroadcastSettingsResponse(List<SetResult> results) {
        super(AuracastAssistantCmd.ACTION_SET, convertResponse(results));
        this.results = results;
    }

    /**
     * Null or empty lists give an empty payload. Two results become four bytes, in list order.
     */
    private static byte[] convertResponse(List<SetResult> results) {
        if (results == null || results.isEmpty()) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (SetResult item : results) {
                out.write(item.toData());
            }
        } catch (IOException ignored) {}
        return out.toByteArray();
    }

    public List<SetResult> getResults() {
        return results == null ? new ArrayList<>() : results;
    }

    @Override
    public int parseData(byte[] data) {
        // The list is created before the parent parse, so the clear below never meets null.
        if (results == null) { // 初始化结果列表
            results = new ArrayList<>();
        }
        int dataOffset = super.parseData(data);
        if (dataOffset <= 0) return dataOffset;
        if (getAction() != AuracastAssistantCmd.ACTION_SET) return 0;
        // Old results are discarded only after the frame and action checks pass.
        results.clear();
        byte[] array = getPayload();
        // A payload of zero or one byte is accepted with an empty list.
        if (array.length <= 1) return dataOffset;
        int offset = 0;
        // Each pass parses from the current offset. For example, payload 01 00 02 01 yields (1,0)
        // then (2,1). A single trailing byte makes parseData return 0, which ends the loop.
        while (offset < array.length) {
            SetResult item = new SetResult();
            int off = item.parseData(Arrays.copyOfRange(array, offset, array.length));
            if (off <= 0) {
                break;
            }
            results.add(item);
            offset += off;
        }

        return dataOffset;
    }

    @Override
    public String toString() {
        return "SetAuracastBroadcastSettingsResponse{" +
                "results=" + results +
                '}';
    }
}
