/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolExpansionListener): expansion interface result listener.
 */
package com.gzpublic.app.sdk.framework;

public interface PoolExpansionListener {
    void onSuccess(String extParams);
}
