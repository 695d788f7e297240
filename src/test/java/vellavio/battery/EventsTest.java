/*
 * Opens the main screen and follows its clicks into the events list and the event editor, starting
 * each screen from the intent the click produced. It checks rows, highlights, saved preferences
 * and speech. Each test resets statics and posts a sticky reading of charging on AC at 50 %, which
 * decides the highlighted rows. Rows are reached through a forced measure and layout of the
 * RecyclerView. The list controller is kept so that returning from the editor can pause and resume
 * it. Editor choices are read back from the prefBatteryEvent preferences and, after a simulated
 * fresh start, from the reloaded static events.
 */
package vellavio.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.speech.AlertProfile;
import app.speech.BatteryEvent;
import app.speech.BatteryEventViewHolder;
import app.speech.BatteryMonitor;
import app.speech.SpeechEngine;

/** The events list and the event editor, opened from the main screen as the app does. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Robolectric gives each test its own application, so this field belongs to the running test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // statics outlive a test in the sandbox: start each one from a fresh app state
        AppMain.appLocale = null;
        BatteryMonitor.lastState = BatteryMonitor.firstChargeState = null;
        BatteryMonitor.history.clear();
        BatteryMonitor.receivers.clear();
        BatteryMonitor.callback = null;
        // The default reading is charging on AC at 50 %, which decides which rows start bold.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 50);
    }

    private void battery(int status, int plugged, int level) {
        // The keys are the plain strings behind BatteryManager's EXTRA_ names. Scale 100 makes
        // level the percent shown, and the reading is sticky so screens built later still see it.
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status).putExtra("plugged", plugged).putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra("present", true);
        app.sendStickyBroadcast(i);
        // Draining the main looper delivers the broadcast to registered receivers before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BatteryActivity main() {
        return Robolectric.buildActivity(BatteryActivity.class).setup().get();
    }

    /** Clicks a view of the main screen and starts the screen it asked for. */
    private static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from, View clicked, Class<T> type) {
        clicked.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * The last list opened, kept so back() can cycle it.
     */
    private ActivityController<BatteryEventsListActivity> shownList;

    private BatteryEventsListActivity list(BatteryActivity main, int buttonId) {
        shownList = open(main, main.findViewById(buttonId), BatteryEventsListActivity.class);
        return shownList.get();
    }

    /** Back on the list after the editor: it pauses and resumes as the app would. */
    private void back() {
        // Stands for closing the editor: the list goes through onPause and onResume, the calls it
        // gets when the editor closes.
        shownList.pause().resume();
    }

    private static BatteryEventViewHolder row(BatteryEventsListActivity list, BatteryEvent event) {
        RecyclerView view = list.findViewById(R.id.event_list_view);
        // indexOf compares the adapter's items with equals; an event missing from them gives -1
        // and a null holder.
        int position = java.util.Arrays.asList(list.adapter.items).indexOf(event);
        // Without a measure and layout the RecyclerView binds no rows. A tall 10000-pixel pass
        // binds enough rows for these lists that findViewHolderForAdapterPosition finds the row
        // asked for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 10000);
        return (BatteryEventViewHolder) view.findViewHolderForAdapterPosition(position);
    }

    private static boolean bold(TextView text) {
        // Only a typeface whose style is exactly BOLD counts; a missing typeface, or BOLD_ITALIC,
        // reads as not bold.
        return text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
    }

    private SharedPreferences eventPrefs() {
        return app.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE);
    }

    /** A fake engine is installed and the TextToSpeech the app created reports a good init. */
    private static void speechReady(Context app) throws Exception {
        // Registers the test engine and completes its init, then requires speech to be available
        // before the test goes on.
        SpeechTest.registerEngine(app);
        SpeechTest.engineReady();
        assertTrue(SpeechEngine.isSpeakAvailable());
    }

    private static String spoken() {
        // The looper is drained first, so speech posted by a click is spoken before the last text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(SpeechEngine.tts).getLastSpokenText();
    }

    @Test
    public void eachTypeListsItsEventsWithTheCurrentOneHighlighted() {
        BatteryActivity main = main();
        // Each row gives: the main-screen view to click; the events the list must show, in order;
        // the event expected in bold for charging on AC at 50 %, or null when none is checked; and
        // the action bar title.
        Object[][] cases = {
                {R.id.main_status_layout, BatteryEvent.standardEvents, BatteryEvent.eventTypeTwoTwo, BatteryEvent.textAlert},
                {R.id.main_health_layout, BatteryEvent.typeThreeEvents, BatteryEvent.eventTypeThreeTwo, BatteryEvent.textCharge},
                {R.id.main_plug_layout, BatteryEvent.typeFourEvents, BatteryEvent.eventTypeFourOne, BatteryEvent.textRecharge},
                {R.id.main_presets_button, BatteryEvent.presetList, null, BatteryEvent.textAlert},
                {R.id.main_events_button, BatteryEvent.allEvents, null, BatteryEvent.textAlert}};
        for (Object[] c : cases) {
            BatteryEventsListActivity list = list(main, (int) c[0]);
            assertArrayEquals((Object[]) c[1], list.adapter.items);
            assertEquals(c[3], list.getSupportActionBar().getTitle());
            // Checks the first row and the highlighted row; each shows its event's display text,
            // and only the highlighted one may be bold.
            for (BatteryEvent e : new BatteryEvent[] {list.adapter.items[0], (BatteryEvent) c[2]}) {
                if (e == null) continue;
                BatteryEventViewHolder holder = row(list, e);
                assertEquals(e.getDisplayText(), holder.titleView.getText().toString());
                assertEquals(e == c[2], bold(holder.titleView));
            }
        }
    }

    @Test
    public void theHighlightFollowsTheBatteryBroadcast() {
        BatteryEventsListActivity list = list(main(), R.id.main_status_layout);
        // Discharging unplugged at 49 % moves the bold from eventTypeTwoTwo to eventTypeTwoThree,
        // and the preset rows pick up the new level in their text.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 49);
        assertTrue(bold(row(list, BatteryEvent.eventTypeTwoThree).titleView));
        assertFalse(bold(row(list, BatteryEvent.eventTypeTwoTwo).titleView));
        // the preset rows show the new level
        assertTrue(row(list, BatteryEvent.presetHigh).titleView.getText().toString().endsWith(": 49 %"));
    }

    @Test
    public void theActiveFlagTogglesFromTheListAndIsSaved() {
        BatteryEventsListActivity list = list(main(), R.id.main_plug_layout);
        BatteryEvent event = BatteryEvent.eventTypeFourOne;
        boolean before = event.active;
        // getBoolean gets the old value as its default, so the check fails unless the click writes
        // 4_1_active.
        row(list, event).activeIcon.performClick();
        assertEquals(!before, event.active);
        assertEquals(!before, eventPrefs().getBoolean("4_1_active", before));
    }

    @Test
    public void aRowOpensTheEditorOfItsEvent() {
        BatteryEventsListActivity list = list(main(), R.id.main_health_layout);
        BatteryEventViewHolder holder = row(list, BatteryEvent.eventTypeThreeFour);
        // The row click starts the editor for type 3, event 4, showing that event's default voice,
        // and the adapter keeps the event as its edited item.
        BatteryEventActivity editor = open(list, holder.itemView, BatteryEventActivity.class).get();
        assertEquals(3, editor.event.typeId);
        assertEquals(4, editor.event.eventId);
        assertEquals(BatteryEvent.eventTypeThreeFour.defVoice, editor.defaultVoiceText.getText().toString());
        assertSame(BatteryEvent.eventTypeThreeFour, list.adapter.editedItem);
    }

    @Test
    public void theEditorTogglesActiveAndKeepsTheSharedEventInStep() {
        BatteryEventsListActivity list = list(main(), R.id.main_status_layout);
        BatteryEvent event = BatteryEvent.eventTypeTwoThree;
        boolean before = event.active;
        ActivityController<BatteryEventActivity> editor = open(list, row(list, event).itemView, BatteryEventActivity.class);
        // The editor works on the same static event the list shows, so its click flips
        // event.active directly and writes 2_3_active. The label reads the summary text exactly
        // when the event is now active.
        editor.get().activeImage.performClick();
        assertEquals(!before, event.active);
        assertEquals(!before, eventPrefs().getBoolean("2_3_active", before));
        assertEquals(BatteryEvent.textSummary.equals(editor.get().activeText.getText().toString()), !before);
        // After the editor is torn down and the list resumed, the flag keeps its new value.
        editor.pause().stop().destroy();
        back();
        assertEquals(!before, event.active);
    }

    @Test
    public void soundAndVoiceChoicesAreSavedReopenedAndAnnounced() throws Exception {
        BatteryActivity main = main();
        speechReady(app);
        BatteryEventsListActivity list = list(main, R.id.main_status_layout);
        BatteryEvent event = BatteryEvent.eventTypeTwoThree;
        ActivityController<BatteryEventActivity> controller = open(list, row(list, event).itemView, BatteryEventActivity.class);
        BatteryEventActivity editor = controller.get();

        // sound: the icon flips "use sound", a sound is picked and played
        boolean useSound = editor.useSoundCheck.isChecked();
        editor.soundImage.performClick();
        assertEquals(!useSound, editor.useSoundCheck.isChecked());
        if (useSound) editor.soundImage.performClick();
        // Picks the second sound when the first one is the event's default, and the first sound
        // otherwise.
        int pick = editor.sounds[0].soundId == event.defSoundId ? 1 : 0;
        editor.soundSpinner.setSelection(pick);
        editor.soundPlayImage.performClick();
        // While a sound plays, its play icon is disabled and held as the icon of
        // SpeechEngine.onSpeechStart.
        assertFalse(editor.soundPlayImage.isEnabled());
        assertSame(editor.soundPlayImage, SpeechEngine.onSpeechStart.icon);

        // the default text is spoken; the alternative one is chosen, edited and spoken
        editor.defaultVoiceSpeakImage.performClick();
        assertEquals(event.defVoice, spoken());
        // Choosing the alternative voice unchecks the default one, and the edited text is then
        // spoken as typed.
        editor.alternativeVoiceImage.performClick();
        assertTrue(editor.useAlternativeVoiceCheck.isChecked());
        assertFalse(editor.useDefaultVoiceCheck.isChecked());
        editor.alternativeVoiceEdit.setText("Unplugged now");
        editor.alternativeVoiceSpeakImage.performClick();
        assertEquals("Unplugged now", spoken());

        // Read after the editor is destroyed: use sound stored as 2, the picked sound id, and the
        // alternative text.
        controller.pause().stop().destroy();
        assertEquals(2, eventPrefs().getInt("2_3_useSound", 0));
        assertEquals(editor.sounds[pick].soundId, eventPrefs().getInt("2_3_soundId", 0));
        assertEquals("Unplugged now", eventPrefs().getString("2_3_voiceText", null));

        // reopened from the list, the editor shows the saved choices
        back();
        BatteryEventActivity again = open(list, row(list, event).itemView, BatteryEventActivity.class).get();
        assertEquals(pick, again.soundSpinner.getSelectedItemPosition());
        assertTrue(again.useAlternativeVoiceCheck.isChecked());
        assertEquals("Unplugged now", again.alternativeVoiceEdit.getText().toString());

        // the next status change announces the alternative text
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 50);
        spoken();
        assertTrue(shadowOf(SpeechEngine.tts).getSpokenTextList().contains("Unplugged now"));
    }

    @Test
    public void capacityThresholdsAndChargeStatusAreEditedAndSaved() {
        // debugOn is set before the editor opens; with it, a tap on a value restores its default,
        // as checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debugOn", true).commit();
        BatteryEventsListActivity list = list(main(), R.id.main_presets_button);
        AlertProfile preset = (AlertProfile) BatteryEvent.presetLow;
        ActivityController<BatteryEventActivity> controller = open(list, row(list, preset).itemView, BatteryEventActivity.class);
        BatteryEventActivity editor = controller.get();
        // the editor shows the preset's own thresholds, both of them for this preset
        assertEquals(String.valueOf(preset.scopeTo), editor.capacityToText.getText().toString());
        assertEquals(String.valueOf(preset.scopeFrom), editor.capacityFromText.getText().toString());
        assertEquals(View.VISIBLE, editor.capacityToLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.capacityFromLayout.getVisibility());

        // One click and one long click together lower the upper bound by 11, and the same pair
        // raises the lower bound by 11.
        editor.capacityToDownImage.performClick();
        editor.capacityToDownImage.performLongClick();
        assertEquals(String.valueOf(preset.scopeTo - 11), editor.capacityToText.getText().toString());
        editor.capacityFromUpImage.performLongClick();
        editor.capacityFromUpImage.performClick();
        assertEquals(String.valueOf(preset.scopeFrom + 11), editor.capacityFromText.getText().toString());
        // Two long clicks down leave the lower bound at 0, the value saved and read back below.
        editor.capacityFromDownImage.performLongClick();
        editor.capacityFromDownImage.performLongClick();
        assertEquals("0", editor.capacityFromText.getText().toString());
        // advanced mode: a tap on the value restores its default
        editor.capacityToText.performClick();
        assertEquals("100", editor.capacityToText.getText().toString());
        editor.capacityToDownImage.performClick();

        // this preset lets the charge status be chosen
        assertTrue(editor.chargeStatusSpinner.isEnabled());
        // Spinner position 1 is saved as BatteryManager's discharging status. The looper drain
        // lets the selection listener run before the editor closes.
        editor.chargeStatusSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        assertEquals(99, eventPrefs().getInt("1_13_scopeTo", 0));
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, eventPrefs().getInt("1_13_chargeStatus", 0));
        // a fresh start reads all three back
        AppMain.appLocale = null;
        BatteryMonitor.lastState = null;
        BatteryMonitor.history.clear();
        BatteryEventsListActivity fresh = list(main(), R.id.main_presets_button);
        AlertProfile loaded = (AlertProfile) BatteryEvent.presetLow;
        assertEquals(99, loaded.scopeTo);
        assertEquals(0, loaded.scopeFrom);
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, loaded.chargeStatus);
        // The reopened editor shows 99 and spinner position 1 from the reloaded preset.
        BatteryEventActivity reopened = open(fresh, row(fresh, loaded).itemView, BatteryEventActivity.class).get();
        assertEquals("99", reopened.capacityToText.getText().toString());
        assertEquals(1, reopened.chargeStatusSpinner.getSelectedItemPosition());
    }

    @Test
    public void onlyOneCapacityPresetChoosesItsChargeStatusAndSomeShowOneThreshold() {
        BatteryActivity main = main();
        // Opened straight from the main screen, the high preset shows only the lower bound and the
        // low preset only the upper one; neither lets the charge status be changed.
        BatteryEventActivity high = open(main, main.findViewById(R.id.main_preset_high_button), BatteryEventActivity.class).get();
        assertFalse(high.chargeStatusSpinner.isEnabled());
        assertEquals(View.GONE, high.capacityToLayout.getVisibility());
        assertEquals(View.VISIBLE, high.capacityFromLayout.getVisibility());
        BatteryEventActivity low = open(main, main.findViewById(R.id.main_preset_low_button), BatteryEventActivity.class).get();
        assertFalse(low.chargeStatusSpinner.isEnabled());
        assertEquals(View.VISIBLE, low.capacityToLayout.getVisibility());
        assertEquals(View.GONE, low.capacityFromLayout.getVisibility());
        // not an alert preset: no thresholds, no charge status
        BatteryEventsListActivity list = list(main, R.id.main_plug_layout);
        // A plug event has neither bounds nor a charge-status choice, so both views are gone.
        BatteryEventActivity plug = open(list, row(list, BatteryEvent.eventTypeFourOne).itemView, BatteryEventActivity.class).get();
        assertEquals(View.GONE, plug.chargeStatusSpinner.getVisibility());
        assertEquals(View.GONE, plug.capacityToLayout.getVisibility());
    }
}
