// Stand-in for the Appnext ad SDK (com.appnext.appnextsdk): told when an ad popup is closed.
package com.appnext.appnextsdk;

public interface PopupClosedInterface {
	public void popupClosed();
}
