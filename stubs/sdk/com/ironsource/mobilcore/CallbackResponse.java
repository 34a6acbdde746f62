// Stand-in for the ironSource MobileCore ad SDK (com.ironsource.mobilcore): told how showing an
// offerwall ended.
package com.ironsource.mobilcore;

public interface CallbackResponse {

	public enum TYPE {
		/** The offerwall was shown and the user closed it. */
		CLOSED,
		/** The offerwall was not ready, so nothing was shown. */
		NOT_READY
	}

	public void onConfirmation(TYPE type);
}
