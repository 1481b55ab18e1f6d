// Stand-in for SystemConfigSp of the TeamTalk IM library (com.mogujie.tt): IM settings kept in SharedPreferences.
package com.mogujie.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores string settings under the enum's name in the private "system_config" preferences; init
 * must run before getStrConfig or setStrConfig.
 */
public class SystemConfigSp {

	public enum SysCfgDimension {
		LOGINSERVER
	}

	private static final SystemConfigSp instance = new SystemConfigSp();
	private SharedPreferences sharedPreferences;

	public static SystemConfigSp instance() {
		return instance;
	}

	public void init(Context context) {
		sharedPreferences = context.getSharedPreferences("system_config", Context.MODE_PRIVATE);
	}

	public String getStrConfig(SysCfgDimension dimension) {
		return sharedPreferences.getString(dimension.name(), "");
	}

	public void setStrConfig(SysCfgDimension dimension, String value) {
		sharedPreferences.edit().putString(dimension.name(), value).apply();
	}
}
