// Stand-in for the JieLi SDK's SearchDevParam (a find-device request), written from its callers.
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.utils.CHexConver;

/**
 * [type][op][timeout 2 bytes][way][player], as SearchDevCmdHandler reads it.
 */
public class SearchDevParam extends BaseParameter {
    private int type;
    private int op;
    private int timeoutSec;
    private int way;
    private int player;

    public int getType() {
        return type;
    }

    public SearchDevParam setType(int type) {
        this.type = type;
        return this;
    }

    public int getOp() {
        return op;
    }

    public SearchDevParam setOp(int op) {
        this.op = op;
        return this;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public SearchDevParam setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
        return this;
    }

    public int getWay() {
        return way;
    }

    public SearchDevParam setWay(int way) {
        this.way = way;
        return this;
    }

    public int getPlayer() {
        return player;
    }

    public SearchDevParam setPlayer(int player) {
        this.player = player;
        return this;
    }

    @Override
    public byte[] getParamData() {
        byte[] timeout = CHexConver.int2byte2(timeoutSec);
        return new byte[]{(byte) type, (byte) op, timeout[0], timeout[1], (byte) way, (byte) player};
    }

    @Override
    public String toString() {
        return "SearchDevParam{type=" + type + ", op=" + op + ", timeoutSec=" + timeoutSec + ", way=" + way + ", player=" + player + '}';
    }

    /** The answer to a find request from the device: one result byte. */
    public static class SearchDevResultParam extends SearchDevParam {
        private final int result;

        public SearchDevResultParam(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }

        @Override
        public byte[] getParamData() {
            return new byte[]{(byte) result};
        }
    }
}
