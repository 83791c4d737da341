/*
 * Stand-in for a phone's second-SIM call, which this host has no phone for. With no second SIM
 * there is no subscriber id.
 */
package android.telephony;

public class TelephonyManager2 {
	public static String getSubscriberId() {
		return null;
	}
}
