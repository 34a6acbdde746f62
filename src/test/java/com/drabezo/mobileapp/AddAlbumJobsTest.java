/*
 * Drives the add-album screen under Robolectric and checks what each click or long press starts or
 * changes. Every test builds a fresh AddAlbumActivity through startAddAlbum. The tests then check
 * the next started screen, the email kept by UserService, the developer-mode flag and the latest
 * toast. The email and random-album tests depend on the server run by the base class, so they poll
 * with waitFor until its reply has arrived. The random-album test first turns on developer mode
 * with a long press on the slogan, and only then long-presses the new button.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drabezo.mobileapp.activities.AddAlbumActivity;
import com.drabezo.mobileapp.activities.JoinAlbumActivity;
import com.drabezo.mobileapp.activities.NewAlbumActivity;
import com.drabezo.mobileapp.activities.PhotoStreamListActivity;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Config;
import com.drabezo.mobileapp.utils.Utils;
import com.drabezo.server.DrabeZoServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The add album screen: its two buttons, the email field and the developer shortcuts.
 */
public class AddAlbumJobsTest extends ScreenJobsTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and accept
	 * clicks before a test touches them.
	 */
	private static AddAlbumActivity startAddAlbum() {
		return Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
	}

	@Test
	public void joinAndNewButtonsOpenTheirScreens() throws Exception {
		AddAlbumActivity add = startAddAlbum();

		add.findViewById(R.id.join_button).performClick();
		assertNotNull(nextStarted(JoinAlbumActivity.class));
		add.findViewById(R.id.new_button).performClick();
		assertNotNull(nextStarted(NewAlbumActivity.class));
	}

	@Test
	public void emailFieldChangesTheEmailAndRegistersIt() throws Exception {
		AddAlbumActivity add = startAddAlbum();

		add.findViewById(R.id.user_mail).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(popup).getView()).setText("carol@mail.example");
		// The positive button submits the typed address. Registration finishes in the background,
		// so the asserts below must wait until the token status changes; reading the email earlier
		// would race that round trip.
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> UserService.getTokenStatus() == DrabeZoServer.STATUS_BLOCKED);	// the server sent a confirmation

		assertEquals("carol@mail.example", UserService.getUserEmail());
		assertEquals("carol@mail.example", ((TextView) add.findViewById(R.id.user_mail)).getText().toString());
	}

	@Test
	public void sloganLongPressTogglesDeveloperMode() throws Exception {
		AddAlbumActivity add = startAddAlbum();

		add.findViewById(R.id.slogan).performLongClick();
		assertTrue(Config.isDevMode());
		assertEquals("developer_mode1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newButtonLongPressInDeveloperModeMakesAnAlbumWithARandomCode() throws Exception {
		AddAlbumActivity add = startAddAlbum();
		add.findViewById(R.id.slogan).performLongClick();

		add.findViewById(R.id.new_button).performLongClick();
		assertEquals(Utils.i18n(R.string.creating_new_album), ShadowToast.getTextOfLatestToast());
		Intent open = nextStarted(PhotoStreamListActivity.class);
		assertEquals("new_album", open.getAction());
		// The intent from the long press is turned into a running stream screen, because the album
		// reaches the server only from that screen. The wait then polls until the server's album
		// map holds whatever code the stream chose.
		final PhotoStreamListActivity stream = Robolectric.buildActivity(PhotoStreamListActivity.class, open).setup().get();
		waitFor(() -> server.albums().containsKey(stream.getAlbumCode()));

		// The code is random, so the test checks only two things: that it passes the app's own
		// validity rule, and that the current user became a member.
		assertTrue(Utils.isAlbumCodeValid(stream.getAlbumCode()));
		assertTrue(server.members(stream.getAlbumCode()).contains(UserService.getUserId()));
	}
}
