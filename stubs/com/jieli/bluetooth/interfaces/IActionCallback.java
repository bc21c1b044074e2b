// Stand-in for the JieLi SDK's IActionCallback (the outcome of an action), written from its callers.
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;

public interface IActionCallback<T> {

    void onSuccess(T result);

    void onError(BaseError error);
}
