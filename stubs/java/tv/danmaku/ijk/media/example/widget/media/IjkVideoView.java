/*
 * Stand-in for ijkplayer's example IjkVideoView (a video renderer, in no package to be had here):
 * a plain view that hands the playing to the platform's VideoView and MediaPlayer.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements IMediaPlayer {
    private final VideoView video;
    private View controller;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The controls lie over the picture. */
    public void setMediaController(View controller) {
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (l != null) l.onPrepared(IjkVideoView.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (l != null) l.onCompletion(IjkVideoView.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener l) {
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l != null && l.onError(IjkVideoView.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener l) {
        video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l != null && l.onInfo(IjkVideoView.this, what, extra);
            }
        });
    }

    public void setVideoPath(String path) {
        video.setVideoPath(path);
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public int getDuration() {
        return video.getDuration();
    }

    public int getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public void stopPlayback() {
        video.stopPlayback();
    }

    public void release(boolean clearTargetState) {
        video.suspend();
    }
}
