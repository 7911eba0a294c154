/*
 * Covers the training screens: the user's own trainings tab on the main screen and its detail
 * page, the empty state that leads to the sign-up lists, the server's sign-in web page, and
 * applying for an open training. Tabs inside a DetailActivity are found through shownList, which
 * looks one fragment level down for the page on screen. Several checks rebuild the activity with
 * recreate to see that a page still shows its data once built again. Each test logs in through
 * CMMainUITest and compares what is shown with the test server's data.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMMyTrainListFragmentTest extends AppTestBase {

    /** The rows of the sign-up tab shown. */
    private static RecyclerView shownList(DetailActivity page) {
        // Goes two levels deep, first the activity's fragments and then each one's child fragments
        // where the tabs live; the first child that has a view and a user-visible hint is taken as
        // the tab on screen.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : f.getChildFragmentManager().getFragments()) {
                if (inner.getView() != null && inner.getUserVisibleHint()) {
                    return CMSearchListFragmentTest.rowsOf(inner.getView().findViewById(R.id.list));
                }
            }
        }
        // Null while no tab has a view yet, which is why each caller tests for null before reading
        // the adapter.
        return null;
    }

    @Test
    public void myTrainingsOpenTheirDetail() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(7).performClick();
        // Child 7 of the bottom menu selects the trainings tab; the wait needs the right fragment
        // in R.id.content, its view, and at least one loaded row.
        waitFor(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
            return tab instanceof com.soldenor.mlplayer.train.CMMyTrainListFragment && tab.getView() != null
                    && CMSearchListFragmentTest.rowsOf(tab.getView().findViewById(R.id.list)).getAdapter().getItemCount() >= 1;
        });
        // The content fragment is looked up again because the lambda's local only lived inside the
        // wait.
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.list));
        CMSubjectTest.layout(rows);
        assertEquals("New staff training", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The controller is kept rather than the activity, since recreate replaces the activity
        // and get must be called afterwards to reach the new one.
        org.robolectric.android.controller.ActivityController<DetailActivity> detail =
                Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        // Turned, the page is built again.
        detail.recreate();
        DetailActivity page = detail.get();
        // After recreate the detail views are built anew, so the test waits for the title view
        // before reading any field.
        waitFor(() -> page.findViewById(R.id.train_title) != null);
        assertEquals("New staff training", ((TextView) page.findViewById(R.id.train_title)).getText().toString());
        assertEquals("T-001", ((TextView) page.findViewById(R.id.train_num)).getText().toString());
        // groupuser is formatted with the member count, 2 for this training.
        assertEquals(page.getString(R.string.groupuser, 2), ((TextView) page.findViewById(R.id.train_membe_count)).getText().toString());
        // The content field shows the justempty string rather than any content text.
        assertEquals(page.getString(R.string.justempty), ((TextView) page.findViewById(R.id.train_content)).getText().toString());
        assertEquals("Room 301", ((TextView) page.findViewById(R.id.train_address)).getText().toString());
        page.findViewById(R.id.layout_member).performClick();
        // The member list is a web page; it must show the training's member and leave out a user
        // who is not in it.
        DetailActivity members = Robolectric.buildActivity(DetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(true, webPage(members).contains("Dave Chen") && !webPage(members).contains("Bob Li"));
    }

    @Test
    public void withoutTrainingsTheApplyLinkOpensTheSignUpLists() throws Exception {
        // This account has no trainings, so the tab shows its empty caption instead of rows.
        CMMainUI main = CMMainUITest.loginToMain("bob", "bob12345");
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(7).performClick();
        // isShown also requires every ancestor to be visible, so the caption must really be on
        // screen, not merely present.
        waitFor(() -> main.findViewById(R.id.emptyCap) != null && main.findViewById(R.id.emptyCap).isShown());
        assertEquals(main.getString(R.string.empty_train), ((TextView) main.findViewById(R.id.emptyCap)).getText().toString());
        main.findViewById(R.id.emptyText).performClick();
        // The empty link sets the apply list page as CMGlobal's detail fragment, and its
        // DetailActivity is then built from the started intent.
        assertEquals(true, CMGlobal.getInstance().mDetailFragment instanceof com.soldenor.mlplayer.train.CMApplyListFragment);
        // Bob has applied to nothing: both open trainings are offered.
        org.robolectric.android.controller.ActivityController<DetailActivity> lists =
                Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        // Turned, the page is built again.
        lists.recreate();
        DetailActivity page = lists.get();
        // After the rebuild the visible tab must hold both open trainings.
        waitFor(() -> shownList(page) != null && shownList(page).getAdapter().getItemCount() == 2);
    }

    @Test
    public void signInListIsTheServersPageForTheUser() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // Entry 0 of the application tab yields the intent for the sign-in list, built here
        // without visible since only its web content is read.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, CMMainUITest.tapAppEntry(main, 0)).setup().get();
        String html = webPage(page);
        // The page must show the session's day title and a link to that sign-in's info page.
        assertEquals(true, html.contains("New staff training, day 1") && html.contains("/signin/info?id=sign7"));
    }

    @Test
    public void applyingMovesATrainingToTheAppliedTab() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, CMMainUITest.tapAppEntry(main, 4)).setup().visible().get();
        // A supplier, so each check looks the visible tab up again; the tab on screen changes when
        // the pager moves.
        java.util.function.Supplier<RecyclerView> shownList = () -> shownList(page);
        waitFor(() -> shownList.get() != null && shownList.get().getAdapter().getItemCount() == 1);
        RecyclerView open = shownList.get();
        CMSubjectTest.layout(open);
        assertEquals("Leadership basics", ((TextView) open.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // Applying on the training's page returns its index: the row leaves the open tab.
        open.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The training's page opens inside the same activity, so its apply button is found on page
        // itself.
        waitFor(() -> page.findViewById(R.id.apply) != null);
        assertEquals("Room 101", ((TextView) page.findViewById(R.id.address)).getText().toString());
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.apply).getVisibility());
        page.findViewById(R.id.apply).performClick();
        // Once applying succeeds the training page goes away and findViewById no longer finds the
        // button.
        waitFor(() -> page.findViewById(R.id.apply) == null);
        CMSubjectTest.layout(open);
        // After layout no holder exists for position 0: the only open training has left the list,
        // taking it from one row to none.
        assertEquals(null, open.findViewHolderForAdapterPosition(0));

        // The applied tab loads when it is selected; its rows show their state in its colour.
        ((android.support.v4.view.ViewPager) page.findViewById(R.id.contentViewPagerExam)).setCurrentItem(1);
        // The second tab must be a list other than the open one and hold two rows, the training
        // just applied for among them.
        waitFor(() -> shownList.get() != null && shownList.get() != open && shownList.get().getAdapter().getItemCount() == 2);
        RecyclerView applied = shownList.get();
        CMSubjectTest.layout(applied);
        // Row 0 is still being reviewed and row 1 accepted; each state text is drawn in its own
        // colour resource.
        TextView state = (TextView) applied.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.state);
        assertEquals(page.getString(R.string.train_applied_auditing), state.getText().toString());
        assertEquals(page.getResources().getColor(R.color.text_important), state.getCurrentTextColor());
        state = (TextView) applied.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.state);
        assertEquals(page.getString(R.string.train_applied_success_tag), state.getText().toString());
        assertEquals(page.getResources().getColor(R.color.state_success), state.getCurrentTextColor());
        // An applied training's page offers no Apply.
        applied.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> page.findViewById(R.id.apply) != null);
        // The applied training's page keeps the apply view but sets it GONE, so the view is found
        // and its visibility checked.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.apply).getVisibility());
    }
}
