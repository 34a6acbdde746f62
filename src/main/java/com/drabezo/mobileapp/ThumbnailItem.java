package com.drabezo.mobileapp;

public class ThumbnailItem {
	public long origImgId;
	public String sdCardPath, bucketName;
	public double lat, lng;
	public long dateTaken;

	public long getOrigImgId() {
		return origImgId;
	}

	public String getSdCardPath() {
		return sdCardPath;
	}
	
	public String getSdCardPathWithProtocol() {
		return "file://" + sdCardPath;
	}
	
	public double getLat() {
		return lat;
	}
	
	public double getLng() {
		return lng;
	}
}
