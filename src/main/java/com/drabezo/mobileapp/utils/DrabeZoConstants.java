/*
 * Holds shared constants: a token status value that is compared with the stored status, and the
 * share-button identifiers used in tracking.
 */
package com.drabezo.mobileapp.utils;

public class DrabeZoConstants {

	/**
	 * Registration status the server gives while the user's email is not confirmed yet.
	 */
	public static final int TOKEN_STATUS_BLOCKED = 1;

	/**
	 * The share buttons, told apart in tracking.
	 */
	public enum shareButton {
		HEADER_BUTTON, RED_BUTTON, FULL_VIEW_BUTTON, FACE_SHARE_BANNER
	}
}
