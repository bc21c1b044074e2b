package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

/**
 * 开始传输文件回复
 */
@Deprecated
public class StartFileTranferResponse extends CommonResponse {
}
