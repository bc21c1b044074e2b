// Stand-in for the JieLi SDK's StartSpeechResponse (the reply to a speech start), written from its callers.
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class StartSpeechResponse extends CommonResponse {
}
