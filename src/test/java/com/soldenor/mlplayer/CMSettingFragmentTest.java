/*
 * Tests the settings page, reached from the main screen's drawer. openSettings logs in and builds
 * the started DetailActivity. tapRow lays a settings list out so its rows exist, and pressOk and
 * choose answer the latest dialog. Several tests change shared state on the inherited `server`,
 * such as the latest version code and alice's password, and put it back afterwards so later tests
 * see the defaults. Replacing the application's mGlobal with a new CMGlobal stands for a restart:
 * values read afterwards must come from storage, not memory.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CMSettingFragmentTest extends AppTestBase {

    /** Logs in and opens the settings page from the drawer, as the user does. */
    private DetailActivity openSettings() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        main.findViewById(R.id.setting).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, open).setup().visible().get();
    }

    /** Taps row `position` of the settings list `listId`. */
    private static void tapRow(DetailActivity page, int listId, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        // Rows only exist after measure and layout: 320 pixels wide, up to 2000 high, enough for
        // each settings list.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The positive button of the dialog showing; its click arrives through the main looper. */
    private static void pressOk() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Again a condition that is already true: the positive click is delivered while waitFor
        // runs the looper.
        waitFor(() -> true);
    }

    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choice is clicked by list position; the position and id are the same index.
        dialog.getListView().performItemClick(null, which, which);
    }

    @Test
    public void eachChoiceIsKeptAcrossARestart() throws Exception {
        DetailActivity page = openSettings();
        // Each player row opens a single-choice dialog; choices 2, 1 and 1 go to buffer time, play
        // mode and full-screen mode.
        tapRow(page, R.id.listPlayer, 0);
        choose(2);
        tapRow(page, R.id.listPlayer, 1);
        choose(1);
        tapRow(page, R.id.listPlayer, 2);
        choose(1);
        tapRow(page, R.id.listSetting, 0);
        // The two switch rows are each tapped once; the checks below expect both off afterwards.
        tapRow(page, R.id.listSetting, 1);

        ((CMMPlayer) RuntimeEnvironment.getApplication()).mGlobal = new CMGlobal();
        CMSettings set = CMSettings.GetInstance();
        assertEquals(90, set.GetBufTime());
        assertEquals(2, set.GetPlayMode());
        assertEquals(2, set.GetFullScreenMode());
        assertFalse(set.GetNewContent());
        assertFalse(set.GetShake());
    }

    private static void typeInto(DetailActivity page, String old, String pass, String confirm) {
        ((EditText) page.findViewById(R.id.EditOldPassword)).setText(old);
        ((EditText) page.findViewById(R.id.EditNewPassword)).setText(pass);
        ((EditText) page.findViewById(R.id.EditCfmPassword)).setText(confirm);
    }

    @Test
    public void changePasswordChecksItsRulesAndTheOldPassword() throws Exception {
        DetailActivity page = openSettings();
        assertTrue(new CMGeneral().ResetPasswordEnabled());
        tapRow(page, R.id.listOther, 0);
        waitFor(() -> page.findViewById(R.id.EditOldPassword) != null);
        Button ok = (Button) page.findViewById(R.id.BtnOk);
        // Each row holds the old, new and confirm texts and the name of the string the disabled OK
        // button must show. "abc" is too short, the 17-letter password too long, an empty confirm
        // gives nonewpassword1 and a mismatch gives passworddiff.
        String[][] rules = {{"", "", "", "nooldpassword"}, {"x", "abc", "", "pwd_too_short"},
                {"x", "abcdefghijklmnopq", "", "pwd_too_long"}, {"x", "newpass1", "", "nonewpassword1"},
                {"x", "newpass1", "other12", "passworddiff"}};
        for (String[] rule : rules) {
            typeInto(page, rule[0], rule[1], rule[2]);
            // getIdentifier looks the resource up by name and gives 0 for an unknown name, so
            // getString then throws and fails the test.
            int id = page.getResources().getIdentifier(rule[3], "string", page.getPackageName());
            assertEquals(page.getString(id), ok.getText().toString());
            assertFalse(ok.isEnabled());
        }
        // Valid new passwords with a wrong old one pass the form's rules; only the server rejects
        // them, with the notoldpassword toast.
        typeInto(page, "wrong", "newpass1", "newpass1");
        ok.performClick();
        waitFor(() -> page.getString(R.string.notoldpassword).equals(ShadowToast.getTextOfLatestToast()));
        typeInto(page, "alice123", "newpass1", "newpass1");
        ok.performClick();
        waitFor(() -> page.getString(R.string.pwdchangesuccess).equals(ShadowToast.getTextOfLatestToast()));
        // On success the password form closes, so its old-password field leaves the page.
        waitFor(() -> page.findViewById(R.id.EditOldPassword) == null);
        assertEquals("newpass1", server.users.get("demo/alice").password);
        // The server's password is put back so the shared server user is left as it was.
        server.users.get("demo/alice").password = "alice123";
    }

    @Test
    public void clearCacheAboutAndLogOut() throws Exception {
        DetailActivity page = openSettings();
        java.io.File cached = new java.io.File(page.getCacheDir(), "cached.bin");
        // A 4096-byte file in the cache directory must be deleted by the clear-cache row once it
        // is confirmed.
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        tapRow(page, R.id.listOther, 1);
        pressOk();
        waitFor(() -> page.getString(R.string.clearcache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        // Row 3 opens the about page, which shows the version string formatted with "1.0"; back
        // must remove it again.
        tapRow(page, R.id.listOther, 3);
        waitFor(() -> page.findViewById(R.id.version) != null);
        assertEquals(page.getString(R.string.version, "1.0"), ((TextView) page.findViewById(R.id.version)).getText().toString());
        page.onBackPressed();
        waitFor(() -> page.findViewById(R.id.version) == null);

        Button logout = (Button) page.findViewById(R.id.butLogout);
        assertEquals(page.getString(R.string.logout), logout.getText().toString());
        // A positive height proves the logout button was laid out and shown, not just present in
        // the layout.
        assertTrue(logout.getHeight() > 0);
        logout.performClick();
        pressOk();

        // After the confirmed logout, the next started activity is the login screen and the
        // session id is gone.
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(CMLoginUI.class.getName(), login.getComponent().getClassName());
        assertFalse(new CMGeneral().IsSidExist());
        CMLoginUI form = Robolectric.buildActivity(CMLoginUI.class, login).setup().get();
        // The login form keeps the company id and user name but never the password.
        assertEquals("demo", ((EditText) form.findViewById(R.id.EditEid)).getText().toString());
        assertEquals("alice", ((EditText) form.findViewById(R.id.EditUsername)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.EditPassword)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.mainLayout).getVisibility());
        ((CMMPlayer) RuntimeEnvironment.getApplication()).mGlobal = new CMGlobal();
        CMLoginUI restarted = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        assertEquals("alice", ((EditText) restarted.findViewById(R.id.EditUsername)).getText().toString());
        assertEquals("", ((EditText) restarted.findViewById(R.id.EditPassword)).getText().toString());
    }

    @Test
    public void versionCheckDownloadsTheNewPackageAndOpensTheInstaller() throws Exception {
        DetailActivity page = openSettings();
        tapRow(page, R.id.listOther, 2);
        // With the server's version code at 1, checking for updates only shows the umnoupdate
        // toast.
        waitFor(() -> page.getString(R.string.umnoupdate).equals(ShadowToast.getTextOfLatestToast()));

        // Raising the version code makes the same row offer an update; the finally block puts it
        // back to 1 even if an assert fails.
        server.latestVersionCode = 2;
        try {
            tapRow(page, R.id.listOther, 2);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            pressOk();
            // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot
            // assign a local variable.
            Intent[] installer = new Intent[1];
            waitFor(() -> (installer[0] = shadowOf(page).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // The installer gets a view intent with the APK type for the downloaded file, whose
            // length must match the server's package.
            assertTrue(new java.io.File(installer[0].getData().getPath()).length() == server.updatePackage.length);

            tapRow(page, R.id.listOther, 2);
            pressOk();
            // A second check opens the installer with the same file URI as the first download.
            assertEquals(installer[0].getData(), shadowOf(page).getNextStartedActivity().getData());
        } finally {
            server.latestVersionCode = 1;
        }
    }

    @Test
    public void aLoginCanRequireAnUpdateAndTheOfferAtStartCanBeIgnored() throws Exception {
        server.latestVersionCode = 2;
        try {
            CMLoginUI ui = Robolectric.buildActivity(CMLoginUI.class).setup().get();
            ((EditText) ui.findViewById(R.id.EditEid)).setText("demo");
            ((EditText) ui.findViewById(R.id.EditUsername)).setText("bob");
            ((EditText) ui.findViewById(R.id.EditPassword)).setText("bob12345");
            // mblogin is reset first so that the wait below sees the login finish rather than an
            // earlier one.
            CMGlobal.getInstance().mLoginUIData.mblogin = false;
            ui.findViewById(R.id.BtnLogin).performClick();
            // The login's progress dialog is an AlertDialog too: wait for the question.
            waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                    && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
            android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // The positive button accepts the update the login requires; the login then completes
            // and the package is downloaded as learning-2.apk.
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> CMGlobal.getInstance().mLoginUIData.mblogin);
            java.io.File apk = new java.io.File(com.soldenor.mlplayer.utils.FileUtils.getAppUpdateDir(), "learning-2.apk");
            waitFor(apk::exists);
            waitFor(() -> true);
            // A package that is not signed like this app does not reach the installer.
            for (Intent i; (i = shadowOf(ui).getNextStartedActivity()) != null; ) {
                assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
            }

            // The main screen offers the update at start; once ignored, it is not offered again.
            Robolectric.buildActivity(CMMainUI.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            // The neutral button ignores the update offered at start.
            offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            waitFor(() -> !offer.isShowing());
            CMMainUI main = Robolectric.buildActivity(CMMainUI.class).setup().get();
            // Half a second of real time plus a looper run gives a second main screen the chance
            // to offer again; the latest dialog must still be the ignored one.
            Thread.sleep(500);
            waitFor(() -> true);
            assertTrue(ShadowDialog.getLatestDialog() == offer);

            // Settings mark the update row as new.
            main.findViewById(R.id.setting).performClick();
            DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
            RecyclerView other = (RecyclerView) page.findViewById(R.id.listOther);
            CMSubjectTest.layout(other);
            // Row 2 of the other list is the version check; its hasNew mark shows the new-version
            // text while an update is known.
            TextView mark = (TextView) other.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.hasNew);
            assertEquals(View.VISIBLE, mark.getVisibility());
            assertEquals(page.getString(R.string.new_version_mark), mark.getText().toString());
        } finally {
            server.latestVersionCode = 1;
        }
    }
}
