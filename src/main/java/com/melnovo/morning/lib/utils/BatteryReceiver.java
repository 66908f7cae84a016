/*
 * Turns battery-changed broadcasts into a HandleBatteryChanged message for the game. The message
 * carries the charge as a percentage and whether the battery is charging or full; broadcasts with
 * any other action are ignored.
 */
package com.melnovo.morning.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * 电量监听，电量变化时通知游戏: HandleBatteryChanged level=百分比&isCharging=true/false
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// 充满电仍插着电源也算充电中
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;

		Bundle bundle = new Bundle();
		// Scales the raw level to 0-100: level 45 on scale 50 gives 90. A missing scale defaults
		// to 100, so the level passes through unchanged, and a missing level stays -1.
		bundle.putInt("level", scale > 0 ? level * 100 / scale : level);
		bundle.putBoolean("isCharging", isCharging);
		GameUtil.sendMessageToUnity3D("HandleBatteryChanged", bundle);
	}
}
