package com.soldenor.mlplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

public class CMVideoUITest extends AppTestBase {

    /** The platform's video view inside the player. */
    static VideoView screen(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = screen(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static VideoView screen(CMVideoUI player) {
        return screen(player.getWindow().getDecorView());
    }
}
