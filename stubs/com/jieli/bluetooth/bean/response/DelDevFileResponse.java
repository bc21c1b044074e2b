// Stand-in for the JieLi SDK's DelDevFileResponse (the reply to a device file delete), written from its callers.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class DelDevFileResponse extends CommonResponse {
}
