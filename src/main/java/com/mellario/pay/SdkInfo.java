package com.mellario.pay;

/**
 * Facts about this pay plug-in that its reports carry.
 */
final class SdkInfo {
	static String getPluginVersion() {
		return "1.0";
	}
}
