/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolLogoutListener): told when the signed-in account ends.
 */
package com.gzpublic.app.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
