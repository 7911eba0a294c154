/*
 * Drives the personal centre through Robolectric against the test server inherited from
 * AppTestBase. Each test logs in through CMMainUITest, taps through the main screen and builds the
 * DetailActivity that the tap started, from the recorded intent. The first test checks the profile
 * rows, the points web page and its location prompts, then a head photo picked from the album
 * reaching the server. The second holds the server back so the profile arrives only after the
 * centre has opened. The third follows the left menu to the user's courses.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class CMMyCenterNewFragmentTest extends AppTestBase {

    @Test
    public void myCentreShowsTheProfileAndANewHeadPhotoIsUploaded() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // Tapping only after CMMyInfo reports the profile fetched keeps the row checks below from
        // racing the profile's arrival.
        waitFor(() -> CMMyInfo.GetInstance().isFetched());
        main.findViewById(R.id.headimage).performClick();
        // Robolectric only records a started activity, so the test builds it from
        // getNextStartedActivity and takes it through setup and visible so its views exist and are
        // laid out.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertEquals("Alice Wang", ((TextView) page.findViewById(R.id.fullName)).getText().toString());
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.list);
        CMSubjectTest.layout(rows);
        // findViewHolderForAdapterPosition returns null for positions that have not been laid out,
        // so the list is laid out first; row 1's value view must then show the job title.
        assertEquals("Engineer(IT)", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value)).getText().toString());

        // The title row opens the points page of the server with the session id.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        DetailActivity points = Robolectric.buildActivity(DetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        assertEquals(true, webPage(points).contains("Alice Wang: 150 points"));
        // The page's location goes to the server's own pages only.
        android.webkit.WebChromeClient chrome = shadowOf((android.webkit.WebView) points.findViewById(R.id.webview)).getWebChromeClient();
        // Lambdas may only capture effectively final locals, so each prompt's answer is written
        // into an array: slot 0 for the server's own origin, slot 1 for a foreign host, giving
        // {true, false} when only the server is allowed.
        boolean[] granted = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:18089/", (origin, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("http://elsewhere.example/", (origin, allow, retain) -> granted[1] = allow);
        assertArrayEquals(new boolean[] {true, false}, granted);

        page.findViewById(R.id.headimage).performClick();
        // The head image opens a dialog whose album button starts a pick for a result, which is
        // why getNextStartedActivityForResult is read rather than the plain started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_album).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(page.getCacheDir(), "me.png");
        // Any bytes do here: the check below compares what reaches the server with this array,
        // byte for byte.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        // receiveResult hands the pick's answer back to the page as if the picker had returned
        // this file's URI with RESULT_OK.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> page.getString(R.string.uploadheadsuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps uploads per user id, and the stored array must equal the one written to
        // the file.
        assertArrayEquals(bytes, server.headImages.get("alice"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The picked file still exists after the upload, so the page left the user's source file
        // in place.
        assertTrue(photo.exists());
        // The cached profile's head image must change to the file name the server gave the new
        // upload.
        waitFor(() -> CMMyInfo.GetInstance().GetHeadimage().endsWith("/files/head-alice.png"));
    }

    @Test
    public void myCentreShowsTheProfileThatArrivesAfterItOpened() throws Exception {
        // The first account's profile is fetched before logout, so the profile singleton has held
        // another user's data before the second login begins.
        CMMainUI dave = CMMainUITest.loginToMain("dave", "dave1234");
        waitFor(() -> "Dave Chen".equals(CMMyInfo.GetInstance().GetFullName()));
        CMGlobal.getInstance().LogOut(dave);
        // Only the intent is built here; the main screen itself is built inside the synchronized
        // block below.
        Intent start = CMMainUITest.loginToMainIntent("alice", "alice123");
        DetailActivity page;
        // The server answers nothing while alice's main screen starts and her centre opens.
        synchronized (server) {
            CMMainUI main = Robolectric.buildActivity(CMMainUI.class, start).setup().get();
            main.findViewById(R.id.headimage).performClick();
            page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        }
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.list);
        // The centre exists before any reply, so this passes only if the list updates when the
        // profile arrives later; layout is redone on every check because rows added afterwards get
        // view holders only after layout.
        waitFor(() -> {
            CMSubjectTest.layout(rows);
            return "Engineer(IT)".equals(((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value)).getText().toString());
        });
    }

    @Test
    public void positionCoursesListTheUsersCoursesAndATapOpensOne() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        waitFor(() -> CMMyInfo.GetInstance().isFetched());
        // The menu's list is the first child of listLayout, and its position 3 is the entry that
        // leads to the user's courses.
        main.OpenLeftMenu();
        RecyclerView menu = (RecyclerView) ((android.widget.LinearLayout) main.findViewById(R.id.listLayout)).getChildAt(0);
        CMSubjectTest.layout(menu);
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(page.findViewById(R.id.list));
        // The user has two courses; the count is reached before layout so that row 1 exists to
        // tap.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        CMSubjectTest.layout(rows);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(true, CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
    }
}
