// Stand-in for the JieLi SDK's CreateFileParam (a big file to send to the device); the callers read none of it, and the task that uses it is a stand-in.
package com.jieli.bluetooth.bean.file.op;

public class CreateFileParam {
}
