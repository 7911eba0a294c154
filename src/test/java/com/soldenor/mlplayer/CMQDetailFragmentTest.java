/*
 * Tests the question detail page end to end, from the Q&A tab list to the server's stored state.
 * openQuestion finds the row whose title matches, clicks it, and builds the DetailActivity from
 * the intent that click started. The test then works through the page in order as the logged-in
 * asker: following the question, liking an answer twice, picking the best answer and opening the
 * question's picture. Each action is checked both on screen and in the shared `server` object's
 * maps of follows, likes and questions.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CMQDetailFragmentTest extends AppTestBase {

    /** Opens the question with this title from the Q&A tab. */
    static DetailActivity openQuestion(CMMainUI main, String title) throws Exception {
        // The list fragment at tab 4 is expected to be a CMQAListFragment; its rows come from the
        // server asynchronously.
        Fragment list = CMMainUITest.openTab(main, 4, CMQAListFragment.class);
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(list.getView().findViewById(R.id.list));
        // The adapter count can be reached before any row view exists, so the layout call below is
        // what creates child views to search.
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        CMSubjectTest.layout(rows);
        // Only children created by the layout are scanned, so the wanted question must fall within
        // the laid-out height; if no title matches, nothing is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows without a title view are skipped rather than cast, so mixed row types in the
            // list do not throw.
            if (row.findViewById(R.id.title) != null && title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
            }
        }
        // Robolectric records the started intent instead of launching it; building the activity
        // from that intent opens the page the click asked for.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // The title check confirms the detail loaded the same question that was clicked, not just
        // any question.
        waitFor(() -> page.findViewById(R.id.question) != null
                && title.equals(((TextView) page.findViewById(R.id.question)).getText().toString()));
        return page;
    }

    @Test
    public void theAskerFollowsLikesOnceAndPicksTheBestAnswer() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = openQuestion(main, "Which safety shoes should I buy?");
        // The toolbar shows the "my question" string, which the test relies on to mean the
        // logged-in user is the asker.
        assertEquals(page.getString(R.string.qadetail_my), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(page.findViewById(R.id.recyclerView));
        // Three items: the question at position 0 and two answers at positions 1 and 2, as the
        // later position lookups assume.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        CMSubjectTest.layout(rows);

        ((android.widget.EditText) page.findViewById(R.id.edit)).setText("draft answer");
        page.findViewById(R.id.butAttention).performClick();
        // Success is checked on the server first: the follow must be stored as "q2" under user
        // "alice".
        waitFor(() -> server.follows.getOrDefault("alice", java.util.Set.of()).contains("q2"));
        // The list is laid out on every poll because the follow may rebuild rows, dropping the
        // holder at position 1 until the next layout.
        waitFor(() -> {
            CMSubjectTest.layout(rows);
            return ((CheckBox) page.findViewById(R.id.butAttention)).isChecked() && rows.findViewHolderForAdapterPosition(1) != null;
        });
        // Following is no answer: the typed answer stays.
        assertEquals("draft answer", ((android.widget.EditText) page.findViewById(R.id.edit)).getText().toString());

        View like = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pv);
        like.performClick();
        // The first like must reach the server as answer "a2" before the second click, so the
        // second is judged a duplicate and answered with the commentlikdupli toast.
        waitFor(() -> server.likedAnswers.getOrDefault("alice", java.util.Set.of()).contains("a2"));
        like.performClick();
        assertEquals(page.getString(R.string.commentlikdupli), ShadowToast.getTextOfLatestToast());

        // The asker picks Dave's answer: the question is resolved and the answer shows first as the best.
        rows.scrollToPosition(2);
        CMSubjectTest.layout(rows);
        // The qadebest control must be visible on an answer row, because only the asker gets to
        // pick the best answer.
        View best = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.qadebest);
        assertEquals(View.VISIBLE, best.getVisibility());
        best.performClick();
        // After the pick the list reorders: the chosen answer moves to position 1 and carries the
        // qarightansw label, so each poll scrolls back and lays out again before checking.
        waitFor(() -> {
            rows.scrollToPosition(1);
            CMSubjectTest.layout(rows);
            RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(1);
            return first != null && "Ask the safety team.".equals(((TextView) first.itemView.findViewById(R.id.title)).getText().toString())
                    && page.getString(R.string.qarightansw).equals(((TextView) first.itemView.findViewById(R.id.qadetailtext)).getText().toString());
        });
        // Questions on the server are plain maps; get() throws if "q2" is absent, which fails the
        // test.
        Map<?, ?> q2 = (Map<?, ?>) server.questions.stream().filter(q -> "q2".equals(((Map<?, ?>) q).get("id"))).findFirst().get();
        assertEquals(true, q2.get("isresolved"));

        // The question's picture opens full screen.
        rows.scrollToPosition(0);
        CMSubjectTest.layout(rows);
        // Opening the picture is observed through CMGlobal's mDetailFragment, which the click sets
        // to the full-screen image fragment.
        page.findViewById(R.id.detail_qaimage).performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMQdeletImageFragement);
    }
}
