/*
 * Follows the WE tool's page from the size it shows through download, the install intent for the
 * downloaded package, and, once the package is installed, the launch intent that carries the
 * user's session.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMWeToolsFragmentTest extends AppTestBase {

    @Test
    public void theWeToolShowsItsVersionDownloadsAndInstalls() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // App entry 5 of the main screen is opened as a detail page, then made visible.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, CMMainUITest.tapAppEntry(main, 5)).setup().visible().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.wesize)).getText().toString().contains("2.5MB"));
        Button button = (Button) page.findViewById(R.id.down_button);
        // The button reads btn_downfix before the download and btn_downcomplete once it ends; the
        // next tap asks to install.
        waitFor(() -> page.getString(R.string.btn_downfix).equals(button.getText().toString()));
        button.performClick();
        waitFor(() -> page.getString(R.string.btn_downcomplete).equals(button.getText().toString()));
        button.performClick();
        Intent install = null;
        // Drains the started activities and keeps the last one with ACTION_VIEW.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("wetools.apk"));

        // Once installed, the WE tool opens with the user's session.
        android.content.pm.PackageInfo we = new android.content.pm.PackageInfo();
        // Registering the package with the shadow package manager makes the same button open the
        // tool instead of installing it.
        we.packageName = "com.soldenor.wetools";
        we.applicationInfo = new android.content.pm.ApplicationInfo();
        we.applicationInfo.packageName = we.packageName;
        shadowOf(page.getPackageManager()).installPackage(we);
        button.performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("com.soldenor.wetools.OPEN", open.getAction());
        assertEquals("com.soldenor.wetools", open.getPackage());
        // The message extra's sid must name a session the server holds for alice.
        assertEquals("alice", server.sessions.get(((java.util.Map<?, ?>) open.getSerializableExtra("message")).get("sid")).name);
    }
}
