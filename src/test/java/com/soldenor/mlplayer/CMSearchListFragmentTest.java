/*
 * Tests the search page, reached from the toolbar menu. Its shared helpers reach into the page's
 * views. rowsOf digs the RecyclerView out of an XRecyclerView by its fixed child layout, and
 * search types a keyword and fires the keyboard's search action. The first test searches courses,
 * checks one result row's texts against the server's course data and opens it. It then checks that
 * the keyword lands in the history, which survives into a new search page and can be cleared. The
 * second test switches the search type to questions through the toolbar popup and opens a question
 * result.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMSearchListFragmentTest extends AppTestBase {

    /** The rows inside an XRecyclerView (whose inner list has the same id as it). */
    static RecyclerView rowsOf(View xlist) {
        // The hierarchy is fixed: child 0 of the XRecyclerView is a refresh container whose first
        // child's first child is the list; any other shape throws ClassCastException.
        android.view.ViewGroup refresh = (android.view.ViewGroup) ((android.view.ViewGroup) xlist).getChildAt(0);
        return (RecyclerView) ((android.view.ViewGroup) refresh.getChildAt(0)).getChildAt(0);
    }

    static void search(DetailActivity page, String key) {
        // The search field is the first child of the titleSearch layout, not a view with its own
        // id.
        EditText edit = (EditText) ((LinearLayout) page.findViewById(R.id.titleSearch)).getChildAt(0);
        edit.setText(key);
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would; just setting the
        // text does not search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsCoursesKeepsKeywordsAndOpensResults() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        search(page, "Course 1");
        com.soldenor.mlplayer.ui.recyclerview.XRecyclerView list =
                (com.soldenor.mlplayer.ui.recyclerview.XRecyclerView) page.findViewById(R.id.recyclerView);
        // The XRecyclerView's own item count is polled, because results arrive from the server
        // after the search starts.
        waitFor(() -> list.getItemCount() >= 4);
        RecyclerView rows = rowsOf(list);
        CMSubjectTest.layout(rows);
        // A row says what each of its numbers counts.
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Course 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The view-count and comment-count texts are formatted from the server's "vc" and
        // "commentcount" values, so the row must label each number with its resource string.
        assertEquals(page.getString(R.string.pvl, String.valueOf(server.course("course1").get("vc"))), ((TextView) row.findViewById(R.id.vc)).getText().toString());
        assertEquals("Published 2026-11-11", ((TextView) row.findViewById(R.id.pubdate)).getText().toString());
        assertEquals(page.getString(R.string.commentl, String.valueOf(server.course("course1").get("commentcount"))), ((TextView) row.findViewById(R.id.comment)).getText().toString());
        row.performClick();
        // A course result opens CMCourseInfoFragment, observed through CMGlobal's mDetailFragment.
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
        // An empty search shows the history list instead of results; the keyword just searched is
        // at its top.
        search(page, "");
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutHistory).getVisibility());
        assertEquals("Course 1", ((CMSearchListFragment.HistoryAdapter) ((RecyclerView) page.findViewById(R.id.historyRecycler)).getAdapter()).getItem(0));

        // The keyword is kept: a new search page lists it, and "clear" empties the list.
        bar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        // A fresh search page must read the stored history, so exactly one keyword is listed.
        DetailActivity again = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutHistory).getVisibility());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.historyRecycler)).getAdapter().getItemCount());
        // Clearing asks for confirmation; only the dialog's positive button empties the history.
        again.findViewById(R.id.clearHistory).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is already true still lets the main looper run the dialog's queued
        // click before the visibility check.
        waitFor(() -> true);
        assertEquals(View.GONE, again.findViewById(R.id.layoutHistory).getVisibility());
    }

    @Test
    public void theTypeMenuSearchesQuestionsAndAResultOpensTheQuestion() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        ((Toolbar) CMMainUITest.openTab(main, 2, CMHomePageFragment.class).getView().findViewById(R.id.toolbar))
                .getMenu().performIdentifierAction(R.id.menu_search, 0);
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        Toolbar bar = (Toolbar) page.findViewById(R.id.toolbar);
        // The type menu opens from the toolbar's ImageButton, which has no id, so every
        // ImageButton child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // The type list lives in a PopupWindow, found as the application's latest popup.
        android.widget.PopupWindow types = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(types.isShowing());
        RecyclerView menu = (RecyclerView) types.getContentView().findViewById(R.id.listview);
        CMSubjectTest.layout(menu);
        // Item 1 of the popup is the question type; choosing it must close the popup.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(!types.isShowing());
        search(page, "password");
        com.soldenor.mlplayer.ui.recyclerview.XRecyclerView list =
                (com.soldenor.mlplayer.ui.recyclerview.XRecyclerView) page.findViewById(R.id.recyclerView);
        // Exactly one question matches "password" on the server.
        waitFor(() -> list.getItemCount() == 1);
        RecyclerView rows = rowsOf(list);
        CMSubjectTest.layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A question result opens CMQDetailFragment inside the same page, so the page's fragment
        // manager is polled rather than a started activity.
        waitFor(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CMQDetailFragment));
    }
}
