/*
 * Starts the login activity under Robolectric and checks that EditEid, EditUsername, EditPassword
 * and BtnLogin are all visible. It then draws the window's decor view into a bitmap, writes it as
 * a PNG and passes once that file is not empty.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soldenor.blxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app on its login screen and saves a screenshot as target/screen-login.png. */
public class AppStartTest extends AppTestBase {

    @Test
    public void opensOnTheLoginForm() throws Exception {
        CMLoginUI ui = Robolectric.buildActivity(CMLoginUI.class).setup().visible().get();
        for (int id : new int[] {R.id.EditEid, R.id.EditUsername, R.id.EditPassword, R.id.BtnLogin}) {
            assertEquals(View.VISIBLE, ui.findViewById(id).getVisibility());
        }
        View root = ui.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which visible() gives; createBitmap
        // throws on a zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screen-login.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
