package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.ui.RadioButtonCustom;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMSettings;

import cn.jpush.android.api.JPushInterface;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.hudong.db.ChatMessage;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CMMainUITest extends AppTestBase {

    /** Logs in as alice; returns the main screen the loading screen starts. */
    static CMMainUI loginToMain() throws Exception {
        return loginToMain("alice", "alice123");
    }

    static CMMainUI loginToMain(String user, String password) throws Exception {
        CMMainUI main = Robolectric.buildActivity(CMMainUI.class, loginToMainIntent(user, password)).setup().get();
        waitFor(() -> true);
        return main;
    }

    /** Logs in on the login screen; the intent that starts the main screen. */
    static Intent loginToMainIntent(String user, String password) throws Exception {
        CMLoginUI ui = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        ((EditText) ui.findViewById(R.id.EditEid)).setText("demo");
        ((EditText) ui.findViewById(R.id.EditUsername)).setText(user);
        ((EditText) ui.findViewById(R.id.EditPassword)).setText(password);
        ui.findViewById(R.id.BtnLogin).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(CMMainUI.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Taps entry `entry` of the application tab, as the user does; the intent of the page it starts. */
    static Intent tapAppEntry(CMMainUI main, int entry) throws Exception {
        ((RadioGroup) main.findViewById(R.id.menu)).getChildAt(3).performClick();
        waitFor(() -> main.findViewById(R.id.list) instanceof RecyclerView);
        RecyclerView apps = (RecyclerView) main.findViewById(R.id.list);
        CMSubjectTest.layout(apps);
        apps.findViewHolderForAdapterPosition(entry).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps tab `tab` of the main screen, as the user does, and waits until its page, a `page`, has its view. */
    static Fragment openTab(CMMainUI main, int tab, Class<? extends Fragment> page) throws Exception {
        ((RadioGroup) main.findViewById(R.id.menu)).getChildAt(tab).performClick();
        waitFor(() -> page.isInstance(current(main)) && current(main).getView() != null);
        return current(main);
    }

    /** Lets the drawer slide: time passes and frames are drawn. */
    private static void settle(View view) {
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            view.draw(new android.graphics.Canvas(frame));
        }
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
        // A tab is its icon and title: the checked one in the theme's colour, the others grey.
        assertEquals(null, ((RadioButtonCustom) menu.getChildAt(0)).getButtonDrawable());
        assertEquals(main.getResources().getColor(R.color.theme_normal), ((RadioButtonCustom) menu.getChildAt(0)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.text_secondary), ((RadioButtonCustom) menu.getChildAt(1)).getCurrentTextColor());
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
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(CMBackService.class.getName())));
    }

    @Test
    public void aSecondTapOnTheNewsTabScrollsItsListToTheTop() throws Exception {
        CMMainUI main = loginToMain();
        View news = ((RadioGroup) main.findViewById(R.id.menu)).getChildAt(1);
        news.performClick();
        waitFor(() -> current(main) instanceof CMBrowserNewFragment);
        BaseFragment inner = ((CMBrowserNewFragment) current(main)).currentInnerFragment;
        waitFor(() -> inner.getView() != null
                && ((RecyclerView) inner.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 10);
        RecyclerView list = (RecyclerView) inner.getView().findViewById(R.id.recyclerView);
        list.scrollToPosition(9);
        settle(main.getWindow().getDecorView());
        android.support.v7.widget.LinearLayoutManager rows = (android.support.v7.widget.LinearLayoutManager) list.getLayoutManager();
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        news.performClick();
        news.performClick();
        settle(main.getWindow().getDecorView());
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }

    @Test
    public void drawerShowsTheProfileAndOpensItsRowsAndBackLeavesInSteps() throws Exception {
        CMMainUI main = loginToMain();
        main.OpenLeftMenu();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        settle(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawer_view)));
        waitFor(() -> "Alice Wang".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        LinearLayout lists = (LinearLayout) main.findViewById(R.id.listLayout);
        assertEquals(2, lists.getChildCount());
        RecyclerView first = (RecyclerView) lists.getChildAt(0);
        first.measure(0, 0);
        first.layout(0, 0, 1000, 1000);
        // The favourites row counts the user's favourites from the start.
        waitFor(() -> {
            first.measure(0, 0);
            first.layout(0, 0, 1000, 1000);
            return "(1)".equals(((TextView) first.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.value)).getText().toString());
        });
        first.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMRecentContentFragment);
        // The learning record: grouped by day and year; a tap opens the item.
        DetailActivity record = Robolectric.buildActivity(DetailActivity.class, open).setup().visible().get();
        RecyclerView days = CMSearchListFragmentTest.rowsOf(record.findViewById(R.id.xRecyclerView));
        waitFor(() -> days.getAdapter().getItemCount() >= 3);
        CMSubjectTest.layout(days);
        assertEquals(record.getString(R.string.today), ((TextView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textdate)).getText().toString());
        assertEquals("", ((TextView) days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textdate)).getText().toString());
        assertEquals("2025" + record.getString(R.string.year), ((TextView) days.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textYear)).getText().toString());
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentLayout).performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);

        // The signature: tap, type, and a tap on a row saves it.
        main.findViewById(R.id.showsign).performClick();
        ((EditText) main.findViewById(R.id.editsign)).setText("Always learning");
        first.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.showsign).getVisibility());
        assertEquals("Always learning", main.getSharedPreferences("mysign", 0).getString("alice", ""));
        Class<?>[] pages = {CMMyCenterNewFragment.class, CMSettingFragment.class, CMFeedbackFragment.class};
        int[] buttons = {R.id.headimage, R.id.setting, R.id.feedback};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertTrue(pages[i].isInstance(CMGlobal.getInstance().mDetailFragment));
        }

        main.onBackPressed();
        settle(main.getWindow().getDecorView());
        assertTrue(!drawer.isDrawerOpen(main.findViewById(R.id.drawer_view)));
        main.onBackPressed();
        assertEquals(main.getString(R.string.backpressagain), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("exitflag", false));
    }

    @Test
    public void eachUserSeesTheirOwnLevelTitleAndCounts() throws Exception {
        String[][] users = {{"alice", "alice123", "150/200", "Senior engineer", "(3)", "(2)"}, {"dave", "dave1234", "320/400", "Safety expert", null, "(1)"}};
        for (String[] user : users) {
            CMMainUI main = loginToMain(user[0], user[1]);
            waitFor(() -> user[2].equals(((TextView) main.findViewById(R.id.my_text_bar)).getText().toString()));
            assertEquals(main.getString(R.string.job_title, user[3]), ((TextView) main.findViewById(R.id.jobTitle)).getText().toString());
            if (user[0].equals("dave")) {
                assertTrue(((com.facebook.drawee.view.SimpleDraweeView) main.findViewById(R.id.headimage)).getHierarchy().hasPlaceholderImage());
            }
            RecyclerView rows = (RecyclerView) ((LinearLayout) main.findViewById(R.id.listLayout)).getChildAt(0);
            CMSubjectTest.layout(rows);
            for (int row : new int[] {0, 3}) {
                TextView count = (TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.value);
                assertEquals(user[row == 0 ? 4 : 5], count.getVisibility() == View.VISIBLE ? count.getText().toString() : null);
            }
        }
    }

    @Test
    public void badgesShowUndoneTasksAndUnreadChatsAndLoginIsNeeded() throws Exception {
        com.j256.ormlite.dao.Dao<ChatMessage, Integer> messages =
                XmppConnection.getInstance().getHelper().getDao(ChatMessage.class);
        for (int i = 0; i < 120; i++) {
            ChatMessage m = new ChatMessage();
            m.sessionId = "group1";
            m.content = "hello " + i;
            m.read = i >= 100;
            messages.create(m);
        }
        CMMainUI main = loginToMain();
        RadioButtonCustom app = (RadioButtonCustom) ((RadioGroup) main.findViewById(R.id.menu)).getChildAt(3);
        waitFor(() -> (Boolean) ReflectionHelpers.getField(app, "mBubbleShow"));
        RadioButtonCustom chats = (RadioButtonCustom) ((RadioGroup) main.findViewById(R.id.menu)).getChildAt(5);
        waitFor(() -> "99+".equals(ReflectionHelpers.getField(chats, "mNumber")));
        waitFor(() -> CMMyGroup.getInstance().size() == 2);
        // A main screen that has ended no longer hears the chat list.
        java.util.List<?> hearing = ReflectionHelpers.getField(com.soldenor.mlplayer.hudong.CMChatList.getInstance(), "mListeners");
        org.robolectric.android.controller.ActivityController<CMMainUI> ended = Robolectric.buildActivity(CMMainUI.class, main.getIntent()).setup();
        waitFor(() -> hearing.contains(ReflectionHelpers.getField(ended.get(), "infoListener")));
        ended.pause().stop().destroy();
        assertFalse(hearing.contains(ReflectionHelpers.getField(ended.get(), "infoListener")));

        CMGlobal.getInstance().mLoginUIData.mblogin = false;
        CMMainUI again = Robolectric.buildActivity(CMMainUI.class).create().get();
        assertTrue(again.isFinishing());
        assertEquals(CMLoginUI.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoadErrorShowsItsMessageAndTheFormAgain() throws Exception {
        CMLoginUI ui = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        CMSettings.GetInstance().SetSID("no-such-session");
        CMLoginUI next = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(next.getString(R.string.userorpasserror), ShadowToast.getTextOfLatestToast());
        waitFor(() -> next.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertTrue(!CMGlobal.getInstance().mLoginUIData.mblogin);
    }

    @Test
    public void aPendingPushOpensItsItemAndTheProfileRegistersForPush() throws Exception {
        // The push service's broadcast for an opened notification brings the app up; after login, the item opens.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"cmdtype\":\"course\",\"cmdkeys\":\"course1\"}"));
        waitFor(() -> true);
        assertEquals(CMLoginUI.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        CMMainUI main = loginToMain();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
        assertTrue(!CMGetNewContent.GetInstance().Get_isPush());
        waitFor(() -> com.soldenor.mlplayer.business.CMMyInfo.GetInstance().CompareAlias()
                && com.soldenor.mlplayer.business.CMMyInfo.GetInstance().CompareTags());
    }

    @Test
    public void theBackServiceOpensNewContentByItsKind() throws Exception {
        loginToMain();
        CMGetNewContent.GetInstance().Update();
        waitFor(() -> CMGetNewContent.GetInstance().GetItemCount() == 3);
        // Started plainly, the service shows the first new item as its notification; the tap opens it.
        org.robolectric.android.controller.ServiceController<CMBackService> service = Robolectric.buildService(CMBackService.class,
                new Intent(RuntimeEnvironment.getApplication(), CMBackService.class)).create().startCommand(0, 0);
        android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(R.string.app_name) != null);
        android.app.Notification shown = shadowOf(notifications).getNotification(R.string.app_name);
        assertEquals("News 1", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The update timer's thread is free after an update, so the next hourly update can run.
        java.util.concurrent.CountDownLatch next = new java.util.concurrent.CountDownLatch(1);
        ((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(service.get(), "mTimer")).schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                next.countDown();
            }
        }, 0);
        assertTrue(next.await(5, java.util.concurrent.TimeUnit.SECONDS));
        service.destroy();
        Class<?>[] pages = {CMWmlFragment.class, CMSurveyFragment.class, CMExamExerciseFragment.class};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = i == 0 ? tap : new Intent(RuntimeEnvironment.getApplication(), CMBackService.class).putExtra("index", i);
            Robolectric.buildService(CMBackService.class, intent).create().startCommand(0, i);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(pages[i].isInstance(CMGlobal.getInstance().mDetailFragment));
        }
    }
}
