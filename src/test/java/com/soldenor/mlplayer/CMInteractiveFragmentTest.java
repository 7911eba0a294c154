package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.hudong.db.ChatMessage;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

public class CMInteractiveFragmentTest extends AppTestBase {

    @Test
    public void theTabListsTheGroupsWithTheirUnreadMessages() throws Exception {
        Dao<ChatMessage, ?> messages = XmppConnection.getInstance().getHelper().getDao(ChatMessage.class);
        for (int i = 0; i < 2; i++) {
            ChatMessage m = new ChatMessage();
            m.sessionId = "group2";
            m.content = "hello " + i;
            messages.create(m);
        }
        CMMainUI main = CMMainUITest.loginToMain();
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(5).performClick();
        waitFor(() -> main.getString(R.string.groups, 2).equals(((TextView) main.findViewById(R.id.groupcount)).getText().toString()));
        RecyclerView groups = (RecyclerView) main.findViewById(R.id.list);
        CMSubjectTest.layout(groups);
        assertEquals("Safety team", ((TextView) groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.count)).getText().toString());
        assertTrue(!groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.count).isShown());
    }

    @Test
    public void aSharedCourseReachesTheOtherMembersAtTheirNextStartUnread() throws Exception {
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.properties"))) {
            w.write("serverUrl=http://127.0.0.1:18089/\nhasInvi=true\n");
        }
        // alice's first start: her groups load, with nothing unread in them.
        CMMainUI alice = CMMainUITest.loginToMain();
        ((android.widget.RadioGroup) alice.findViewById(R.id.menu)).getChildAt(5).performClick();
        waitFor(() -> alice.findViewById(R.id.groupcount) != null && CMMyGroup.getInstance().size() == 2);
        CMSubjectTest.layout(alice.findViewById(R.id.list));
        assertTrue(!((RecyclerView) alice.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.count).isShown());

        // dave shares a course to group1.
        CMMainUI dave = CMMainUITest.loginToMain("dave", "dave1234");
        DetailActivity course = CMCourseInfoFragmentTest.openCourse(dave, 1);
        waitFor(() -> "Course 2".equals(((TextView) course.findViewById(R.id.course_title)).getText().toString()));
        ((Toolbar) course.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        DetailActivity share = Robolectric.buildActivity(DetailActivity.class, org.robolectric.Shadows.shadowOf(course).getNextStartedActivity()).setup().visible().get();
        assertEquals("Course 2", ((TextView) share.findViewById(R.id.title)).getText().toString());
        RecyclerView groups = (RecyclerView) share.findViewById(R.id.list);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        CMSubjectTest.layout(groups);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> share.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isFinishing());
        assertEquals(true, server.groupMessages.get("group1").get(server.groupMessages.get("group1").size() - 1).toString().contains("[course:course2] Course 2"));
        assertEquals(1, XmppConnection.getInstance().getHelper().getDao(ChatMessage.class).queryForEq("sessionId", "group1").size());

        // alice's next start in the same process gets it, unread: on the tab's badge and in the group's count.
        CMMainUI again = CMMainUITest.loginToMain();
        android.widget.RadioGroup tabs = (android.widget.RadioGroup) again.findViewById(R.id.menu);
        waitFor(() -> "1".equals(ReflectionHelpers.getField(tabs.getChildAt(5), "mNumber")));
        tabs.getChildAt(5).performClick();
        waitFor(() -> again.findViewById(R.id.groupcount) != null);
        RecyclerView mine = (RecyclerView) again.findViewById(R.id.list);
        CMSubjectTest.layout(mine);
        assertEquals("1", ((TextView) mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.count)).getText().toString());
    }
}
