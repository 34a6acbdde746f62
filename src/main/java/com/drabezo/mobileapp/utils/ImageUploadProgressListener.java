/*
 * Receives byte progress from a multipart upload and passes it to an upload notification. The
 * listener registers itself with that notification on construction, and after each update the
 * notification can read size and progress from its public fields.
 */
package com.drabezo.mobileapp.utils;

import com.drabezo.mobileapp.ImageUploadNotification;

import java.util.Random;

/*
 * progress listener for image uploads using the CustomMultipartEntity
 */
public class ImageUploadProgressListener implements CustomMultipartEntity.ProgressListener {

	int id = new Random().nextInt();
	public long size = 0;
	public long progress = 0;
	private ImageUploadNotification notification;
	
	public ImageUploadProgressListener(ImageUploadNotification notification) {
		this.notification = notification;
		this.notification.addProgressListener(this);
	}
	
	@Override
	public void UpdateProgress(long progress) { 
		this.progress = progress;
		notification.updateProgress();
	}
	
}
