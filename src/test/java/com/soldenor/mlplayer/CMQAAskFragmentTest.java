/*
 * Tests asking and answering in the question tab. top picks the page last in the main screen's
 * fragment list, and pickPicture plays the album picker with a small generated PNG, returning its
 * bytes to compare with what the server stored. The tests check that empty questions and answers
 * are refused, that a question and an answer with a picture reach the server, and that a failed
 * try keeps its picture. They also leave an ask page whose categories could not load, and send a
 * question with an expert, a reward, a picture and anonymity whose draft survives a close.
 */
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

    /** The page shown last over the main screen. */
    static Fragment top(CMMainUI main) {
        java.util.List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // An empty fragment list would make get(-1) throw IndexOutOfBoundsException, so callers
        // only use this once some page has been added.
        return all.get(all.size() - 1);
    }

    /** Taps the picture button, picks "from the album" and hands back a small PNG; its bytes. */
    static byte[] pickPicture(android.app.Activity page, android.view.View button, String name) throws Exception {
        button.performClick();
        // The picture button opens a dialog, and its album button starts the pick for a result.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_album).performClick();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(page.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A 4 by 4 bitmap compressed as PNG gives a real image file; try-with-resources closes
            // the stream before the bytes are read back.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The bytes are read from the file itself, so the caller compares the server's copy with
        // exactly what was handed over.
        byte[] bytes = java.nio.file.Files.readAllBytes(photo.toPath());
        // receiveResult returns the file URI to the page as the picker's RESULT_OK answer.
        org.robolectric.Shadows.shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        return bytes;
    }

    @Test
    public void aQuestionIsCheckedAskedAndListed() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // Tab 4 of the main screen holds the question list.
        Fragment list = CMMainUITest.openTab(main, 4, CMQAListFragment.class);
        ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_ask, 0);
        waitFor(() -> top(main) instanceof CMQAAskFragment && top(main).getView() != null);
        Fragment ask = top(main);
        // Committing waits until the category button reads Work, the category the server then
        // stores as qc1.
        waitFor(() -> "Work".equals(((Button) ask.getView().findViewById(R.id.cateChoise)).getText().toString()));
        Toolbar bar = (Toolbar) ask.getView().findViewById(R.id.toolbar);

        bar.getMenu().performIdentifierAction(R.id.menu_commit, 0);
        assertEquals(main.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
        EditText text = (EditText) ask.getView().findViewById(R.id.edit);
        text.setText("Where is the safety handbook?");
        bar.getMenu().performIdentifierAction(R.id.menu_commit, 0);
        waitFor(() -> main.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the newest question at index 0.
        Map<?, ?> asked = (Map<?, ?>) server.questions.get(0);
        assertEquals("Where is the safety handbook?", asked.get("question"));
        assertEquals("qc1", asked.get("qcategoryid"));
        // A successful commit closes the ask page and returns to the list.
        waitFor(() -> !(top(main) instanceof CMQAAskFragment));

        // Back on the list, the new question is the first row.
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(list.getView().findViewById(R.id.list));
        // At least two rows: the new question at position 0 and an existing one at position 1,
        // which is opened below.
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        CMSubjectTest.layout(rows);
        assertEquals("Where is the safety handbook?", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        assertTrue(server.questions.size() >= 2);

        // The question's page: its text, and the answers from the server.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        com.soldenor.mlplayer.phone.DetailActivity detail = org.robolectric.Robolectric.buildActivity(
                com.soldenor.mlplayer.phone.DetailActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // Position 1 is a question already on the server; its page shows the text in
        // R.id.question.
        waitFor(() -> detail.findViewById(R.id.question) != null
                && "How do I reset my password?".equals(((TextView) detail.findViewById(R.id.question)).getText().toString()));

        // An answer: empty is refused, a text is kept by the server.
        waitFor(() -> detail.findViewById(R.id.commit) != null);
        detail.findViewById(R.id.commit).performClick();
        assertEquals(main.getString(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edit)).setText("Ask your administrator.");
        // With a picture, which stays for the next try when a try fails; picked once the page has loaded.
        waitFor(() -> !server.busy());
        byte[] picture = pickPicture(detail, detail.findViewById(R.id.takepicture), "admin.png");
        RecyclerView answers = CMSearchListFragmentTest.rowsOf(detail.findViewById(R.id.recyclerView));
        waitFor(() -> {
            CMSubjectTest.layout(answers);
            return detail.findViewById(R.id.btnDelete).getVisibility() == android.view.View.VISIBLE;
        });
        // The sessions are copied before being cleared so finally can restore them; without a
        // session the server rejects the commit and the page shows userorpasserror.
        Map<String, com.soldenor.lms.LmsServer.User> sessions = new java.util.HashMap<>(server.sessions);
        server.sessions.clear();
        try {
            detail.findViewById(R.id.commit).performClick();
            waitFor(() -> main.getString(R.string.userorpasserror).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.sessions.putAll(sessions);
        }
        // The toast record is cleared, so the wait below can only match a toast raised by the
        // retry.
        ShadowToast.reset();
        detail.findViewById(R.id.commit).performClick();
        waitFor(() -> main.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        // q1 now has two answers, the existing one and this one at index 1; that answer's id keys
        // the stored picture, so the picture survived the failed try.
        assertEquals(2, server.answers.get("q1").size());
        org.junit.Assert.assertArrayEquals(picture,
                server.questionPictures.get(((Map<?, ?>) server.answers.get("q1").get(1)).get("id")));

        // The list counts the new answer.
        ((com.soldenor.mlplayer.ui.recyclerview.XRecyclerView) list.getView().findViewById(R.id.list)).refreshData();
        // After refreshData the answered question's row must show the answerda label followed by
        // the new count, 2.
        waitFor(() -> {
            CMSubjectTest.layout(rows);
            return (main.getString(R.string.answerda) + " 2").equals(((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment)).getText().toString());
        });
    }

    @Test
    public void anAskPageWhoseCategoriesFailToLoadCanBeLeft() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        Toolbar listBar = (Toolbar) CMMainUITest.openTab(main, 4, CMQAListFragment.class).getView().findViewById(R.id.toolbar);
        // The categories are not loaded yet, as at the first start, and the session has expired.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.soldenor.mlplayer.business.CMQACategory.class, "gCMQACategory", null);
        // The static category cache is cleared by reflection together with the sessions, so the
        // ask page must load its categories and that load fails.
        Map<String, com.soldenor.lms.LmsServer.User> sessions = new java.util.HashMap<>(server.sessions);
        server.sessions.clear();
        try {
            listBar.getMenu().performIdentifierAction(R.id.menu_ask, 0);
            waitFor(() -> top(main) instanceof CMQAAskFragment && top(main).getView() != null);
            // A real pause gives the failing request time to start before the wait for an idle
            // server.
            Thread.sleep(300);
            waitFor(() -> !server.busy());
            // After the failed load, back must still close the ask page.
            main.onBackPressed();
            waitFor(() -> !(top(main) instanceof CMQAAskFragment));
        } finally {
            server.sessions.putAll(sessions);
        }
    }

    @Test
    public void aQuestionNamesAnExpertCarriesARewardAndAPictureAndItsDraftIsKept() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain("bob", "bob12345");
        // The profile is waited for before asking, as the reward checks below are judged against
        // this account's 5 points.
        waitFor(() -> com.soldenor.mlplayer.business.CMMyInfo.GetInstance().isFetched());
        Toolbar listBar = (Toolbar) CMMainUITest.openTab(main, 4, CMQAListFragment.class).getView().findViewById(R.id.toolbar);
        listBar.getMenu().performIdentifierAction(R.id.menu_ask, 0);
        waitFor(() -> top(main) instanceof CMQAAskFragment && top(main).getView() != null);
        Fragment ask = top(main);
        EditText text = (EditText) ask.getView().findViewById(R.id.edit);
        text.setText("Is there a fire drill this year?");

        // The expert picker lists the experts; the chosen one is named in the text.
        ask.getView().findViewById(R.id.expert).performClick();
        waitFor(() -> top(main) instanceof CMContactsFragment && top(main).getView() != null);
        // The expert list has two entries; position 1 is the one later named after an @ in the
        // text and stored as the question's expert.
        RecyclerView experts = CMSearchListFragmentTest.rowsOf(top(main).getView().findViewById(R.id.list));
        waitFor(() -> experts.getAdapter().getItemCount() == 2);
        CMSubjectTest.layout(experts);
        experts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing an expert returns to the same ask fragment instance.
        waitFor(() -> top(main) == ask);
        assertTrue(text.getText().toString().contains("@Dave Chen"));

        // Leaving keeps the draft; the screen opened again restores it.
        main.onBackPressed();
        waitFor(() -> !(top(main) instanceof CMQAAskFragment));
        listBar.getMenu().performIdentifierAction(R.id.menu_ask, 0);
        // Opening again gives a new fragment instance, so the text found in it comes from the kept
        // draft, not from the old view.
        waitFor(() -> top(main) instanceof CMQAAskFragment && top(main) != ask && top(main).getView() != null);
        Fragment again = top(main);
        EditText restored = (EditText) again.getView().findViewById(R.id.edit);
        waitFor(() -> restored.getText().toString().contains("@Dave Chen") && restored.getText().toString().contains("fire drill"));

        // A reward above the balance (5 points) is refused; one within it is taken.
        again.getView().findViewById(R.id.reward).performClick();
        android.widget.GridView values = (android.widget.GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.qagridview);
        CMSubjectTest.layout(values);
        // Grid item 2 is above the 5-point balance and gives wanttoomore; item 1 then sets the
        // reward to 5, the whole balance.
        values.performItemClick(values.getChildAt(2), 2, 2);
        assertEquals(main.getString(R.string.wanttoomore), ShadowToast.getTextOfLatestToast());
        again.getView().findViewById(R.id.reward).performClick();
        values.performItemClick(values.getChildAt(1), 1, 1);
        assertEquals("5", ((Button) again.getView().findViewById(R.id.reward)).getText().toString());

        // A picture from the album; it stays for the next try when a try fails.
        byte[] bytes = pickPicture(main, again.getView().findViewById(R.id.takepicture), "drill.png");
        // The picture button's tag is set once the picture is attached; tapping it then opens
        // CMQdeletImageFragement rather than the picker.
        waitFor(() -> again.getView().findViewById(R.id.takepicture).getTag() != null);
        again.getView().findViewById(R.id.takepicture).performClick();
        waitFor(() -> top(main) instanceof CMQdeletImageFragement);
        main.onBackPressed();
        waitFor(() -> !(top(main) instanceof CMQdeletImageFragement));

        // Points spent meanwhile: the server refuses the reward.
        server.points.put("bob", 4);
        ((Toolbar) again.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_commit, 0);
        // With 4 points the 5-point reward exceeds the balance, so the server answers with the
        // not-enough message; the balance is put back to 5 for the next try.
        waitFor(() -> main.getString(R.string.prize_list_error_notenough).equals(ShadowToast.getTextOfLatestToast()));
        server.points.put("bob", 5);

        // Asked anonymously.
        ((android.widget.CheckBox) again.getView().findViewById(R.id.anonymity)).setChecked(true);
        ((Toolbar) again.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_commit, 0);
        waitFor(() -> main.getString(R.string.commit_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stored question names the expert by user id, carries the reward of 5 and the
        // anonymity flag, and has the picture picked before the failed try.
        Map<?, ?> asked = (Map<?, ?>) server.questions.get(0);
        assertEquals("dave", asked.get("experts"));
        assertEquals(5, asked.get("value"));
        assertEquals(true, asked.get("isanonymity"));
        org.junit.Assert.assertArrayEquals(bytes, server.questionPictures.get(asked.get("id")));
        // 5 points less the 5-point reward leaves 0.
        assertEquals(0, (int) server.points.get("bob"));

        // Others see the anonymous question without its asker's name.
        CMMainUI other = CMMainUITest.loginToMain();
        // The default account logs in separately, and its question list shows the anonymous
        // question first.
        RecyclerView rows = CMSearchListFragmentTest.rowsOf(CMMainUITest.openTab(other, 4, CMQAListFragment.class).getView().findViewById(R.id.list));
        waitFor(() -> rows.getAdapter().getItemCount() >= 1);
        CMSubjectTest.layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        com.soldenor.mlplayer.phone.DetailActivity detail = org.robolectric.Robolectric.buildActivity(com.soldenor.mlplayer.phone.DetailActivity.class,
                org.robolectric.Shadows.shadowOf(other).getNextStartedActivity()).setup().visible().get();
        // The detail page's toolbar shows the anonymit string as its title in place of the asker's
        // name.
        waitFor(() -> main.getString(R.string.anonymit).equals(((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString()));
    }
}
