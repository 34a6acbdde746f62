/*
 * Tests InviteActivity with a fake contacts provider registered before every test. inviteTo first
 * creates the album on the server with albumOnServer, then opens the screen for that album code
 * and settles, so contact loading has finished. invite fills the recipients field and clicks the
 * invite button, and each test then checks autocomplete entries, the server's invited list, the
 * started SMS intent, toasts or the clipboard.
 */
package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.drabezo.mobileapp.activities.InviteActivity;
import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The invite screen: contacts to pick from, invitations by email through the server and by SMS.
 */
public class InviteJobsTest extends ScreenJobsTestBase {

	/** The device's contacts: two email addresses and a phone number. */
	public static class Contacts extends DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor takes the caller's projection, and every row has one value, so it fits a
			// one-column projection: email queries get two addresses, phone queries one number,
			// and anything else an empty cursor.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
				c.addRow(new Object[] { "erin@mail.example" });
				c.addRow(new Object[] { "frank@mail.example" });
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				c.addRow(new Object[] { "555-0101" });
			}
			return c;
		}
	}

	@Before
	public void deviceContacts() {
		// Registered before each test, so the provider is in place when InviteActivity reads
		// contacts during setup.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private static InviteActivity inviteTo(String albumCode) throws Exception {
		albumOnServer(albumCode);
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class,
				new Intent().putExtra("tagAlbumCode", albumCode)).setup().get();
		settle();
		return invite;
	}

	private static void invite(InviteActivity invite, String people) {
		((MultiAutoCompleteTextView) invite.findViewById(R.id.invited_people)).setText(people);
		invite.findViewById(R.id.invite_button).performClick();
	}

	@Test
	public void contactsFeedTheAutocomplete() throws Exception {
		InviteActivity invite = inviteTo("contacts_album");

		ListAdapter offered = ((MultiAutoCompleteTextView) invite.findViewById(R.id.invited_people)).getAdapter();
		Set<Object> items = new HashSet<Object>();
		for (int i = 0; i < offered.getCount(); i++) {
			items.add(offered.getItem(i));
		}
		// Compared as sets, so the order and any repeats in the adapter do not matter; both emails
		// and the phone must be offered.
		assertEquals(new HashSet<Object>(java.util.Arrays.asList("erin@mail.example", "frank@mail.example", "555-0101")), items);
	}

	@Test
	public void emailsAreInvitedThroughTheServer() throws Exception {
		InviteActivity invite = inviteTo("email_album");

		invite(invite, "erin@mail.example, frank@mail.example");
		// The invitation is sent in the background, so the test waits for the localised toast.
		waitFor(() -> Utils.i18n(R.string.invitation_sent).equals(ShadowToast.getTextOfLatestToast()));

		// The server keeps invited emails in the order they were typed.
		assertEquals(java.util.Arrays.asList("erin@mail.example", "frank@mail.example"), server.albums().get("email_album").invited);
		assertTrue(invite.isFinishing());
	}

	@Test
	public void phonesGetAnSmsWithTheShareText() throws Exception {
		InviteActivity invite = inviteTo("sms_album");

		invite(invite, "555-0101, 555-0102");

		Intent sms = nextStartedAction(Intent.ACTION_VIEW);
		assertEquals("sms", sms.getData().getScheme());
		// The numbers may be joined by ";" or ",", then a space, so "555-0101; 555-0102" and
		// "555-0101, 555-0102" both pass.
		assertTrue(sms.getData().getSchemeSpecificPart().matches("555-0101[;,] 555-0102"));
		String body = sms.getStringExtra("sms_body");
		// The body must start with the album's share SMS text and contain the album code; the body
		// itself is the failure message.
		assertTrue(body, body.startsWith(AlbumService.getShareSmsBody(invite)) && body.contains("sms_album"));
	}

	@Test
	public void emptyFieldOnlyToastsAndAnAlbumUnknownToTheServerGetsItsMessage() throws Exception {
		InviteActivity invite = inviteTo("empty_album");
		// Text that is only spaces counts as empty: a toast is shown and the screen stays open.
		invite(invite, "  ");
		assertEquals("Please enter your friends' email addresses or phone numbers", ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isFinishing());
		// Queued background work is drained first, so the empty invited list is not checked before
		// a request could have landed.
		afterQueuedBackgroundWork();
		assertTrue(server.albums().get("empty_album").invited.isEmpty());

		// gone_album was never created on the server, and the server's answer comes back as the
		// not-found toast, which is awaited.
		invite = Robolectric.buildActivity(InviteActivity.class, new Intent().putExtra("tagAlbumCode", "gone_album")).setup().get();
		invite(invite, "gina@mail.example");
		waitFor(() -> "Album gone_album was not found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void helpBubbleCopiesTheAlbumCode() throws Exception {
		InviteActivity invite = inviteTo("copy_album");

		invite.findViewById(R.id.help_bubble).performClick();

		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy_album", clipboard.getText().toString());
		assertEquals(Utils.i18n(R.string.copied), ShadowToast.getTextOfLatestToast());
	}
}
