/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolExitListener): exit listener.
 */
package com.gzpublic.app.sdk.framework;

public interface PoolExitListener {
    void onExitGame();
}
