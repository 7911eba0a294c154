package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.blxt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CMQAAskFragmentTest extends AppTestBase {

    private static Fragment top(CMMainUI main) {
        java.util.List<Fragment> all = main.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    @Test
    public void aQuestionIsCheckedAskedAndListed() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(4).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CMQAListFragment);
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> list.getView() != null);
        ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_ask, 0);
        waitFor(() -> top(main) instanceof CMQAAskFragment && top(main).getView() != null);
        Fragment ask = top(main);
        waitFor(() -> "Work".equals(((Button) ask.getView().findViewById(R.id.cateChoise)).getText().toString()));
        Toolbar bar = (Toolbar) ask.getView().findViewById(R.id.toolbar);

        bar.getMenu().performIdentifierAction(R.id.menu_commit, 0);
        assertEquals(main.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
        EditText text = (EditText) ask.getView().findViewById(R.id.edit);
        text.setText("Where is the safety handbook?");
        bar.getMenu().performIdentifierAction(R.id.menu_commit, 0);
        waitFor(() -> main.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> asked = (Map<?, ?>) server.questions.get(0);
        assertEquals("Where is the safety handbook?", asked.get("question"));
        assertEquals("qc1", asked.get("qcategoryid"));
        waitFor(() -> !(top(main) instanceof CMQAAskFragment));

        // Back on the list, the new question is the first row.
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(list.getView().findViewById(R.id.list));
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        CMSubjectTest.layout(rows);
        assertEquals("Where is the safety handbook?", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        assertTrue(server.questions.size() >= 2);

        // The question's page: its text, and the answers from the server.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        com.soldenor.mlplayer.phone.DetailActivity detail = org.robolectric.Robolectric.buildActivity(
                com.soldenor.mlplayer.phone.DetailActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> detail.findViewById(R.id.question) != null
                && "How do I reset my password?".equals(((TextView) detail.findViewById(R.id.question)).getText().toString()));

        // An answer: empty is refused, a text is kept by the server.
        waitFor(() -> detail.findViewById(R.id.commit) != null);
        detail.findViewById(R.id.commit).performClick();
        assertEquals(main.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edit)).setText("Ask your administrator.");
        ShadowToast.reset();
        detail.findViewById(R.id.commit).performClick();
        waitFor(() -> main.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.answers.get("q1").size());
    }
}
