package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

public class CMLoginUITest extends AppTestBase {

    private CMLoginUI start() {
        return Robolectric.buildActivity(CMLoginUI.class).setup().get();
    }

    private static void type(CMLoginUI ui, String eid, String user, String pass) {
        ((EditText) ui.findViewById(R.id.EditEid)).setText(eid);
        ((EditText) ui.findViewById(R.id.EditUsername)).setText(user);
        ((EditText) ui.findViewById(R.id.EditPassword)).setText(pass);
    }

    private static String toastAfterLogin() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void goodLoginKeepsTheUserAndComesBackPrefilled() throws Exception {
        CMLoginUI ui = start();
        type(ui, "demo", "alice", "alice123");
        ui.findViewById(R.id.BtnLogin).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> CMGlobal.getInstance().mLoginUIData.mblogin);
        assertFalse(progress.isShowing());
        assertEquals("demo", CMSettings.GetInstance().GetCustomer());
        assertEquals("alice", CMSettings.GetInstance().GetUserName());

        // The next start reads the settings file again and goes on with the stored session,
        // without another login request.
        ((CMMPlayer) RuntimeEnvironment.getApplication()).mGlobal = new CMGlobal();
        int sessions = server.sessions.size();
        CMLoginUI next = start();
        assertEquals("demo", ((EditText) next.findViewById(R.id.EditEid)).getText().toString());
        assertEquals("alice", ((EditText) next.findViewById(R.id.EditUsername)).getText().toString());
        assertEquals("alice123", ((EditText) next.findViewById(R.id.EditPassword)).getText().toString());
        waitFor(() -> CMGlobal.getInstance().mLoginUIData.mblogin);
        assertEquals(sessions, server.sessions.size());
    }

    @Test
    public void loginButtonChecksTheFormAndShowsTheServersRefusals() throws Exception {
        CMLoginUI ui = start();
        type(ui, "", "alice", "alice123");
        ui.findViewById(R.id.BtnLogin).performClick();
        assertEquals(text(R.string.eidempty), ShadowToast.getTextOfLatestToast());
        type(ui, "demo", "alice", "");
        ui.findViewById(R.id.BtnLogin).performClick();
        assertEquals(text(R.string.userorpassempty), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        type(ui, "demo", "alice", "wrong");
        ui.findViewById(R.id.BtnLogin).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.userorpasserror), toastAfterLogin());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        type(ui, "demo", "carol", "carol123");
        ui.findViewById(R.id.BtnLogin).performClick();
        assertEquals(text(R.string.userdisabled), toastAfterLogin());
        assertFalse(CMGlobal.getInstance().mLoginUIData.mblogin);
        assertEquals("", CMSettings.GetInstance().GetUserName());
    }

    @Test
    public void keyboardDoneLogsInWithTheSameChecks() throws Exception {
        CMLoginUI ui = start();
        EditText password = (EditText) ui.findViewById(R.id.EditPassword);
        type(ui, "", "bob", "bob12345");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text(R.string.userorpassempty), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(ui, "demo", "bob", "nope");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text(R.string.userorpasserror), toastAfterLogin());
        type(ui, "demo", "bob", "bob12345");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> CMGlobal.getInstance().mLoginUIData.mblogin);
        assertEquals("bob", CMSettings.GetInstance().GetUserName());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLogin() throws Exception {
        CMLoginUI ui = start();
        type(ui, "demo", "alice", "alice123");
        server.latencyMs = 500;
        ui.findViewById(R.id.BtnLogin).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        server.latencyMs = 0;
        assertFalse(CMGlobal.getInstance().mLoginUIData.mblogin);
        assertEquals("", CMSettings.GetInstance().GetUserName());
    }

    @Test
    public void configuredEnterpriseFillsAndHidesTheField() throws Exception {
        File props = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.properties");
        try (FileWriter w = new FileWriter(props)) {
            w.write("serverUrl=http://127.0.0.1:18089/\nenterpriseId=demo\n");
        }
        CMLoginUI ui = start();
        EditText eid = (EditText) ui.findViewById(R.id.EditEid);
        assertEquals("demo", eid.getText().toString());
        assertEquals(View.GONE, eid.getVisibility());
    }

    @Test
    public void forgottenPasswordBySmsCodeSetsANewPassword() throws Exception {
        CMLoginUI ui = start();
        ui.findViewById(R.id.password).performClick();
        Intent open = shadowOf(ui).getNextStartedActivity();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMFindPasswordFragment);

        // The enterprise turns SMS retrieval on; the core learns it at login.
        type(ui, "demo", "alice", "alice123");
        ui.findViewById(R.id.BtnLogin).performClick();
        waitFor(() -> CMGlobal.getInstance().mLoginUIData.mblogin);
        ui.findViewById(R.id.password).performClick();
        open = shadowOf(ui).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        View page = detail.findViewById(R.id.EditPhoneId);
        assertNotNull(page);
        ((EditText) detail.findViewById(R.id.EditUsername)).setText("alice");
        ((EditText) detail.findViewById(R.id.EditPhoneId)).setText("13800000001");
        detail.findViewById(R.id.getauthcode).performClick();
        waitFor(() -> server.smsCodes.containsKey("alice"));
        waitFor(() -> text(R.string.checkcodesendsuccess).equals(ShadowToast.getTextOfLatestToast()));
        // During the countdown no other code can be asked for.
        assertFalse(detail.findViewById(R.id.getauthcode).isEnabled());

        ((EditText) detail.findViewById(R.id.EditAuthcode)).setText("0000");
        detail.findViewById(R.id.BtnNext).performClick();
        waitFor(() -> text(R.string.checkcodewrong).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) detail.findViewById(R.id.EditAuthcode)).setText(server.smsCodes.get("alice"));
        detail.findViewById(R.id.BtnNext).performClick();
        waitFor(() -> detail.findViewById(R.id.EditCfmPassword) != null);
        Button ok = (Button) detail.findViewById(R.id.BtnOk);
        ((EditText) detail.findViewById(R.id.EditNewPassword)).setText("newpass1");
        ((EditText) detail.findViewById(R.id.EditCfmPassword)).setText("newpass1");
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitFor(detail::isFinishing);
        assertEquals(text(R.string.pwdchangesuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.users.get("demo/alice").password);
        server.users.get("demo/alice").password = "alice123";
    }

    @Test
    public void serviceAndSupportOpensInDetailActivity() {
        CMLoginUI ui = start();
        ui.findViewById(R.id.service).performClick();
        Intent open = shadowOf(ui).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertTrue(detail.getSupportFragmentManager().getFragments().get(0) instanceof CMServiceAndSupportFragment);
    }

    @Test
    public void backLeavesTheApp() {
        ActivityController<CMLoginUI> c = Robolectric.buildActivity(CMLoginUI.class).setup();
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        Intent exit = shadowOf(c.get()).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("exitflag", false));
        CMLoginUI again = Robolectric.buildActivity(CMLoginUI.class, exit).setup().get();
        assertTrue(again.isFinishing());
    }
}
