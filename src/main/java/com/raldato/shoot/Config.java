package com.raldato.shoot;

/**
 * Switches of this build: which store version it is and which pay offers and plug-ins the screens
 * show. Not final, so a build or a test can change them.
 */
public final class Config {
	public enum ShootVersion {
		VER_UUCUN
	}

	public static ShootVersion version = ShootVersion.VER_UUCUN;

	public static boolean payEnabled = true;
	public static boolean continueEnabled = true;
	public static boolean exitPayEnabled = true;
	public static boolean bonusRepurchaseEnabled = true;
	public static boolean promptPayOnWin = true;
	public static boolean signUpEnabled = true;
	public static boolean pushEnabled = true;

	/** Set when the player cancels the exit dialog. */
	public static boolean exitCancelled = false;
}
