/*
 * Robolectric tests of movie playback through NAPI on NPlayerActivity. Before each test, the
 * activity is started and the video it shows at launch is ended by firing its completion listener.
 * Each test then plays a movie through NAPI and reads back three things: the strings passed to the
 * listener, NAPI.isMoviePlaying(), and whether a VideoView is still under the content view.
 */
package com.priradex.ane.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.priradex.ane.NAPI;
import com.priradex.ane.NPlayerActivity;
import com.priradex.ane.TestAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private NPlayerActivity activity;
    private View content;
    /**
     * Collects, in order, every string that playMovie hands to its listener.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startAndEndTheSplash() {
        activity = TestAndroid.startActivity();
        content = activity.findViewById(android.R.id.content);
        // The activity is expected to show a VideoView at launch; completing it by hand means each
        // test begins with no video playing.
        shadowOf(TestAndroid.findVideoView(content)).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void playMovieTellsTheListenerHowItEnded() throws Exception {
        File movie = new File(activity.getCacheDir(), "intro.mp4");
        // An empty file is enough, because playback is checked only through the path set on the
        // VideoView and a completion fired by hand.
        new FileOutputStream(movie).close();

        NAPI.playMovie(movie.getPath(), false, heard::add);
        assertTrue(NAPI.isMoviePlaying());
        VideoView video = TestAndroid.findVideoView(content);
        assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(NAPI.isMoviePlaying());

        // Passing true is expected to put a view with the text "Skip" on screen. Clicking it is
        // expected to report "skip" and remove the VideoView.
        NAPI.playMovie(movie.getPath(), true, heard::add);
        ArrayList<View> skip = new ArrayList<>();
        content.findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(skip.get(0).performClick());
        assertEquals(List.of("complete", "skip"), heard);
        assertFalse(NAPI.isMoviePlaying());
        assertNull(TestAndroid.findVideoView(content));
    }

    @Test
    public void aMissingFileReportsErrorAndLeavesNothingOnScreen() {
        // A path that does not exist is expected to report "error" at once and to leave no
        // VideoView on screen.
        NAPI.playMovie("/nowhere/intro.mp4", true, heard::add);
        assertEquals(List.of("error"), heard);
        assertFalse(NAPI.isMoviePlaying());
        assertNull(TestAndroid.findVideoView(content));
    }
}
