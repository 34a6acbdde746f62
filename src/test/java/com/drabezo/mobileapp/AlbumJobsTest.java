package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AddAlbumActivity;
import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.AlbumSettingsActivity;
import com.drabezo.mobileapp.activities.JoinAlbumActivity;
import com.drabezo.mobileapp.activities.NewAlbumActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.model.Album;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.mobileapp.utils.SharedPrefs;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The album jobs: create, join, album settings, sync and the short link, each from the app's start
 * against the server stand-in.
 */
public class AlbumJobsTest extends AppTestBase {

	@Test
	public void createChecksTheCodeAndTheAlbumReachesTheServer() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();
		Jobs.serverAlbum(userId, "family", "Family");
		Jobs.serverAlbum("someone_else", "gig77", "Gig");
		// The restart syncs the user's own "family" album into the local database before the
		// create screen checks codes. "gig77" belongs to another user, so it exists only on the
		// server.
		Jobs.restart(app);
		waitFor(() -> AlbumService.getAlbumByCodeFromLocalDB(app.get(), "family") != null);

		AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
		add.findViewById(R.id.new_button).performClick();
		Intent next = shadowOf(add).getNextStartedActivity();
		NewAlbumActivity create = Robolectric.buildActivity(NewAlbumActivity.class, next).setup().get();
		EditText code = (EditText) create.findViewById(R.id.album_code);
		Button submit = (Button) create.findViewById(R.id.submit_button);

		// Two letters is too short: the button disables and shows the invalid-code text.
		code.setText("ab");
		assertFalse(submit.isEnabled());
		assertEquals(create.getString(R.string.invalid_album_code), submit.getText().toString());
		// "family" is in the local database, so the exists message appears with no wait.
		code.setText("family");
		assertEquals(create.getString(R.string.album_exists), submit.getText().toString());
		// "gig77" is known only to the server, so the answer comes from a network check and the
		// test must wait for the button to disable.
		code.setText("gig77");
		waitFor(() -> !submit.isEnabled());
		assertEquals(create.getString(R.string.album_exists), submit.getText().toString());
		// A free code enables the button once the server check answers. settle() then lets any
		// late check finish, so a stale reply cannot flip the button before the asserts run.
		code.setText("beach_day");
		waitFor(() -> submit.isEnabled());
		settle();
		assertTrue(submit.isEnabled());
		assertEquals(create.getString(R.string.add_photos), submit.getText().toString());
		// The link preview ends with the typed code as its last path segment.
		assertTrue(((TextView) create.findViewById(R.id.album_link)).getText().toString().contains("/beach_day"));

