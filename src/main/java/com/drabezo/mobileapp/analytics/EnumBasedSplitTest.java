/*
 * Runs a split test over the constants of an EnumSet in declaration order, with the enum's class
 * name as id; an empty set makes the constructor throw NoSuchElementException.
 */
package com.drabezo.mobileapp.analytics;

import java.util.EnumSet;

public class EnumBasedSplitTest extends CollectionBasedSplitTest{

	public EnumBasedSplitTest(EnumSet<?> e) {
		super(e.iterator().next().getClass().getName(), e);
	}
	
	public enum CameraIconResults {
		DRABEZO, 
		REALISTIC
	}
	
	public enum EmptyGalleryTestResults { 
		BIG_ARROW, 
		TWO_SMALL_ARROWS
	}

}
