/*
 * Drives the app end to end under Robolectric against a local DrabeZoServer. Activities are built
 * and set up, waitFor polls a condition until background work has reached it, and settle is called
 * before the assertions. The tests cover registration and album order, entering an email and its
 * confirmation link, a newer server version raising a notification, and keeping data when the
 * server cannot be reached. server, waitFor and settle come from AppTestBase; Jobs adds server
 * albums and reads list rows.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AddAlbumActivity;
import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.activities.UpdateVersionActivity;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.BackgroundUploader;
import com.drabezo.mobileapp.utils.DrabeZoConstants;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs: registration at the app's start, the email and its confirmation, and the
 * check for a new version.
 */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void startRegistersAndListsTheUsersAlbumsNewestFirst() throws Exception {
		AlbumListActivity first = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		// Registration and the first album load finish asynchronously, so the test waits until the
		// token status has left 999 and the adapter exists.
		waitFor(() -> UserService.getTokenStatus() != 999 && first.getAdapter() != null);
		settle();
		String userId = UserService.getUserId();
		assertEquals(0, UserService.getTokenStatus());
		assertEquals(0, first.getAdapter().getCount());
		ListView list = first.getListView();
		// Two header views mean the empty-state header is shown beside the regular one. Once
		// albums exist, the count drops to 1.
		assertEquals("empty state shown", 2, list.getHeaderViewsCount());

		Jobs.serverAlbum(userId, "older1", "Older");
		Jobs.serverAlbum(userId, "newer2", "Newer");
		// A second activity loads the albums on a new start, and the same user id must come back,
		// with no new registration.
		AlbumListActivity again = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		settle();
		assertEquals(userId, UserService.getUserId());
		assertEquals("empty state gone", 1, again.getListView().getHeaderViewsCount());
		// Newer was added second, so newest-first order puts it at row 0 and Older at row 1.
		assertEquals("Newer", Jobs.rowTitle(again, 0));
		assertEquals("Older", Jobs.rowTitle(again, 1));
	}

	@Test
	public void editedEmailRegistersAgainAndItsLinkActivates() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();
		Jobs.serverAlbum(userId, "home1", "Home");
		AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();

		// An invalid address is rejected on the device with a toast, and no email is stored.
		typeEmail(add, "not an email");
		assertEquals(add.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
		assertNull(UserService.getUserEmail());
		typeEmail(add, "ann@mail.example");
		waitFor(() -> UserService.getTokenStatus() == DrabeZoConstants.TOKEN_STATUS_BLOCKED);
		settle();
		AlertDialog approve = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(approve.isShowing());
		assertTrue(((TextView) shadowOf(approve).getView()).getText().toString().contains("ann@mail.example"));
		assertEquals("ann@mail.example", ((TextView) add.findViewById(R.id.user_mail)).getText().toString());
		// While the email is unconfirmed, the server album is not stored locally.
		assertEquals(0, Jobs.localAlbums(add).size());

		String link = server.lastConfirmationLink();
		assertTrue(link, link.contains("/authentication/"));
		// The link is delivered as a VIEW intent to the running list activity, as a tap on it in
		// the mail would do.
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		waitFor(() -> "Activation success!".equals(ShadowToast.getTextOfLatestToast()));
		// A successful activation closes the approval dialog, loads the album and keeps the user
		// id.
		assertFalse(approve.isShowing());
		waitFor(() -> Jobs.rowTitles(app.get()).contains("Home"));
		assertEquals(userId, UserService.getUserId());
		assertEquals(1, Jobs.localAlbums(add).size());
	}

	/** The user taps the email on the screen, types an address and signs in. */
	private static void typeEmail(AddAlbumActivity add, String email) throws Exception {
		add.findViewById(R.id.user_mail).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void newVersionNotifiesAndOpensTheUpdate() throws Exception {
		// A second server is started and the app is pointed at it through the drabezo.server
		// property. The finally block stops it so later tests do not reach it.
		DrabeZoServer newer = DrabeZoServer.start(0, 2);
		try {
			System.setProperty("drabezo.server", "127.0.0.1:" + newer.port());
			ActivityController<AlbumListActivity> app = Jobs.start();
			// The long click turns on developer mode, as the toast shows. After the restart the
			// uploader service must have been started, and running its command once makes the
			// notification appear.
			app.get().findViewById(R.id.app_settings_button).performLongClick();
			assertEquals("developer_mode1", ShadowToast.getTextOfLatestToast());
			Jobs.restart(app);
			Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(BackgroundUploader.class.getName(), work.getComponent().getClassName());
			Robolectric.buildService(BackgroundUploader.class, work).create().startCommand(0, 1);

			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notif_new_version_title), shadowOf(n).getContentTitle());
			// The notification's PendingIntent is unwrapped to the intent it would start, so the
			// update screen is built from exactly that intent.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			UpdateVersionActivity update = Robolectric.buildActivity(UpdateVersionActivity.class, tap).setup().get();
			assertEquals("Version 2 is available (you have 1)", ((TextView) update.findViewById(R.id.update_text)).getText().toString());

			update.findViewById(R.id.update_now_button).performClick();
			Intent store = shadowOf(update).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// The update button opens the download URL the server sent, here the test server's
			// /get path.
			assertEquals("http://127.0.0.1:" + newer.port() + "/get", store.getDataString());
		} finally {
			newer.stop();
		}
	}

	@Test
	public void unreachableServerKeepsTheAccountAndTheStoredAlbums() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		String userId = UserService.getUserId();
		Jobs.serverAlbum(userId, "home2", "Home");
		Jobs.restart(app);
		waitFor(() -> Jobs.rowTitles(app.get()).contains("Home"));

		// Nothing is expected to listen on port 1, so server calls fail from here on.
		System.setProperty("drabezo.server", "127.0.0.1:1");
		Jobs.restart(app);
		// The album stored locally earlier is still listed without the server.
		assertEquals(Arrays.asList("Home"), Jobs.rowTitles(app.get()));
		AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
		typeEmail(add, "ann@mail.example");
		settle();
		// Registering the new email fails, so the token status stays 0 and the user id and the
		// local album stay as they were.
		assertEquals(0, UserService.getTokenStatus());
		assertEquals(userId, UserService.getUserId());
		assertEquals(1, Jobs.localAlbums(add).size());
	}

	@Test
	public void resetUserIdStoresTheIdOfTheEmail() {
		UserService.setUserId("old42");
		UserService.setUserEmail("dana@mail.example");
		String userId = UserService.resetUserId(RuntimeEnvironment.getApplication());
		// resetUserId replaces the id set just before with one derived from the stored email, here
		// its md5.
		assertEquals(Utils.md5("dana@mail.example"), userId);
		assertEquals(userId, UserService.getUserId());
	}

	@Test
	public void wrongActivationLinkFailsAndTheApprovalStays() throws Exception {
		ActivityController<AlbumListActivity> app = Jobs.start();
		AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
		typeEmail(add, "bob@mail.example");
		waitFor(() -> UserService.getTokenStatus() == DrabeZoConstants.TOKEN_STATUS_BLOCKED);
		settle();
		AlertDialog approve = ShadowAlertDialog.getLatestAlertDialog();

		// Swaps the last path segment of the link for a value the server does not know.
		String wrong = server.lastConfirmationLink().replaceAll("[^/]+$", "notakey");
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(wrong)));
		// The failed activation shows the server's 404 in a toast and leaves the approval dialog
		// open.
		waitFor(() -> "Activation failed(404)".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(approve.isShowing());
	}
}
