/*
 * Opens courses from the course tab's list of new courses and checks the course page: loading, a
 * like that counts once, favourite on and off, a page recreated after a turn, a course the server
 * refuses, coursewares, comments and a download. The tests set up their cases through the test
 * server's state (liked, favorites, lockedCourse, inbox and course data) and read it back to check
 * what the app sent. Row n of the list is course n+1: row 0 shows "Course 1" and is refused once
 * "course1" is locked, row 1 has the courseware "course2-w1", and row 2 downloads
 * "course3-w1.mp4".
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CMCourseInfoFragmentTest extends AppTestBase {

    /** Opens course `row` of the course tab's list of new courses. */
    static DetailActivity openCourse(CMMainUI main, int row) throws Exception {
        // courseAt returns the controller for tests that need to recreate the page; openCourse
        // only needs the activity.
        return courseAt(main, row).get();
    }

    static org.robolectric.android.controller.ActivityController<DetailActivity> courseAt(CMMainUI main, int row) throws Exception {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // A one-element array lets the lambda hand the found fragment out, since a lambda can only
        // use effectively final locals.
        Fragment[] inner = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // A match needs an inner fragment with the order "new", a view, and at least ten
                // rows loaded. When several match, the last one found is kept.
                if (f instanceof CMBrowserNewFragment.CMBrowserInnerFragment && f.getView() != null
                        && "new".equals(f.getArguments().getString("order"))
                        && CMSearchListFragmentTest.rowsOf(f.getView()).getAdapter().getItemCount() >= 10) {
                    inner[0] = f;
                }
            }
            return inner[0] != null;
        });
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(inner[0].getView());
        CMSubjectTest.layout(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // visible() attaches the page's window so that its views are laid out and can be clicked.
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
    }

    @Test
    public void aCourseLoadsCanBeLikedOnceAndFavoured() throws Exception {
        // The server is static and lives for the whole JVM, so alice's likes and favourites are
        // cleared first. Otherwise the first click could already count as a repeated like.
        server.liked.remove("alice");
        server.favorites.remove("alice");
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = openCourse(main, 0);
        waitFor(() -> "Course 1".equals(((TextView) page.findViewById(R.id.course_title)).getText().toString()));
        page.findViewById(R.id.pvbutton).performClick();
        waitFor(() -> page.getString(R.string.ratingsuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The second like is checked right after the click, with no wait, so the app must show the
        // duplicate toast at once.
        page.findViewById(R.id.pvbutton).performClick();
        assertEquals(page.getString(R.string.duplicaterating), ShadowToast.getTextOfLatestToast());

        Toolbar bar = (Toolbar) page.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.menu_fav, 0);
        waitFor(() -> page.getString(R.string.favoritesuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The server's favourites for alice go from one course to none as the menu item is toggled
        // twice.
        assertEquals(1, server.favorites.get("alice").size());
        bar.getMenu().performIdentifierAction(R.id.menu_fav, 0);
        waitFor(() -> page.getString(R.string.unfavoritesuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.favorites.get("alice").size());
    }

    @Test
    public void aTurnedCoursePageShowsEachOfItsPagesOnce() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // recreate() rebuilds the activity the way a configuration change such as a rotation does.
        // The number of child fragments under the content fragment must be the same before and
        // after, so the course's pages are not added a second time.
        org.robolectric.android.controller.ActivityController<DetailActivity> course = courseAt(main, 1);
        CMVideoUITest.wares(course.get());
        int pages = course.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager().getFragments().size();
        course.recreate();
        CMVideoUITest.wares(course.get());
        Fragment info = course.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(pages, info.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aCourseTheServerRefusesSaysSo() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // course1 is locked only for this test, and finally sets lockedCourse back to "course12"
        // for the tests after it.
        server.lockedCourse = "course1";
        try {
            DetailActivity page = openCourse(main, 0);
            // Waits for a showing AlertDialog whose message is the nopowercourse text.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(page.getString(R.string.nopowercourse), message.getText().toString());
        } finally {
            server.lockedCourse = "course12";
        }
    }

    @Test
    public void aCoursewareOpensInThePlayerOrAsAPage() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = openCourse(main, 1);
        RecyclerView wares = CMVideoUITest.wares(page);
        // The second courseware opens as a CMWmlFragment page, and openVideo also finds a player
        // intent whose current item is "course2-w1".
        wares.findViewHolderForAdapterPosition(1).itemView.performClick();
        org.junit.Assert.assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMWmlFragment);
        org.junit.Assert.assertTrue(CMVideoUITest.openVideo(page) != null);
        assertEquals("course2-w1", CMGlobal.getInstance().mPlayUIData.item.GetID());
    }

    @Test
    public void theCommentsTabListsCommentsAndANewOneIsCounted() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = openCourse(main, 0);
        waitFor(() -> "Course 1".equals(((TextView) page.findViewById(R.id.course_title)).getText().toString()));
        ((android.support.v4.view.ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitFor(() -> page.findViewById(R.id.commentLayout) != null);
        View comments = (View) page.findViewById(R.id.commentLayout).getParent();
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(comments.findViewById(R.id.list));
        waitFor(() -> rows.getAdapter().getItemCount() >= 1);

        comments.findViewById(R.id.commit).performClick();
        // An empty comment is refused at once with the content_isempty toast, with no wait.
        assertEquals(page.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) comments.findViewById(R.id.edit)).setText("Useful, thanks.");
        comments.findViewById(R.id.commit).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        CMSubjectTest.layout(rows);
        // The new comment comes first, prefixed with the commenter's name.
        assertEquals("Alice Wang: Useful, thanks.", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // The course's row in the course list counts the new comment.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView courses = CMSearchListFragmentTest.rowsOf(tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> "new".equals(f.getArguments().getString("order"))).findFirst().get().getView().findViewById(R.id.list));
        // notifyDataSetChanged rebinds the course list's rows so that they show the comment count
        // the app now holds. The expected text is the commentl string filled with the server's
        // commentcount for course1.
        courses.getAdapter().notifyDataSetChanged();
        CMSubjectTest.layout(courses);
        assertEquals(page.getString(R.string.commentl, String.valueOf((Integer) server.course("course1").get("commentcount"))),
                ((TextView) courses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void aDownloadedCourseIsCountedListedAndPlaysFromItsFile() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = openCourse(main, 2);
        CMVideoUITest.wares(page);
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_download, 0);
        assertEquals(page.getString(R.string.adddownsucc), ShadowToast.getTextOfLatestToast());
        java.io.File video = new java.io.File(CMGlobal.getDownloadDir(), "course3-w1.mp4");
        waitFor(video::exists);

        // The drawer counts it and its row opens the downloads page, which lists the course.
        main.OpenLeftMenu();
        RecyclerView menu = (RecyclerView) ((android.widget.LinearLayout) main.findViewById(R.id.listLayout)).getChildAt(0);
        menu.getAdapter().notifyDataSetChanged();
        CMSubjectTest.layout(menu);
        // The drawer's second row counts the one downloaded course, and its click opens the
        // downloads page.
        assertEquals("(1)", ((TextView) menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value)).getText().toString());
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        DetailActivity downloads = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(downloads.findViewById(R.id.list));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        CMSubjectTest.layout(rows);
        assertEquals("Course 3", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // Its video plays from the downloaded file.
        CMVideoUI player = Robolectric.buildActivity(CMVideoUI.class, CMVideoUITest.openVideo(page)).setup().get();
        android.widget.VideoView screen = CMVideoUITest.screen(player);
        assertEquals(video.getPath(), shadowOf(screen).getVideoPath());
    }
}
