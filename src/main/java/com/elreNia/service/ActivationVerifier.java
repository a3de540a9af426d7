package com.elreNia.service;

/**
 * STAND-IN for the licence verification, which is not the app's real check: the code that decides
 * whether an activation code is valid for a device is not part of this project, and no key may be
 * made in its place. This stand-in ALWAYS REFUSES: every stored code, for every device id, is
 * rejected, so ServiceStub.aktywowano answers false and the app runs as the non-activated
 * version.
 */
public final class ActivationVerifier {

	private ActivationVerifier() {
	}

	/**
	 * Takes the stored activation code ("KKA") and the device id it was given for, and refuses
	 * both, whatever they hold.
	 */
	public static boolean verify(String code, String deviceId) {
		return false;
	}
}
