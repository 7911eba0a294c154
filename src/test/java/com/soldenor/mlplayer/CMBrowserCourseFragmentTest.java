/*
 * Logs in through CMMainUITest.loginToMain and drives the course tab: the banner's two pages, the
 * most viewed list, the category grid with its detail page and sub-categories, and the culture
 * tab. The app loads its data from the test server over the network, so each step first polls with
 * waitFor until the views hold that data. It then lays lists out with CMSubjectTest.layout so that
 * view holders exist before they are read or clicked. The titles and counts asserted are the ones
 * the server returns.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMBrowserCourseFragmentTest extends AppTestBase {

    /** A course list on the page with this many rows, or null. */
    static RecyclerView listOf(android.support.v4.app.FragmentActivity page, int rows) {
        // Looks through the child fragments of each top-level fragment for a
        // CMBrowserInnerFragment whose list has exactly rows items. Matching on the count tells
        // apart inner lists that share the same view id. It returns null until such a list has
        // loaded, which is what waitFor polls for.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : f.getChildFragmentManager().getFragments()) {
                if (inner instanceof CMBrowserNewFragment.CMBrowserInnerFragment && inner.getView() != null
                        && CMSearchListFragmentTest.rowsOf(inner.getView().findViewById(R.id.list)).getAdapter().getItemCount() == rows) {
                    return CMSearchListFragmentTest.rowsOf(inner.getView().findViewById(R.id.list));
                }
            }
        }
        return null;
    }

    @Test
    public void theBannerAndTheCategoryGridOpenTheirPages() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        waitFor(() -> "Safety first".equals(((TextView) main.findViewById(R.id.headtitle)).getText().toString()));
        ViewPager banner = (ViewPager) main.findViewById(R.id.headfliper);
        // The click waits until the first banner page has its image, not only its title.
        waitFor(() -> ((com.facebook.drawee.view.SimpleDraweeView) banner.getChildAt(0)).getHierarchy().hasImage());
        banner.getChildAt(0).performClick();
        // The first banner item opens a course page as the detail fragment; the second, once
        // turned to, opens a subject page.
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
        banner.setCurrentItem(1);
        waitFor(() -> "Safety month".equals(((TextView) main.findViewById(R.id.headtitle)).getText().toString()));
        banner.getChildAt(1).performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMSubjectDetailFragment);

        // The second tab lists the most viewed courses first.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // The most viewed list is the inner fragment whose "order" argument is "hot". The wait
        // holds until it shows at least ten rows, so its first row is final before it is read.
        waitFor(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> "hot".equals(f.getArguments().getString("order"))
                && f.getView() != null && CMSearchListFragmentTest.rowsOf(f.getView().findViewById(R.id.list)).getAdapter().getItemCount() >= 10));
        RecyclerView hot = CMSearchListFragmentTest.rowsOf(tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> "hot".equals(f.getArguments().getString("order"))).findFirst().get().getView().findViewById(R.id.list));
        CMSubjectTest.layout(hot);
        assertEquals("Course 12", ((TextView) hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // Thirteen categories: four rows show until "more" opens the grid.
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The collapsed grid holds 12 cells; after the click on bottomLayout it holds 15.
        assertEquals(12, grid.getAdapter().getCount());
        main.findViewById(R.id.bottomLayout).performClick();
        assertEquals(15, grid.getAdapter().getCount());
        CMSubjectTest.layout(grid);
        grid.getChildAt(0).performClick();
        // getNextStartedActivity hands over the intent the cell's click started; building
        // DetailActivity from it runs the page the app would open.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertEquals("Management", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        // The category page is loaded once one of its inner lists shows six courses.
        waitFor(() -> listOf(page, 6) != null);

        // A sub-category lists its own courses.
        RecyclerView cats = (RecyclerView) page.findViewById(R.id.recyclerView);
        CMSubjectTest.layout(cats);
        assertEquals("Planning", ((TextView) cats.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textView)).getText().toString());
        cats.findViewHolderForAdapterPosition(2).itemView.performClick();
        // idleFor moves the looper clock 300 ms so that work posted with a delay runs; idle()
        // alone runs only what is due now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitFor(() -> listOf(page, 2) != null);
        RecyclerView rows = listOf(page, 2);
        CMSubjectTest.layout(rows);
        assertEquals("Course 5", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // A sub-category with its own children offers them in a dialog.
        CMSubjectTest.layout(cats);
        // The second sub-category has children of its own, so its click shows a dialog rather than
        // a list. The dialog's content view holds that list as its first child.
        cats.findViewHolderForAdapterPosition(1).itemView.performClick();
        android.app.Dialog children = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(children.isShowing());
        RecyclerView teams = (RecyclerView) ((android.view.ViewGroup) children.findViewById(android.R.id.content)).getChildAt(0);
        CMSubjectTest.layout(teams);
        teams.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking a child closes the dialog and loads that child's courses.
        assertTrue(!children.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The list is laid out again on every poll because its rows change when the child's
        // courses arrive.
        waitFor(() -> {
            RecyclerView team = listOf(page, 2);
            if (team == null) {
                return false;
            }
            CMSubjectTest.layout(team);
            return "Course 1".equals(((TextView) team.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        });
    }

    @Test
    public void theCultureTabListsACategoryAndARowOpensIt() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        CMBrowserCourseFragment courses = (CMBrowserCourseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Waits until the banner's timer is running, so that the null asserted after the tab
        // switch shows the timer was stopped.
        waitFor(() -> courses.mCourseTopPicAdapter != null && courses.mCourseTopPicAdapter.mTimer != null);
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(8).performClick();
        waitFor(() -> main.findViewById(R.id.list) != null
                && CMSearchListFragmentTest.rowsOf(main.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        // The course tab's banner stops turning with its view.
        assertEquals(null, courses.mCourseTopPicAdapter.mTimer);
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(main.findViewById(R.id.list));
        CMSubjectTest.layout(rows);
        assertEquals("Founded in 1998", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        RecyclerView cats = (RecyclerView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        CMSubjectTest.layout(cats);
        cats.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the second category in the header row reloads the list with two rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        CMSubjectTest.layout(rows);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The row opens a DetailActivity whose web view loads a page from the server; the page's
        // text is fetched and checked.
        assertTrue(webPage(page).contains("Customers first"));
    }
}
