/*
 * Robolectric tests for the About screen and the Help and Tips screens. Each test builds an
 * activity through Robolectric, drives it with clicks, long presses and Up menu items, then checks
 * texts, view visibility, the intents it starts, what the shadow text-to-speech engine spoke, and
 * static flags. `setUp` clears static speech state and the ad counter, registers a speech engine
 * and posts a battery broadcast before any screen exists. Speech tests call
 * `SpeechTest.engineReady()` before tapping, and the Help speech tests also call
 * `AppMain.initialize` first.
 */
package vellavio.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.speech.BatteryMonitor;
import app.speech.SpeechEngine;
import app.speech.SpeechManager;
import app.speech.SpeechTextUpdater;
import app.speech.UserActionTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The About screen and the Help / Tips screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test under the same runner, so they are reset before
        // anything else reads them; the ad counter is cleared alongside.
        SpeechTest.resetStatics();
        UserActionTracker.adShowCount = 0;
        app = RuntimeEnvironment.getApplication();
        SpeechTest.registerEngine(app);
        // The battery intent is sticky, so a receiver the screen registers later for battery
        // changes is handed this intent at once rather than waiting for a real broadcast.
        app.sendStickyBroadcast(StartTest.battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 250, 3900));
    }

    private AboutActivity about() {
        // `setup()` runs the activity through create, start and resume and makes it visible, so
        // its views and listeners exist when the helper returns.
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Each call takes the next queued intent and removes it from the queue, so consecutive
        // calls check launches in the order they happened; it gives null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTextsAndDiagnosticsThatTenTapsSwitchToDebugMode() {
        AboutActivity a = about();
        assertEquals(app.getString(0x7f100027), text(a, R.id.diamondTextLabel));
        assertEquals("1.10.77r1-free", text(a, R.id.diamondTextVersionLabel));
        assertEquals("Northwind Apps", text(a, R.id.diamondTextBrand));
        assertEquals(app.getString(0x7f100032), text(a, R.id.appName));
        assertTrue(text(a, R.id.supportText).endsWith(app.getString(0x7f10002e)));
        assertTrue(text(a, R.id.actionLabel).endsWith(":"));
        TextView diagnostics = a.findViewById(R.id.diagnosticInfo);
        assertTrue(diagnostics.getText().toString().contains(Build.MANUFACTURER));
        // The build type line must be absent here; it is expected to appear only once debug mode
        // is on, which the last assertion checks.
        assertFalse(diagnostics.getText().toString().contains("BUILD_TYPE"));

        // The checkbox shows and hides the diagnostics.
        assertEquals(View.GONE, diagnostics.getVisibility());
        a.findViewById(R.id.diagnosticToggle).performClick();
        assertEquals(View.VISIBLE, diagnostics.getVisibility());
        a.findViewById(R.id.diagnosticToggle).performClick();
        assertEquals(View.GONE, diagnostics.getVisibility());

        // Nine taps leave debug mode off and the tenth switches it on. The tenth tap is then
        // checked for the static flag, verbose monitoring, the persisted preference, the toast and
        // the extra diagnostics.
        for (int i = 0; i < 9; i++) {
            diagnostics.performClick();
        }
        assertFalse(AppMain.debugOn);
        diagnostics.performClick();
        assertTrue(AppMain.debugOn);
        assertTrue(BatteryMonitor.verbose);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("debugOn", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(2131755328) + ": "));
        assertTrue(diagnostics.getText().toString().contains("BUILD_TYPE"));
    }

    @Test
    public void imagesShowTheirLabelsThatOpenAppSettingsAndChangelog() {
        AboutActivity a = about();
        // This item stands in for the action bar Up button. Each press undoes one step: first it
        // closes an open label and restores its image, and with nothing open it finishes the
        // activity.
        RoboMenuItem up = new RoboMenuItem(android.R.id.home);
        a.panelImageOne.performClick();
        assertEquals(View.GONE, a.panelImageOne.getVisibility());
        assertEquals(View.VISIBLE, a.toggleLabel.getVisibility());
        assertEquals(AboutActivity.primaryLabel, a.toggleLabel.getText().toString());
        a.toggleLabel.performClick();
        Intent settings = next(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a `package:` URI naming the app's own package, which is what the application
        // details settings action expects.
        assertEquals("package:vellavio.battery", settings.getDataString());
        a.onOptionsItemSelected(up);
        assertEquals(View.VISIBLE, a.panelImageOne.getVisibility());
        assertEquals(View.GONE, a.toggleLabel.getVisibility());

        a.panelImageTwo.performClick();
        assertEquals(View.GONE, a.panelImageTwo.getVisibility());
        assertEquals(AboutActivity.secondaryLabel, a.toggleLabel.getText().toString());
        a.toggleLabel.performClick();
        assertEquals(app.getString(R.string.fileNameChangelog), next(a).getDataString());
        a.onOptionsItemSelected(up);
        assertEquals(View.VISIBLE, a.panelImageTwo.getVisibility());
        // Up has only restored the second image so far, so the activity must still be alive until
        // the next Up press.
        assertFalse(a.isFinishing());
        a.onOptionsItemSelected(up);
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressesLinksAndShareOpenTheirPages() {
        AboutActivity a = about();
        a.panelImageOne.performLongClick();
        assertEquals("market://details?id=vellavio.battery", next(a).getDataString());
        a.panelImageTwo.performLongClick();
        assertEquals("market://details?id=" + app.getString(0x7f10002c), next(a).getDataString());
        a.findViewById(R.id.mainContainer).performClick();
        assertEquals(app.getString(R.string.appTitleYoutubeUrl), next(a).getDataString());
        a.findViewById(R.id.diamondTextBrand).performClick();
        assertEquals(app.getString(0x7f100034), next(a).getDataString());
        a.findViewById(R.id.InfoFAB).performClick();
        assertEquals(app.getString(0x7f100035), next(a).getDataString());

        a.findViewById(R.id.shareButton).performClick();
        // Sharing wraps the mail intent in a chooser, so the mail intent is read back from
        // `EXTRA_INTENT` rather than from the started intent itself.
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{app.getString(0x7f100032)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(AboutActivity.appTitle + " - "));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.10.77r1-free"));
    }

    @Test
    public void aboutSpeaksItsTextsAndTheContact() {
        AboutActivity a = about();
        // The engine is made ready after the screen is built but before the tap, so the tap's
        // utterances reach the shadow engine.
        ShadowTextToSpeech tts = SpeechTest.engineReady();
        a.findViewById(R.id.aboutIcon).performClick();
        // One tap queues four utterances. The first pairs two strings with " : " between them.
        assertEquals(4, tts.getSpokenTextList().size());
        assertEquals(app.getString(0x7f10001d) + " : " + app.getString(0x7f100027), tts.getSpokenTextList().get(0));
        a.findViewById(R.id.actionLabel).performClick();
        assertEquals(app.getString(0x7f1000b3), tts.getLastSpokenText());
    }

    private ActivityController<HelpActivity> help(int mode) {
        Intent intent = new Intent(app, HelpActivity.class);
        // Mode 3 sends no `TAG_MODE` extra, which exercises the screen's default path (Help); any
        // other mode is passed as the extra, for example 4 opens Tips.
        return Robolectric.buildActivity(HelpActivity.class, mode == 3 ? intent : intent.putExtra("TAG_MODE", mode)).setup();
    }

    @Test
    public void helpAndTipsShowTheItemsOfTheRawText() {
        HelpActivity h = help(3).get();
        assertEquals(app.getString(R.string.help_full), h.getSupportActionBar().getTitle());
        assertEquals(8, h.helpItems.size());
        assertEquals("2. Main screen", h.titleViews[1].getText().toString());
        assertTrue(h.bodyViews[1].getText().toString().contains(".\n \u2022Tap the speaker icon to hear the current battery state."));
        // Eight items fill slots 0 to 7, so the eighth icon shows while the ninth slot's title
        // stays hidden.
        assertEquals(View.VISIBLE, h.iconViews[7].getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.item9_title).getVisibility());
        // No engine was made ready in this test, so the item icons get no click listener.
        assertFalse(h.iconViews[0].hasOnClickListeners()); // no speech: nothing to tap

        HelpActivity tips = help(4).get();
        assertEquals(app.getString(R.string.tips_full), tips.getSupportActionBar().getTitle());
        assertEquals(7, tips.helpItems.size());
        assertEquals("1. Save your battery", tips.titleViews[0].getText().toString());
    }

    @Test
    public void helpSpeaksOneItemAndStopsItAndSpeaksHeaderAndFooter() {
        AppMain.initialize(app);
        ShadowTextToSpeech tts = SpeechTest.engineReady();
        HelpActivity h = help(3).get();
        h.iconViews[1].performClick();
        SpeechManager p = SpeechManager.current;
        // The manager records session 3, the same value as the mode passed to `help(3)`, and item
        // 1, the icon that was tapped.
        assertEquals(3, p.sessionId);
        assertEquals(1, p.itemIndex);
        assertTrue(p.isActive());
        assertEquals("2. Main screen", tts.getLastSpokenText());
        assertFalse(h.iconViews[1].isEnabled());
        // `performClick` fires the listener even on a disabled view, so this second tap reaches
        // the stop path and sets the index to -2.
        h.iconViews[1].performClick();
        assertEquals(-2, p.index);

        h.closeButton.performClick();
        // The close button speaks the footer first, then the header, joined by ". ".
        assertEquals(app.getString(R.string.help_footer) + ". " + app.getString(R.string.help_header), tts.getLastSpokenText());
        SpeechTest.idle(); // spoken: the button loses its speaking marker
        assertNotEquals(R.drawable.speak_stop, shadowOf(h.closeButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSpeakingDialogIsReattachedToTheReturningScreen() {
        AppMain.initialize(app);
        SpeechTest.engineReady();
        ActivityController<HelpActivity> first = help(4);
        first.get().iconViews[2].performClick();
        SpeechManager p = SpeechManager.current;
        // With the progress listener removed, no completion can arrive, so the speech stays active
        // while the screen pauses and is destroyed.
        SpeechEngine.tts.setOnUtteranceProgressListener(null); // the engine is still on a long step
        first.pause();
        // Pausing drops the updater and the done action, so the manager keeps no reference into
        // the departing activity.
        assertNull(p.viewUpdater);
        assertNull(p.onDoneAction);
        first.stop().destroy();

        HelpActivity h = help(4).get();
        // The new instance picks up the same manager, and the updater now points at the new
        // screen's icon for the same item.
        assertSame(p, h.speechController);
        assertSame(h.iconViews[2], ((SpeechTextUpdater) p.viewUpdater).icon);
        SpeechTest.idle();
        assertEquals(0, p.index);
        Spanned title = (Spanned) h.titleViews[2].getText(); // the step being spoken is highlighted
        // After the engine idles, step 0 is being spoken and its title carries exactly one
        // underline span.
        assertEquals(1, title.getSpans(0, title.length(), UnderlineSpan.class).length);
        h.iconViews[2].performClick(); // stop: the returning screen's item is reset
        SpeechTest.idle();
        assertEquals(-2, p.index);
        // Stopping from the new screen sets the index back to -2 and restores the title to plain,
        // unspanned text.
        assertFalse(h.titleViews[2].getText() instanceof Spanned);
    }
}
