package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.ui.RadioButtonCustom;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMMainUITest extends AppTestBase {

    /** Logs in as alice; returns the main screen the loading screen starts. */
    static CMMainUI loginToMain() throws Exception {
        CMLoginUI ui = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        ((EditText) ui.findViewById(R.id.EditEid)).setText("demo");
        ((EditText) ui.findViewById(R.id.EditUsername)).setText("alice");
        ((EditText) ui.findViewById(R.id.EditPassword)).setText("alice123");
        ui.findViewById(R.id.BtnLogin).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(CMMainUI.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        CMMainUI main = Robolectric.buildActivity(CMMainUI.class, started[0]).setup().get();
        waitFor(() -> true);
        return main;
    }

    private static Fragment current(CMMainUI main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void loadingOpensTheMainScreenWithTabsFromTheServer() throws Exception {
        CMMainUI main = loginToMain();
        RadioGroup menu = (RadioGroup) main.findViewById(R.id.menu);
        assertEquals(9, menu.getChildCount());
        assertEquals("Courses", ((RadioButtonCustom) menu.getChildAt(0)).getText().toString());
        assertTrue(current(main) instanceof CMBrowserCourseFragment);
        Class<?>[] screens = {CMBrowserCourseFragment.class, CMBrowserNewFragment.class, CMHomePageFragment.class,
                CMApplicationFragment.class, CMQAListFragment.class, com.soldenor.mlplayer.hudong.CMInteractiveFragment.class,
                CMExamCenterFragment.class, com.soldenor.mlplayer.train.CMMyTrainListFragment.class, CMBrowserCulDetailFragment.class};
        for (int i = 1; i < screens.length; i++) {
            menu.getChildAt(i).performClick();
            final Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(current(main)));
        }
        menu.getChildAt(0).performClick();
        waitFor(() -> current(main) instanceof CMBrowserCourseFragment);
    }
}
