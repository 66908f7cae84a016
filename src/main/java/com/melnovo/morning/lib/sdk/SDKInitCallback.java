/*
 * Reports SDK initialisation success with a hasBBS flag, or failure with a message.
 */
package com.melnovo.morning.lib.sdk;

public interface SDKInitCallback {

	void onInitSuccess(boolean hasBBS);

    void onInitFailed(String error);
}
