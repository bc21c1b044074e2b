// Stand-in for the JieLi SDK's IParamBase (a command parameter's bytes), written from its callers.
package com.jieli.bluetooth.interfaces.command;

public interface IParamBase {

    byte[] getParamData();
}
