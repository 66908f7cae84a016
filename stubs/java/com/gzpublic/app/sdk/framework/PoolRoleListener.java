/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolRoleListener): role data result listener.
 */
package com.gzpublic.app.sdk.framework;

public interface PoolRoleListener {
    void onRoleDataSuccess(String msg);
}
