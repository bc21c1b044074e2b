// Stand-in for the JieLi SDK's ExternalFlashIOCtrlCmd (opcode 26: external flash operations), written from its callers.
package com.jieli.bluetooth.bean.command.external_flash;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.flash.DeleteFlashFileParam;
import com.jieli.bluetooth.bean.parameter.flash.ExternalFlashIOCtrlParam;
import com.jieli.bluetooth.bean.parameter.flash.GetFlashFileInfoParam;
import com.jieli.bluetooth.bean.parameter.flash.action.EnableCustomDialBgParam;
import com.jieli.bluetooth.bean.parameter.flash.action.GetDialBgParam;
import com.jieli.bluetooth.bean.parameter.flash.action.GetUsingDialParam;
import com.jieli.bluetooth.bean.response.flash.ExternalFlashIOCtrlResponse;

public class ExternalFlashIOCtrlCmd extends CommandBase<ExternalFlashIOCtrlParam, ExternalFlashIOCtrlResponse> {

    public ExternalFlashIOCtrlCmd(ExternalFlashIOCtrlParam param) {
        this(2, param);
    }

    public ExternalFlashIOCtrlCmd(int type, ExternalFlashIOCtrlParam param) {
        super(26, ExternalFlashIOCtrlCmd.class.getSimpleName(), type);
        setParam(param);
    }

    public static ExternalFlashIOCtrlCmd buildGetUsingDialInfoCmd() {
        return new ExternalFlashIOCtrlCmd(new GetUsingDialParam());
    }

    public static ExternalFlashIOCtrlCmd buildGetDialBgInfoCmd(String filePath) {
        return new ExternalFlashIOCtrlCmd(new GetDialBgParam(filePath));
    }

    public static ExternalFlashIOCtrlCmd buildEnableCustomDialBgCmd(String filePath) {
        return new ExternalFlashIOCtrlCmd(new EnableCustomDialBgParam(filePath));
    }

    public static ExternalFlashIOCtrlCmd buildGetFileInfoCmd(String filePath) {
        return new ExternalFlashIOCtrlCmd(new GetFlashFileInfoParam(filePath));
    }

    public static ExternalFlashIOCtrlCmd buildDeleteFileStartCmd(String filePath) {
        return new ExternalFlashIOCtrlCmd(new DeleteFlashFileParam(filePath));
    }

    public static ExternalFlashIOCtrlCmd buildDeleteFileStopCmd() {
        return new ExternalFlashIOCtrlCmd(new DeleteFlashFileParam());
    }

    /** The op numbers as ExternalFlashCmdHandler tells them apart. */
    public static String printFlashOpString(int op) {
        switch (op) {
            case 0:
                return "WRITE_DATA";
            case 1:
                return "READ_DATA";
            case 2:
                return "CREATE_FILE";
            case 3:
                return "DIAL_ACTION";
            case 4:
                return "ERASE_DATA";
            case 5:
                return "DELETE_FILE";
            case 6:
                return "WRITE_PROTECTION";
            case 7:
                return "UPDATE_DIAL_FLAG";
            case 8:
                return "QUERY_WRITE_RESULT";
            case 9:
                return "UPDATE_RESOURCE_FLAG";
            case 10:
                return "RESTORE_SYSTEM";
            case 11:
                return "GET_FILE_INFO";
            case 12:
                return "GET_FREE_SPACE";
            default:
                return "UNKNOWN(" + op + ")";
        }
    }
}
