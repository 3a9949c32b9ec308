/*
 * Shows a movie in a black full-screen layer above the activity's content, with an optional Skip
 * button, and reports how it ended. Play sets the shared playing flag and posts the setup to the
 * UI thread. Completion, playback error, skip or a missing file each go through finish, which
 * removes the layer, clears the flag and tells the listener.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays a clip full screen over the activity's content, then removes it and tells the listener
 * "complete", "skip" or "error".
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";
    /**
     * Set before the UI work runs, so isMoviePlaying is true as soon as Play returns and stays
     * true until finish clears it.
     */
    private static boolean playing = false;

    /**
     * path is a file on the device when isFile is true, else an asset packed in the app.
     */
    public static void Play(final Activity activity, final String path, final boolean withSkip, final EventListener listener, final boolean isFile) {
        playing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An asset is first copied into the cache directory under its own name, because
                // VideoView is given a file path here.
                File file = isFile ? new File(path) : copyAsset(activity, path);
                // A missing file or a failed copy reports "error" with no layer to remove.
                if (file == null || !file.isFile()) {
                    Log.e(TAG, "can't play " + path);
                    finish(null, listener, "error");
                    return;
                }
                final FrameLayout layout = new FrameLayout(activity);
                layout.setBackgroundColor(Color.BLACK);
                final VideoView videoView = new VideoView(activity);
                layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                videoView.setOnCompletionListener(mp -> finish(layout, listener, "complete"));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the listener hears only "error".
                videoView.setOnErrorListener((mp, what, extra) -> {
                    finish(layout, listener, "error");
                    return true;
                });
                if (withSkip) {
                    Button skip = new Button(activity);
                    skip.setText("Skip");
                    skip.setOnClickListener(v -> {
                        // Playback stops before finish, so no completion follows the skip.
                        videoView.stopPlayback();
                        finish(layout, listener, "skip");
                    });
                    // Sits top right, with END following the layout direction; it is drawn above
                    // the video because it is added after it.
                    layout.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                Log.i(TAG, "play " + file);
                // addContentView stacks the layer on top of the existing content instead of
                // replacing it, so removing the layer brings the game view back.
                activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoView.setVideoPath(file.getAbsolutePath());
                videoView.start();
            }
        });
    }

    public static boolean isMoviePlaying() {
        return playing;
    }

    private static void finish(FrameLayout layout, EventListener listener, String event) {
        // Removes the layer only while it is still attached; the early error path passes null.
        if (layout != null && layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        playing = false;
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    /**
     * The player reads files only, so an asset is copied into the cache first; null when it
     * can't be read.
     */
    private static File copyAsset(Activity activity, String name) {
        File file = new File(activity.getCacheDir(), name);
        // The cached copy is overwritten on each play, and try-with-resources closes both streams
        // even when the copy fails.
        try (InputStream in = activity.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
