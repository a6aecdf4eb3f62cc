/*
 * Robolectric tests of MainActivity's startup, playback and stop/play behaviour. start optionally
 * serves a 6 s WAV file through station.StreamServer, builds the activity and caches its status
 * label and buttons. ShadowAudioTrack reports audio data, which is totalled in audioBytes.
 * Playback runs off the main thread, so checks poll through waitFor, which advances the main
 * looper and real time together. closeServer runs after each test to free the server socket.
 */
package ve.com.globalhost.eliteplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.*;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ServerSocket server;
    /**
     * Written from the audio listener and read by the polling test thread.
     */
    private volatile int audioBytes;
    private MainActivity activity;
    private TextView status;
    private View play, stop;

    private void start(boolean stream) throws Exception {
        if (stream) {
            // 6 s of 8 kHz 16-bit mono silence
            File file = File.createTempFile("stream", ".wav");
            // 48000 frames of 2 bytes fill exactly the 96000 zero bytes.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[96000]),
                    new AudioFormat(8000, 16, 1, true, false), 48000), AudioFileFormat.Type.WAVE, file);
            // The stub server binds a fixed port, 9446, so closeServer must release it before the
            // next test can bind again.
            server = station.StreamServer.start(file.getPath());
        }
        // Registered before the activity is built so audio from playback that starts at launch is
        // counted.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes += data.length);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        status = activity.findViewById(R.id.lblStatus);
        play = activity.findViewById(R.id.btnPlay);
        stop = activity.findViewById(R.id.btnStop);
    }

    @After
    public void closeServer() throws Exception {
        if (server != null) { server.close(); }
    }

    /**
     * The condition is checked before each step, for at most `tenths` steps. Each step runs 100 ms
     * of posted main-thread work and sleeps 100 ms so background threads can progress. The final
     * check is returned, so waitFor(150, ...) gives up after about 15 s.
     */
    static boolean waitFor(int tenths, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tenths && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private boolean stopped() {
        // Both the label text and the visible play button must agree.
        return "Stopped".contentEquals(status.getText()) && play.isShown();
    }

    @Test
    public void opensThenShowsErrorWithoutStream() throws Exception {
        start(false);
        TextView name = activity.findViewById(R.id.txtStationName);
        assertEquals("RADIO DEMO 90.1 FM", name.getText().toString());
        assertTrue(name.isSelected() && name.getEllipsize() == TextUtils.TruncateAt.MARQUEE);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.launcher.example/launchers/station/index.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && shadowOf(web).getWebViewClient() != null);
        // With no server running the stream cannot open, and a toast is awaited instead.
        assertTrue(waitFor(150, () -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: ") && stopped());
    }

    @Test
    public void playsOnStartUntilStreamEnds() throws Exception {
        start(true);
        // Read straight after setup, with no waiting.
        assertEquals("Buffering\u2026", status.getText().toString());
        assertTrue(waitFor(150, () -> stop.isShown() && audioBytes > 0));
        // The server sends a tenth of the byte rate every 100 ms, so the 6 s file ends well inside
        // the wait.
        assertTrue(waitFor(150, () -> stopped()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopThenPlay() throws Exception {
        start(true);
        assertTrue(waitFor(150, stop::isShown));
        stop.performClick();
        // Checked without waiting, so the stop click must update the UI at once.
        assertTrue(stopped() && !stop.isShown());
        play.performClick();
        assertTrue(waitFor(150, stop::isShown));
        // The server is closed and the count reset so the recreated activity can be shown to
        // produce no audio within about 1 s.
        server.close();
        activity.recreate();
        audioBytes = 0;
        assertFalse(waitFor(10, () -> audioBytes > 0));
    }
}
