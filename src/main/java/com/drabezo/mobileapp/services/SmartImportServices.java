/*
 * Keeps a selection map, keyed by original image id, in step with a page of thumbnails. The three
 * methods select the whole page, unselect it, or check whether the page is fully selected.
 */
package com.drabezo.mobileapp.services;

import com.drabezo.mobileapp.ThumbnailItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartImportServices {

	public static void selectAllThumbPhotos(ArrayList<ThumbnailItem> currentPageThumbPhotos,
			HashMap<Long, ThumbnailItem> selectedItemMap) {

		for (ThumbnailItem t : currentPageThumbPhotos) {
			// check if the t have media(not Dummy ThumbnailItem)
			if (t.getSdCardPath() != null) { // not empty
				// A null path marks a placeholder item, which is never selected. An existing entry
				// with the same id is replaced.
				selectedItemMap.put(t.getOrigImgId(), t);
			}
		}

	}

	public static void unSelectAllThumbPhotos(ArrayList<ThumbnailItem> currentPageThumbPhotos,
			HashMap<Long, ThumbnailItem> selectedItemMap) {
		for (ThumbnailItem t : currentPageThumbPhotos) {
			selectedItemMap.remove(t.getOrigImgId());
		}
	}

	/**
	 * Items with id -1 are ignored, so an empty page, or one holding only such items, counts as
	 * fully selected.
	 */
	public static boolean isAllThumbsSelected(
			ArrayList<ThumbnailItem> thumbPhotosToCheck, HashMap<Long, ThumbnailItem> selectedItemMap) {
		
		
		for(ThumbnailItem thumbnailItem: thumbPhotosToCheck){
			long origImgId = thumbnailItem.getOrigImgId();
			if(origImgId != -1  && !selectedItemMap.containsKey(origImgId)){
				return false;
			}
		}

		return true;
		
	}
}