		((EditText) create.findViewById(R.id.album_title)).setText("Beach day");
		// This click toggles the album to public, which is why the server must end up holding
		// Album.PUBLIC.
		create.findViewById(R.id.is_public).performClick();
		submit.performClick();
		// The stream screen is built from the intent submit started, with action "new_album" and
		// the new code. The album and its title reach the server from that screen, so the check
		// polls.
		Jobs.openAlbum(shadowOf(create).getNextStartedActivity(), "new_album", "beach_day");
		waitFor(() -> {
			DrabeZoServer.Album a = server.albums().get("beach_day");
			return a != null && "Beach day".equals(a.name) && a.privacy == Album.PUBLIC;
		});
		assertTrue(server.members("beach_day").contains(userId));
	}

	@Test
	public void joinListsSuggestionsAndJoinsATypedOrTappedCode() throws Exception {
		// The device is placed at 32.08, 34.78, near picnic1's 32.081, 34.779. Party99 has no
		// location, so only picnic1 is a nearby suggestion.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(32.08);
		here.setLongitude(34.78);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Jobs.serverAlbum("someone_else", "picnic1", "Picnic", "lat=32.081", "lon=34.779");
		Jobs.serverAlbum("someone_else", "party99", "Party");
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();

		// A long press on the add button opens the join screen directly.
		app.get().findViewById(R.id.add_album_button).performLongClick();
		JoinAlbumActivity join = Robolectric.buildActivity(JoinAlbumActivity.class, shadowOf(app.get()).getNextStartedActivity()).setup().get();
		ListView suggestions = (ListView) join.findViewById(R.id.suggest_list);
		// Suggestions load in the background. Exactly one entry is expected, shown as "title -
		// code".
		waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
		assertEquals("Picnic - picnic1", suggestions.getAdapter().getItem(0).toString());

		EditText code = (EditText) join.findViewById(R.id.event_id);
		code.requestFocus();
		shadowOf(join).setCurrentFocus(code);	// under Robolectric, getCurrentFocus reports what it is told
		InputMethodManager imm = (InputMethodManager) join.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(code, 0);
		// Starting a touch scroll on the suggestion list must hide the keyboard that was just
		// shown for the code field.
		shadowOf(suggestions).getOnScrollListener().onScrollStateChanged(suggestions, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// "ab" is rejected on the device with a toast that names the code.
		code.setText("ab");
		join.findViewById(R.id.join_button).performClick();
		assertEquals(join.getString(R.string.wrong_album_code) + " ab", ShadowToast.getTextOfLatestToast());
		// A typed prefix switches the list to a search, and "par" matches only party99.
		code.setText("par");
		waitFor(() -> suggestions.getAdapter().getCount() == 1 && suggestions.getAdapter().getItem(0).toString().equals("Party - party99"));
		code.setText("party99");
		// settle() lets the search for the full code finish before the join click.
		settle();
		join.findViewById(R.id.join_button).performClick();
		// The join runs from the stream screen with action "join_album". Success shows as a toast
		// and as server membership.
		Jobs.openAlbum(shadowOf(join).getNextStartedActivity(), "join_album", "party99");
		waitFor(() -> "Joined successfully :-)".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.members("party99").contains(userId));

		// Clearing toasts makes the next wait see only the second join's toast, not the first
		// one's.
		ShadowToast.reset();
		// A join screen started without an intent still lists the nearby album, and tapping that
		// row joins its code.
		JoinAlbumActivity again = Robolectric.buildActivity(JoinAlbumActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.suggest_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		Jobs.openAlbum(shadowOf(again).getNextStartedActivity(), "join_album", "picnic1");
		waitFor(() -> "Joined successfully :-)".equals(ShadowToast.getTextOfLatestToast()) && server.members("picnic1").contains(userId));

		// After a restart the list must show both joined albums by title.
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).containsAll(Arrays.asList("Party", "Picnic")));
	}

	@Test
	public void albumSettingsSavesAndPushesEditsAndLeaving() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();
		// The later asserts check that editing title and description leaves privacy at
		// Album.PRIVATE, both locally and on the server.
		Jobs.serverAlbum(userId, "trip22", "Trip", "album_privacy=2");
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).contains("Trip"));
		// A photo file in the album folder lets the test check that leaving moves photos aside
		// instead of dropping them.
		File folder = new File(Utils.getAlbumFolder("trip22"));
		folder.mkdirs();
		new FileOutputStream(new File(folder, "p1.jpg")).close();

		AlbumSettingsActivity settings = Jobs.albumSettings(app.get(), 0);
		((EditText) settings.findViewById(R.id.album_title)).setText("Trip to Rome");
		((EditText) settings.findViewById(R.id.album_description)).setText("With the kids");
		// Done saves to the local database at once, which is checked straight away, and pushes to
		// the server in the background, which is polled.
		settings.findViewById(R.id.done_button).performClick();
		assertTrue(settings.isFinishing());
		Album saved = AlbumService.getAlbumByCodeFromLocalDB(app.get(), "trip22");
		assertEquals("Trip to Rome", saved.getTitle());
		assertEquals("With the kids", saved.getAlbumDescription());
		waitFor(() -> "Trip to Rome".equals(server.albums().get("trip22").name)
				&& "With the kids".equals(server.albums().get("trip22").description));
		assertEquals(Album.PRIVATE, (int) saved.getPrivacy());
		assertEquals(Album.PRIVATE, server.albums().get("trip22").privacy);

		AlbumSettingsActivity leave = Jobs.albumSettings(app.get(), 0);
		// Leaving needs the confirm dialog's positive button; settle() lets the removal and the
		// file moves finish.
		leave.findViewById(R.id.leave_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(AlbumService.getAlbumByCodeFromLocalDB(app.get(), "trip22"));
		assertFalse(folder.exists());
		// The deleted-photos folder must hold exactly one entry, a directory named "trip22-" plus
		// a suffix that contains p1.jpg.
		File[] deleted = new File(Utils.getDrabeZoDeletedPhotosFolder()).listFiles();
		assertEquals(1, deleted.length);
		assertTrue(deleted[0].getName().startsWith("trip22-"));
		assertTrue(new File(deleted[0], "p1.jpg").exists());
		// Leaving returns to the album list and finishes the settings screen. Removal from the
		// server membership is polled because it is asynchronous.
		Intent back = shadowOf(leave).getNextStartedActivity();
		assertEquals(AlbumListActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(leave.isFinishing());
		waitFor(() -> !server.members("trip22").contains(userId));
		Jobs.restart(app);
		assertFalse(Jobs.rowTitles(app.get()).contains("Trip to Rome"));
	}

	@Test
	public void syncRetriesAFailedPassThenPullsAndPushes() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();
		Jobs.serverAlbum(userId, "reunion", "Reunion");
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).contains("Reunion"));

		// Keeps the working server address so it can be restored after the failed pass.
		String reachable = System.getProperty("drabezo.server");
		// Nothing accepts connections on loopback port 1, so the push after Done fails and the
		// server keeps "Reunion".
		System.setProperty("drabezo.server", "127.0.0.1:1");
		AlbumSettingsActivity settings = Jobs.albumSettings(app.get(), 0);
		((EditText) settings.findViewById(R.id.album_title)).setText("Class reunion");
		settings.findViewById(R.id.done_button).performClick();
		settle();
		assertEquals("Reunion", server.albums().get("reunion").name);

		// This album is added while the app cannot reach the server, so it can only arrive through
		// the retried pass.
		Jobs.serverAlbum(userId, "camping", "Camping");
		System.setProperty("drabezo.server", reachable);
		// Advancing the main looper by the first retry interval fires the retry, now with the
		// server reachable. That pass pushes the new title and pulls "camping".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DrabeZoSync.SYNC_RETRY_FIRST_INTERVAL_MS));
		waitFor(() -> "Class reunion".equals(server.albums().get("reunion").name));
		waitFor(() -> AlbumService.getAlbumByCodeFromLocalDB(app.get(), "camping") != null);
		assertEquals("Camping", AlbumService.getAlbumByCodeFromLocalDB(app.get(), "camping").getTitle());
		// the pass pulls first and then pushes: the row is stored as synced after the server has the title
		waitFor(() -> DrabeZoSync.SYNC_STATUS_SYNCED == (int) AlbumService.getAlbumByCodeFromLocalDB(app.get(), "reunion").getSyncStatus());
	}

	@Test
	public void shortLinkIsStoredAndTheShareTextUsesIt() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		// Item 1 of the first-use question makes sharing the default, so the share button below
		// sends text instead of opening the collage.
		Jobs.usageDialog().getListView().performItemClick(null, 1, 1);
		Jobs.serverAlbum(UserService.getUserId(), "gala", "Gala");
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).contains("Gala"));

		// Builds row 0's view from the adapter and taps it to open the album.
		app.get().getAdapter().getView(0, null, app.get().getListView()).findViewById(R.id.album_list_item).performClick();
		PhotoStreamListActivity album = Jobs.openAlbum(shadowOf(app.get()).getNextStartedActivity(), null, "gala");
		String longUrl = Utils.getAlbumUri(album, "gala");
		// The album screen shortens its link in the background and stores the short URL in
		// SharedPrefs, keyed by the long URL.
		waitFor(() -> SharedPrefs.getString(longUrl) != null);
		String shortUrl = SharedPrefs.getString(longUrl);
		// The short link is served by the same test server under the path /s/.
		assertTrue(shortUrl.startsWith("http://127.0.0.1:" + server.port() + "/s/"));

		album.findViewById(R.id.photo_stream_share_button).performClick();
		Intent share = shadowOf(album).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith("Gala: " + shortUrl));
		// With redirects off, the test sees the 302 response itself, and its Location header must
		// be the long URL.
		HttpURLConnection c = (HttpURLConnection) new URL(shortUrl).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertEquals(longUrl, c.getHeaderField("Location"));
	}

	@Test
	public void joinFailsWhileTheServerCannotBeReached() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		// The server address is broken after start, so the join attempt on the stream screen fails
		// and only a toast reports it.
		System.setProperty("drabezo.server", "127.0.0.1:1");
		app.get().findViewById(R.id.add_album_button).performLongClick();
		JoinAlbumActivity join = Robolectric.buildActivity(JoinAlbumActivity.class, shadowOf(app.get()).getNextStartedActivity()).setup().get();
		((EditText) join.findViewById(R.id.event_id)).setText("concert1");
		join.findViewById(R.id.join_button).performClick();
		Jobs.openAlbum(shadowOf(join).getNextStartedActivity(), "join_album", "concert1");
		waitFor(() -> "Could not join album. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void albumListWhoseOwnerIsNoText() {
		List<Album> albums = new ArrayList<Album>();
		// "owner" is given as false and as null instead of text. Both albums are still parsed, and
		// the null owner leaves the user id null.
		AlbumService.jsonToAlbumList("{\"events\":[{\"event_id\":\"trip1\",\"owner\":false},{\"event_id\":\"trip2\",\"owner\":null}]}", albums);
		assertEquals(2, albums.size());
		assertNull(albums.get(1).getUserId());
	}

	@Test
	public void syncKeepsUnpushedEditsAndTakesNewerServerCopies() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();
		Jobs.serverAlbum(userId, "mine1", "Mine");
		Jobs.serverAlbum(userId, "theirs1", "Theirs");
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).size() == 2);

		// Both albums are renamed on the server. Mine1 is also renamed locally below before a sync
		// carries the edit out.
		Jobs.serverAlbum(userId, "mine1", "Renamed there");
		Jobs.serverAlbum(userId, "theirs1", "Theirs, renamed");
		// rowTitles gives the row index of a title, which is the position albumSettings opens.
		AlbumSettingsActivity settings = Jobs.albumSettings(app.get(), Jobs.rowTitles(app.get()).indexOf("Mine"));
		((EditText) settings.findViewById(R.id.album_title)).setText("Renamed here");
		settings.findViewById(R.id.done_button).performClick();
		// Theirs1 has no local edit, so the server copy replaces it. Mine1's unpushed local edit
		// wins and overwrites the server copy.
		waitFor(() -> "Theirs, renamed".equals(AlbumService.getAlbumByCodeFromLocalDB(app.get(), "theirs1").getTitle()));
		waitFor(() -> "Renamed here".equals(server.albums().get("mine1").name));
		assertEquals("Renamed here", AlbumService.getAlbumByCodeFromLocalDB(app.get(), "mine1").getTitle());

		// an edit made later syncs on demand; a day on, one scheduled pass runs, not one per earlier sync
		Thread.sleep(DrabeZoSync.SYNC_MIN_DELAY_MS);	// the syncer takes the wall clock
		// The restart refreshes the rows, so the renamed title can be found by its new text.
		Jobs.restart(app);
		settings = Jobs.albumSettings(app.get(), Jobs.rowTitles(app.get()).indexOf("Theirs, renamed"));
		((EditText) settings.findViewById(R.id.album_title)).setText("Theirs, edited here");
		settings.findViewById(R.id.done_button).performClick();
		waitFor(() -> "Theirs, edited here".equals(server.albums().get("theirs1").name));
		settle();
		// Snapshot of the pass count. After idling one full interval, the wait sees a new pass and
		// settle() lets any others land. The equality with passes + 1 fails if more than one
		// scheduled pass was pending.
		long passes = syncPasses();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DrabeZoSync.SYNC_INTERVAL_MS));
		waitFor(() -> syncPasses() > passes);
		settle();
		assertEquals(passes + 1, syncPasses());
	}

	/**
	 * Counts the application's broadcasts that carry the SYNC_INTENT action since the test began;
	 * each one marks one sync pass.
	 */
	private static long syncPasses() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> DrabeZoSync.SYNC_INTENT.equals(i.getAction())).count();
	}

	@Test
	public void shareUsesTheLongLinkWhenTheShortenerCannotBeReached() throws Exception {
		// The shortener points at a closed port before the app starts, so every shortening attempt
		// fails.
		System.setProperty("drabezo.shortener", "127.0.0.1:1");
		ActivityController<AlbumListActivity> app = Jobs.start();
		Jobs.usageDialog().getListView().performItemClick(null, 1, 1);
		Jobs.serverAlbum(UserService.getUserId(), "fair1", "Fair");
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).contains("Fair"));

		app.get().getAdapter().getView(0, null, app.get().getListView()).findViewById(R.id.album_list_item).performClick();
		PhotoStreamListActivity album = Jobs.openAlbum(shadowOf(app.get()).getNextStartedActivity(), null, "fair1");
		settle();
		String longUrl = Utils.getAlbumUri(album, "fair1");
		// No short link was stored for the long URL.
		assertNull(SharedPrefs.getString(longUrl));
		album.findViewById(R.id.photo_stream_share_button).performClick();
		String text = shadowOf(album).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The share text falls back to the long URL cut just before "?utm_term", dropping that
		// query part.
		assertTrue(text, text.endsWith("Fair: " + longUrl.substring(0, longUrl.indexOf("?utm_term"))));
	}
}
