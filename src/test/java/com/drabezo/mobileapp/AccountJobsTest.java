package com.drabezo.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drabezo.mobileapp.activities.AlbumListActivity;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.ShrdPrfs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The account jobs: registration at the app's start, the email and its confirmation, and the
 * check for a new version.
 */
public class AccountJobsTest extends AppTestBase {

	@Before
	public void resetStatics() throws Exception {
		Jobs.reset();
	}

	@Test
	public void startRegistersAndListsTheUsersAlbumsNewestFirst() throws Exception {
		AlbumListActivity first = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		waitFor(() -> UserService.getTokenStatus() != 999 && first.getAdapter() != null);
		settle();
		String userId = UserService.getUserId();
		assertEquals(0, UserService.getTokenStatus());
		assertNotNull(ShrdPrfs.getString("sharedPreferenceServerToken"));
		assertEquals(0, first.getAdapter().getCount());
		ListView list = first.getListView();
		assertEquals("empty state shown", 2, list.getHeaderViewsCount());

		Jobs.serverAlbum(userId, "older1", "Older");
		Jobs.serverAlbum(userId, "newer2", "Newer");
		AlbumListActivity again = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		settle();
		assertEquals(userId, UserService.getUserId());
		assertEquals("Newer", Jobs.rowTitle(again, 0));
		assertEquals("Older", Jobs.rowTitle(again, 1));
	}
}
