/*
 * Drives the video player against the learning server. A course's video courseware is opened from
 * the main screen, and the player's guide text follows the video view's prepare, error and
 * completion callbacks. The menu's like is accepted once, and leaving near the end makes the
 * server record the watch. The static helpers find a view by class, wait for the course page's two
 * coursewares, tap the video one and pick the player's intent out of the started activities.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class CMVideoUITest extends AppTestBase {

    /** The view of this class inside a view, or null. */
    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first, the view itself before its children and the children in order, so
        // the first match in that order is returned; a view that is not a group ends the search in
        // its branch.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The platform's video view inside the player. */
    static VideoView screen(CMVideoUI player) {
        return find(player.getWindow().getDecorView(), VideoView.class);
    }

    /** The coursewares of a course page, once loaded. */
    static RecyclerView wares(DetailActivity page) throws Exception {
        // Waits until the list is a RecyclerView whose adapter holds exactly two items, then lays
        // it out with CMSubjectTest.layout, as the callers look up its view holders by position.
        waitFor(() -> page.findViewById(R.id.list) instanceof RecyclerView && ((RecyclerView) page.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount() == 2);
        RecyclerView wares = (RecyclerView) page.findViewById(R.id.list);
        CMSubjectTest.layout(wares);
        return wares;
    }

    /** Taps the course page's video courseware (going on when not on Wi-Fi); the player's intent, or null. */
    static Intent openVideo(DetailActivity page) throws Exception {
        wares(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A condition that is always true makes waitFor idle the main looper once and return, so
        // the work the click posted runs.
        waitFor(() -> true);
        // A confirmation dialog shows when not on Wi-Fi; its positive button goes on to the
        // player.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
        // Drains the started activities in order and returns the first aimed at CMVideoUI; those
        // started before it are skipped.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(CMVideoUI.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Plays the video courseware of course `row`. */
    static ActivityController<CMVideoUI> play(CMMainUI main, int row) throws Exception {
        return Robolectric.buildActivity(CMVideoUI.class, openVideo(CMCourseInfoFragmentTest.openCourse(main, row))).setup();
    }

    @Test
    public void thePlayerGuidesReplaysLikesOnceAndReportsTheWatch() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        // Play mode 1 makes the player ask for landscape, as checked below; mode 0 is restored
        // once the player is set up.
        com.soldenor.mlplayer.business.CMSettings.GetInstance().SetPlayMode(1);
        ActivityController<CMVideoUI> controller = play(main, 3);
        CMVideoUI player = controller.get();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        com.soldenor.mlplayer.business.CMSettings.GetInstance().SetPlayMode(0);
        TextView guide = (TextView) player.findViewById(R.id.text);
        assertEquals(player.getString(R.string.playerstart, "Introduction video"), guide.getText().toString());
        ShadowVideoView video = shadowOf(screen(player));
        // The shadow's stored listeners are called by hand: prepared hides the guide, an error
        // (what 1) shows the failure text, and completion shows the end text.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.guide).getVisibility());
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals(player.getString(R.string.playerfailed), guide.getText().toString());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(player.getString(R.string.playerend), guide.getText().toString());
        // The guide's button replays: the guide hides again and the video view is back in its
        // started state.
        player.findViewById(R.id.but).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.guide).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The menu's like: once, then it says so.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) find(player.getWindow().getDecorView(), android.widget.Button.class).getParent()).getChildAt(2).performClick();
            // The tap above, on the third child of the first Button's parent, opens the menu as a
            // popup; its list's last row is the like.
            RecyclerView menu = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.listview);
            CMSubjectTest.layout(menu);
            menu.findViewHolderForAdapterPosition(menu.getAdapter().getItemCount() - 1).itemView.performClick();
            // The first pass expects the success toast, the second the duplicate-rating one.
            String expected = player.getString(i == 0 ? R.string.ratingsuccess : R.string.duplicaterating);
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }

        // Leaving near the end reports the watch, and the learning record lists the course.
        video.setDuration(60000);
        // With a 60000 ms duration, seeking to 58000 leaves the position 2 s from the end.
        screen(player).seekTo(58000);
        // Finishing and then pausing runs the leave path; the report reaches the server
        // asynchronously, hence the wait.
        player.finish();
        controller.pause();
        waitFor(() -> server.reports.stream().anyMatch(r -> "course4-w1".equals(r.get("id"))));
        // Alice's learning record on the server then holds the course as its first entry.
        assertEquals("Course 4", ((java.util.Map<?, ?>) server.records.get("alice").get(0)).get("title"));
    }
}
