/*
 * Tests the shake-to-find feature with Robolectric's simulated sensors. shake feeds three
 * accelerometer readings straight to the listeners registered on the SensorManager. The test adds
 * an accelerometer before the page is set up, shakes and expects a course list page to start. It
 * then opens a course from that list. Last it shakes the course list and destroys it at once, so
 * the delayed reload runs against a page that is gone.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.phone.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

public class CMShakeFragmentTest extends AppTestBase {

    /** The device is shaken: two accelerometer readings far apart. */
    private static void shake(Context page) {
        SensorManager sensors = (SensorManager) page.getSystemService(Context.SENSOR_SERVICE);
        // The page must already listen to the sensor manager, or the readings below reach no one.
        assertTrue(!shadowOf(sensors).getListeners().isEmpty());
        ShadowSensorManager shadow = shadowOf(sensors);
        // Readings of x = 0, 30 and -30 with gravity on z make two large swings in a row.
        for (float x : new float[] {0f, 30f, -30f}) {
            // Before each reading, 100 ms pass on both the real clock and the main looper's clock,
            // so time-based checks see the readings as separate.
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SensorEvent e = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    new float[] {x, 0f, 9.8f}).build();
            shadow.sendSensorEventToListeners(e);
        }
    }

    @Test
    public void shakingFindsCoursesThatOpen() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        org.robolectric.android.controller.ActivityController<DetailActivity> controller =
                Robolectric.buildActivity(DetailActivity.class, CMMainUITest.tapAppEntry(main, 3));
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before setup(), while only the controller exists, so it is
        // there when the page sets up its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DetailActivity page = controller.setup().visible().get();
        // No detail fragment is chosen before the shake.
        assertTrue(CMGlobal.getInstance().mDetailFragment == null);

        shake(page);
        // Two seconds of looper time let the work scheduled by the shake run and start the course
        // list page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent found = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), found.getComponent().getClassName());
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMShakeCourseFragment);
        org.robolectric.android.controller.ActivityController<DetailActivity> coursesController = Robolectric.buildActivity(DetailActivity.class, found);
        DetailActivity courses = coursesController.setup().visible().get();
        waitFor(() -> courses.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) courses.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 3);
        RecyclerView rows = (RecyclerView) courses.findViewById(R.id.recyclerView);
        CMSubjectTest.layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);

        // Shaken again and left at once: the reload that the shake set up finds no list and does nothing.
        shake(courses);
        // Destroying right after the shake leaves the scheduled reload with no list; the
        // two-second idle then runs it, and the test passes only if nothing throws.
        coursesController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
