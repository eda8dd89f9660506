/*
 * Supplies an empty static hook, mibSettingsRestored, which Mib calls after each successful
 * restore or update.
 */
package com.valvoria.nmusic.mib;

public class AbstractMi9Mib {
	public static void mibSettingsRestored() {}
}
