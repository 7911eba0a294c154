/*
 * Tests the subject pages. It walks from the home page's subject grid to the subject list and that
 * list's search, then to one subject's detail with its description and wares. layout and list are
 * helpers shared with the other test classes: layout measures a view at 320 pixels wide so its
 * rows exist, and list finds a page's main RecyclerView. Each opened page is built from the intent
 * the previous click started. The test ends by recreating the detail page and checking that its
 * tab fragments are not added twice.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CMSubjectTest extends AppTestBase {

    static void layout(View list) {
        // The height is capped at 4000 pixels, so only rows that fit get views and view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
    }

    static RecyclerView list(android.app.Activity page) {
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    @Test
    public void subjectsFromTheHomePageOpenTheirDetailAndWares() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        ((android.widget.RadioGroup) main.findViewById(R.id.menu)).getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.subgridlist) != null);
        GridView subjects = (GridView) main.findViewById(R.id.subgridlist);
        layout(subjects);
        // Grid item 1 opens the list of all subjects, which must hold at least ten items.
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        DetailActivity listPage = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> list(listPage).getAdapter().getItemCount() >= 10);
        assertEquals("All subjects", ((android.support.v7.widget.Toolbar) listPage.findViewById(R.id.toolbar)).getTitle().toString());
        // Its search finds subjects.
        ((android.support.v7.widget.Toolbar) listPage.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        DetailActivity search = Robolectric.buildActivity(DetailActivity.class, shadowOf(listPage).getNextStartedActivity()).setup().visible().get();
        CMSearchListFragmentTest.search(search, "month");
        RecyclerView found = CMSearchListFragmentTest.rowsOf(search.findViewById(R.id.recyclerView));
        // "month" matches exactly one subject, and its row gets an empty pubdate instead of a
        // publish line.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        CMSubjectTest.layout(found);
        assertEquals("Safety month", ((TextView) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // A subject has no date, so its row shows no "Published".
        assertEquals("", ((TextView) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pubdate)).getText().toString());
        layout(list(listPage));
        // The first subject opens CMSubjectDetailFragment and starts a detail page whose title and
        // description come from the server.
        list(listPage).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMSubjectDetailFragment);

        org.robolectric.android.controller.ActivityController<DetailActivity> detailPage =
                Robolectric.buildActivity(DetailActivity.class, shadowOf(listPage).getNextStartedActivity()).setup().visible();
        DetailActivity detail = detailPage.get();
        waitFor(() -> "Safety month".equals(((TextView) detail.findViewById(R.id.course_title)).getText().toString()));
        waitFor(() -> detail.findViewById(R.id.desc) != null
                && "What subject 1 is about.".equals(((TextView) detail.findViewById(R.id.desc)).getText().toString()));

        // The wares: a course opens its course page, a courseware its content.
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) detail.findViewById(R.id.viewPager);
        // Page 1 of the ViewPager holds the wares; its list and adapter appear only after the page
        // is created, hence the null checks.
        pages.setCurrentItem(1);
        waitFor(() -> detail.findViewById(R.id.list) != null
                && ((RecyclerView) detail.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) detail.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        RecyclerView wares = (RecyclerView) detail.findViewById(R.id.list);
        layout(wares);
        wares.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
        // The intent started by the course click is read and dropped so the next read gets the
        // courseware's intent.
        shadowOf(detail).getNextStartedActivity();
        wares.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMWmlFragment);
        // A courseware opens CMWmlFragment, whose web page must contain the courseware heading.
        assertTrue(webPage(Robolectric.buildActivity(DetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get()).contains("<h3>Safety handbook</h3>"));
        // The test is a survey model: its questions in a form that posts back.
        wares.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMSurveyMedelFragment);
        String test = webPage(Robolectric.buildActivity(DetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get());
        // A test opens as a survey model, with the exam heading and a form posting to
        // /survey/submit.
        assertTrue(test.contains("<h3>Safety exam</h3>") && test.contains("action=\"/survey/submit\""));

        // Back on the description tab, it is filled again.
        pages.setCurrentItem(0);
        // Going back to page 0 must fill the description again.
        waitFor(() -> "What subject 1 is about.".equals(((TextView) detail.findViewById(R.id.desc)).getText().toString()));

        // Turned, it shows each of its pages once, the description filled.
        int shown = detail.getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager().getFragments().size();
        detailPage.recreate();
        waitFor(() -> "What subject 1 is about.".equals(((TextView) detailPage.get().findViewById(R.id.desc)).getText().toString()));
        assertEquals(shown, detailPage.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager().getFragments().size());
    }
}
