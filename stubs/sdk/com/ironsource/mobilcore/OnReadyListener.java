// Stand-in for the ironSource MobileCore ad SDK (com.ironsource.mobilcore): told when an ad unit
// is ready to be shown.
package com.ironsource.mobilcore;

public interface OnReadyListener {
	public void onReady(MobileCore.AD_UNITS adUnit);
}
