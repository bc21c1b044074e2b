/*
 * Result of one operation: success, or failure with an integer code.
 */
package com.jieli.filebrowse.interfaces;

public interface OperatCallback {
    void onSuccess();
    void onError(int code);
}
