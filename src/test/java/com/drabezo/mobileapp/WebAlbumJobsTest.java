/*
 * Opens a gallery for a fixed album code, taps its web-album button and builds the started
 * WebAlbumActivity from that intent. It then reads the address its WebView last loaded through
 * Robolectric's shadow. The check is made twice: with drabezo.server set, the local test server's
 * address is expected, and with the property cleared, an https address is expected.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drabezo.mobileapp.activities.GalleryActivity;
import com.drabezo.mobileapp.activities.WebAlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The album's web page, opened from the gallery.
 */
public class WebAlbumJobsTest extends AppTestBase {

	@Test
	public void galleryWebAlbumButtonLoadsTheAlbumsAddress() throws Exception {
		Intent open = new Intent().putExtra("tagAlbumCode", "abc123");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		settle();
		gallery.findViewById(R.id.web_album_button).performClick();
		Intent web = SmartImportJobsTest.nextStarted(gallery, WebAlbumActivity.class);
		assertNotNull(web);

		WebAlbumActivity page = Robolectric.buildActivity(WebAlbumActivity.class, web).setup().get();
		// The WebView is taken as the first child of the content frame, so the activity's content
		// view must be the WebView itself.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:" + server.port() + "/abc123", shadowOf(view).getLastLoadedUrl());

		// without a given server, the app's own address is spoken to over https
		String given = System.clearProperty("drabezo.server");
		page = Robolectric.buildActivity(WebAlbumActivity.class, web).setup().get();
		System.setProperty("drabezo.server", given);
		view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Any host is accepted, but the path must be exactly the album code. The actual URL is the
		// failure message.
		assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().matches("https://[^/]+/abc123"));
	}
}
