// Stand-in for the JieLi SDK's SettingFunctionImpl (public settings over RCSP), written from its callers.
package com.jieli.bluetooth.impl.rcsp.setting;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.setting.PublicSettingsCmd;
import com.jieli.bluetooth.bean.settings.v0.SettingFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.CommonResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.interfaces.rcsp.setting.ISettingFunction;
import com.jieli.bluetooth.interfaces.rcsp.setting.OnSettingFunctionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A setting the device pushes (a PublicSettingsCmd it sends) reaches the listeners.
 */
public class SettingFunctionImpl implements ISettingFunction {
    private final RcspOpImpl rcspOp;
    private final List<OnSettingFunctionListener> listeners = new CopyOnWriteArrayList<>();

    private final OnRcspCallback rcspCallback = new OnRcspCallback() {
        @Override
        public void onRcspCommand(BluetoothDevice device, CommandBase command) {
            if (!(command instanceof PublicSettingsCmd)) return;
            PublicSettingsCmd.Param param = ((PublicSettingsCmd) command).getParam();
            SettingFunction function = param == null ? null : PublicSettingsCmd.toSettingFunction(param.getParamData());
            if (function == null) return;
            for (OnSettingFunctionListener listener : listeners) listener.onSettingFunction(device, function);
        }
    };

    public SettingFunctionImpl(RcspOpImpl rcspOp) {
        this.rcspOp = rcspOp;
        rcspOp.registerOnRcspCallback(rcspCallback);
    }

    @Override
    public void settingFunction(BluetoothDevice device, PublicSettingsCmd.Param param, OnRcspActionCallback<PublicSettingsCmd.Response> callback) {
        rcspOp.sendRcspCommand(device, new PublicSettingsCmd(param), new CustomRcspActionCallback<>("settingFunction", callback,
                new CommonResponseParser<PublicSettingsCmd.Response>() {
                    @Override
                    public PublicSettingsCmd.Response obtainResult(BluetoothDevice device, CommandBase command) {
                        return ((PublicSettingsCmd) command).getResponse();
                    }
                }));
    }

    @Override
    public void addOnSettingFunctionListener(OnSettingFunctionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnSettingFunctionListener(OnSettingFunctionListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        rcspOp.unregisterOnRcspCallback(rcspCallback);
        listeners.clear();
    }
}
