/*
 * Categories passed as the first argument of Tracker.error.
 */
package com.drabezo.mobileapp.analytics;

public enum ErrorCode {

	UPLOAD_FAILED, NULL_CONTENT_RESOLVER, NULL_CURSOR, NON_LOCAL_IMPORT, BAD_INPUT

}
