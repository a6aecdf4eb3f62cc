/*
 * Builds MainActivity under Robolectric and prints what a user would see: the station name and the
 * last URL loaded into the web view, then one line per status-label change. The tokens in the
 * space-separated "taps" system property are replayed as button clicks, with a pause before each
 * one. The latest toast, if there is one, is printed at the end.
 */
package ve.com.globalhost.eliteplus;

import static org.robolectric.Shadows.shadowOf;

import android.text.*;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.lblStatus);
        System.out.println(((TextView) activity.findViewById(R.id.txtStationName)).getText() + "\n"
                + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // Prints the status text, tagged [STOP] when the stop button is visible and [PLAY]
        // otherwise.
        TextWatcher show = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                System.out.println(status.getText() + (activity.findViewById(R.id.btnStop).isShown() ? " [STOP]" : " [PLAY]"));
            }
        };
        // Called once by hand so the starting state is printed before any change; the body never
        // reads its argument, so null is harmless.
        show.afterTextChanged(null);
        status.addTextChangedListener(show);
        // With no property set, splitting "" yields one empty token, so the loop only waits once;
        // with -Dtaps="stop play" it clicks stop and then play.
        for (String tap : System.getProperty("taps", "").split(" ")) {
            // The condition is never true, so each call runs all 50 steps, about 5 s of real time
            // plus looper time.
            MainActivityTest.waitFor(50, () -> false);
            // Any token other than "stop" clicks play.
            if (!tap.isEmpty()) { activity.findViewById(tap.equals("stop") ? R.id.btnStop : R.id.btnPlay).performClick(); }
        }
        MainActivityTest.waitFor(50, () -> false);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) { System.out.println("Toast: " + toast); }
    }
}
