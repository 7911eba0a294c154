/*
 * Exercises the prize draw board against the test server. openPrizeDraw opens it from the
 * application tab and waits for its nine cells. draw taps the centre, steps the main looper until
 * the result dialog shows, closes the dialog and returns its text, and expected builds the text a
 * given server draw should produce. The tests seed the server's points and draw history, then
 * check the daily limit, the points each draw costs, the lock while the ring turns and the history
 * page, followed by the closed-draw and refusal messages.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class CMPrizeDrawFragmentTest extends AppTestBase {

    /** Opens the prize entry of the application tab, as the user does. */
    private static DetailActivity openPrizeDraw(CMMainUI main) throws Exception {
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, CMMainUITest.tapAppEntry(main, 2)).setup().visible().get();
        // Nine cells, positions 0 to 8; the centre one that starts a draw is position 4.
        waitFor(() -> board(page).getAdapter().getItemCount() == 9);
        return page;
    }

    private static RecyclerView board(DetailActivity page) {
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    /** Taps the centre cell and lets the ring turn until it stops; returns the dialog's text. */
    private static String draw(DetailActivity page) throws Exception {
        CMSubjectTest.layout(board(page));
        board(page).findViewHolderForAdapterPosition(4).itemView.performClick();
        // At most 400 rounds of a 5 ms sleep plus 200 ms of looper time, so up to 80 simulated
        // seconds; the loop stops early once an AlertDialog is showing.
        for (int i = 0; i < 400 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            // The real sleep gives other threads actual time between steps of the main looper.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Pressing the positive button closes the result, so the next call finds a fresh
        // AlertDialog as the latest one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        return text;
    }

    private static String expected(DetailActivity page, Map<?, ?> prize) {
        // Level 0 is a miss and gives the plain nothing text; any other level gives the formatted
        // text, passed through Html.fromHtml so that markup in the resource does not end up in the
        // compared string.
        return (Integer) prize.get("level") == 0 ? page.getString(R.string.prize_draw_nothing)
                : Html.fromHtml(page.getString(R.string.prize_draw_something, prize.get("title"), prize.get("prizetitle"))).toString();
    }

    @Test
    public void drawsStopOnTheServersPrizeAndTheHistoryListsThem() throws Exception {
        // A draw of another day does not count against today's.
        Map<String, Object> old = new java.util.LinkedHashMap<>(server.prizes.get(3));
        // Copied into a new map so that only the seeded draw gets the other day's draw time and
        // the server's prize entry stays as it was.
        old.put("drawtime", "2026-01-05 10:00:00");
        // An ArrayList, because the server appends to this history and List.of would be immutable.
        server.draws.put("alice", new java.util.ArrayList<>(java.util.List.of(old)));
        server.points.put("alice", 150);
        CMMainUI main = CMMainUITest.loginToMain();
        DetailActivity page = openPrizeDraw(main);
        // The notice is formatted with 10 and 3; points fall by 10 per draw below, from 150 to 130
        // over two draws.
        assertEquals(page.getString(R.string.prize_list_draw_notice, 10, 3), ((TextView) page.findViewById(R.id.textSetting)).getText().toString());
        for (int i = 1; i <= 2; i++) {
            String shown = draw(page);
            // Each draw adds one record: one was seeded, so after draw i the size is i + 1, and
            // index 0 holds the newest, which is what the dialog showed.
            assertEquals(i + 1, server.draws.get("alice").size());
            assertEquals(expected(page, (Map<?, ?>) server.draws.get("alice").get(0)), shown);
        }
        assertEquals(130, (int) server.points.get("alice"));

        // While the ring turns the menu waits, and leaving asks first.
        CMSubjectTest.layout(board(page));
        // A third draw is started and left turning, so the menu and back can be tried while it
        // runs.
        board(page).findViewHolderForAdapterPosition(4).itemView.performClick();
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) page.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.menu_history, 0);
        assertEquals(page.getString(R.string.prize_drawing), ShadowToast.getTextOfLatestToast());
        page.onBackPressed();
        // Back only asks while the ring turns, so the activity is not finishing.
        assertTrue(!page.isFinishing());
        // The third draw has reached the server once the history holds four records: the seeded
        // one plus three of today.
        for (int i = 0; i < 400 && server.draws.get("alice").size() < 4; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // A minute of looper time lets the ring finish turning before the result dialog's button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        // No draws are left today.
        assertEquals(page.getString(R.string.prize_list_error_full), draw(page));

        // The history: the points and the draws, newest first.
        bar.getMenu().performIdentifierAction(R.id.menu_history, 0);
        DetailActivity history = Robolectric.buildActivity(DetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        // Five rows are expected for four stored draws; the newest draw is read at position 1.
        waitFor(() -> history.findViewById(R.id.textIntegralTotal) != null
                && ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 5);
        // 120 is 150 less three draws of 10 points each.
        assertEquals("120", ((TextView) history.findViewById(R.id.textIntegralTotal)).getText().toString());
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recyclerView);
        CMSubjectTest.layout(rows);
        Map<?, ?> newest = (Map<?, ?>) server.draws.get("alice").get(0);
        TextView title = (TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textTitle);
        // A miss is titled with the draw's title, a win with its prize title.
        assertEquals((Integer) newest.get("level") == 0 ? newest.get("title") : newest.get("prizetitle"), title.getText().toString());
    }

    @Test
    public void aClosedDrawSaysSoAndKeepsTheCentreOff() throws Exception {
        server.drawOpen = false;
        try {
            DetailActivity page = openPrizeDraw(CMMainUITest.loginToMain());
            CMSubjectTest.layout(board(page));
            // With the draw closed, the centre cell is disabled and a dialog says the draw has
            // ended.
            assertTrue(!board(page).findViewHolderForAdapterPosition(4).itemView.isEnabled());
            AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(page.getString(R.string.prize_end), ((TextView) closed.findViewById(android.R.id.message)).getText().toString());
        } finally {
            // Reset in finally, so a failing assertion does not leave the draw closed for whatever
            // runs next.
            server.drawOpen = true;
        }
    }

    @Test
    public void refusalsSayWhy() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain("bob", "bob12345");
        DetailActivity page = openPrizeDraw(main);
        // This account lacks the points for a draw, so the server refuses with the not-enough
        // message.
        assertEquals(page.getString(R.string.prize_list_error_notenough), draw(page));
        // Another prize version makes the server refuse with the prize_list_error_disgree text; p1
        // is put back in finally.
        server.prizeVersion = "p2";
        try {
            assertEquals(page.getString(R.string.prize_list_error_disgree), draw(page));
        } finally {
            server.prizeVersion = "p1";
        }
    }
}
