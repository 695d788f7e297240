/*
 * Drives speak actions through UserActionTracker on a fully set-up main screen and reads the ad
 * callbacks back from the log tag they are written under. It checks three things: the fifth action
 * shows and then dismisses one interstitial; five more actions within three minutes show none; and
 * moving the last ad time back past three minutes lets the next five show a second one.
 */
package vellavio.battery;

import static org.junit.Assert.*;

import app.speech.UserActionTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static List<String> adEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFullScreenCallback___")) {
            events.add(item.msg);
        }
        return events;
    }

    private static void speak(BatteryActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            UserActionTracker.registerSpeakAction(activity);
        }
        SpeechTest.idle();
    }

    @Test
    public void everyFifthActionShowsAnInterstitialAndTheNextWaitsThreeMinutes() {
        SpeechTest.resetStatics();
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();

        speak(activity, 4);
        assertEquals(List.of(), adEvents());
        speak(activity, 1);

        assertEquals(List.of("onAdShowedFullScreenContent", "onAdDismissedFullScreenContent"), adEvents());
        assertEquals(1, UserActionTracker.getActionCount("actionAd"));

        speak(activity, 5);
        assertEquals(1, UserActionTracker.getActionCount("actionAd"));

        // Moves the recorded ad time back by three minutes plus one millisecond, so the wait
        // counts as over without any real waiting.
        UserActionTracker.lastAdTime -= 3 * 60 * 1000 + 1; // three minutes have passed
        speak(activity, 5);

        assertEquals(2, UserActionTracker.getActionCount("actionAd"));
        assertEquals(4, adEvents().size());
    }
}
