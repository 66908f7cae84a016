/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolExitDialogListener): exit dialog result listener.
 */
package com.gzpublic.app.sdk.framework;

public interface PoolExitDialogListener {
    void onDialogResult(int dialogID, String result);
}
