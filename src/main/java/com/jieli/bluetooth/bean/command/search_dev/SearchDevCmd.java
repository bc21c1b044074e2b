/*
 * Creates the device-search command, code 25, carrying a SearchDevParam.
 */
package com.jieli.bluetooth.bean.command.search_dev;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.response.SearchDevResponse;

/**
 * 查找设备命令
 */
public class SearchDevCmd extends CommandBase<SearchDevParam, SearchDevResponse> {

    public SearchDevCmd(SearchDevParam param) {
        // Without an explicit op the command uses op 2.
        this(2, param);
    }
    
    public SearchDevCmd(int op, SearchDevParam param) {
        super(25, SearchDevCmd.class.getSimpleName(), op);
        setParam(param);
    }
}
