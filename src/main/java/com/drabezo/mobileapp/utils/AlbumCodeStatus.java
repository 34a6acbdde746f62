/*
 * Names the four outcomes the app tracks for an album code.
 */
package com.drabezo.mobileapp.utils;

/**
 * Enum of possible values of the status of the application in relation to the album code provided 
 *
 */
public enum AlbumCodeStatus {
	Valid,
	Invalid,
	Exists,
	Unknown
}
