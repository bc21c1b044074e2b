// Stand-in for the JieLi SDK's ReadFileParam (a big file to read from the device); the callers read none of it, and the task that uses it is a stand-in.
package com.jieli.bluetooth.bean.file.op;

public class ReadFileParam {
}
