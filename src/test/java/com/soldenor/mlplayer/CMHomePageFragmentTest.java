/*
 * Exercises the home tab, which the menu's third child opens, after login: the banner and course
 * rows, a section whose kind the app does not know, and the function grid with its counts and
 * entries. openHome waits for the seven rows that the server's home data produces and lays them
 * out before they are read. The tests also change the server's home list and read its inbox; the
 * test that adds a section removes it again in finally.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMHomePageFragmentTest extends AppTestBase {

    private static RecyclerView openHome(CMMainUI main) throws Exception {
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(2).performClick();
        // Seven rows are expected from the server's home data; a different count keeps the wait
        // going until it times out.
        waitFor(() -> main.findViewById(R.id.homeRecyclerView) != null
                && CMSearchListFragmentTest.rowsOf(main.findViewById(R.id.homeRecyclerView)).getAdapter().getItemCount() == 7);
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(main.findViewById(R.id.homeRecyclerView));
        CMSubjectTest.layout(rows);
        return rows;
    }

    @Test
    public void theBannerAndTheCourseRowsOpenTheirCourse() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        RecyclerView rows = openHome(main);
        // The banner's first item is Course 1. Row 3 shows Course 1, and a click on row 4 opens
        // Course 2.
        assertEquals("Course 1", ((TextView) main.findViewById(R.id.headtitle)).getText().toString());
        ((ViewPager) main.findViewById(R.id.headfliper)).getChildAt(0).performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
        assertEquals("Course 1", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.title)).getText().toString());
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        DetailActivity course = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> "Course 2".equals(((TextView) course.findViewById(R.id.course_title)).getText().toString()));
    }

    @Test
    public void aSectionOfAKindTheAppDoesNotKnowTakesAnEmptyRow() throws Exception {
        // A section with the flag "poll" is added to the server's home list, which gives eight
        // rows instead of seven.
        server.home.add(java.util.Map.of("id", "home-poll", "flag", "poll", "title", "Poll",
                "items", java.util.List.of(java.util.Map.of("id", "poll1", "title", "Which course next?"))));
        try {
            CMMainUI main = CMMainUITest.loginToMain();
            ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(2).performClick();
            waitFor(() -> main.findViewById(R.id.homeRecyclerView) != null
                    && CMSearchListFragmentTest.rowsOf(main.findViewById(R.id.homeRecyclerView)).getAdapter().getItemCount() == 8);
            RecyclerView rows = CMSearchListFragmentTest.rowsOf(main.findViewById(R.id.homeRecyclerView));
            // Scrolled down to the end of a screen's height, as a user does.
            waitFor(() -> {
                // The list is measured and laid out at 320 by 400 on every poll until its layout
                // manager counts all eight items. The fixed size gives the scroll below a screen
                // to move through.
                rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 320, 400);
                return rows.getLayoutManager().getItemCount() == 8;
            });
            // Scrolling 10000 pixels goes past the end, so the last row is laid out and its holder
            // exists. A zero height for it shows the unknown section takes an empty row.
            rows.scrollBy(0, 10000);
            assertEquals(0, rows.findViewHolderForAdapterPosition(7).itemView.getHeight());
        } finally {
            // Removes the last entry, the poll section added above.
            server.home.remove(server.home.size() - 1);
        }
    }

    @Test
    public void theFunctionGridShowsCountsAndOpensEachEntry() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        RecyclerView rows = openHome(main);
        // The function grid sits in row 6, which has to be scrolled to and laid out before its
        // holder exists.
        rows.scrollToPosition(6);
        CMSubjectTest.layout(rows);
        GridView grid = (GridView) rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.gridView);
        // The counts come from the server, so the grid is laid out again on each poll until the
        // message box shows 2; the next cell shows 3.
        waitFor(() -> {
            CMSubjectTest.layout(grid);
            return "2".equals(((TextView) grid.getChildAt(0).findViewById(R.id.sessionnum)).getText().toString());
        });
        assertEquals("3", ((TextView) grid.getChildAt(1).findViewById(R.id.sessionnum)).getText().toString());

        // The message box: the count hides once tapped; the page shows the messages and marks them read.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> CMQAAskFragmentTest.top(main) instanceof CMPushMsgFragment);
        assertTrue(webPage(main).contains("Welcome to the learning app"));
        main.onBackPressed();
        // Leaving the message page makes the app mark alice's messages read on the server; the
        // wait holds until every one is read.
        waitFor(() -> server.inbox.get("alice").stream().allMatch(m -> (Boolean) m.get("read")));
        CMSubjectTest.layout(rows);
        GridView again = (GridView) rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.gridView);
        CMSubjectTest.layout(again);
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.sessionnum).getVisibility());

        // pages and shown are matched by cell index, and cell 0 is covered above, so the loop
        // starts at 1. A null in shown checks only the page type.
        Class<?>[] pages = {CMPushMsgFragment.class, CMTaskListFragment.class, CMExamCenterFragment.class, CMSurveyReportFragment.class,
                CMContactsFragment.class, CMWmlFragment.class, CMCourseDownloadFragment.class, CMFavoriteFragment.class};
        // Web pages show the server's page; list pages list their rows, and a row opens its own page.
        String[] shown = {null, "Finish Course 1", "Where is the fire exit?", "Staff survey", "<h3>Bob Li</h3>", "Your points: 150", null, null};
        for (int i = 1; i < pages.length; i++) {
            again.performItemClick(again.getChildAt(i), i, i);
            Class<?> expected = pages[i];
            waitFor(() -> CMQAAskFragmentTest.top(main).getClass() == expected);
            Fragment page = CMQAAskFragmentTest.top(main);
            // A list page must list rows, and its first row opens a DetailActivity whose web page
            // contains the text. Any other page is a web page shown in the main activity itself.
            if (page instanceof CMListPageFragment && shown[i] != null) {
                RecyclerView list = CMSearchListFragmentTest.rowsOf(page.getView().findViewById(R.id.list));
                waitFor(() -> list.getAdapter().getItemCount() >= 1);
                CMSubjectTest.layout(list);
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
                assertTrue(webPage(Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()).contains(shown[i]));
            } else if (shown[i] != null) {
                assertTrue(webPage(main).contains(shown[i]));
            }
            main.onBackPressed();
            // Back must first remove the page before the next cell is tapped.
            waitFor(() -> CMQAAskFragmentTest.top(main) != page);
        }
    }
}
