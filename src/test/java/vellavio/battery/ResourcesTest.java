/*
 * Robolectric checks on the app's resources. Every resource the code reaches by raw numeric id
 * must exist, have the expected type and hold usable content. Each screen layout must inflate with
 * every id the code looks up, found as an instance of the class the code casts it to. Raw texts
 * and string arrays must keep the shapes their parsers rely on. The layout test also builds the
 * event editor opened from the main screen and checks, after a layout pass, that its shown
 * controls have a size and do not overlap.
 */
package vellavio.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.remote.ViewUtils;

/** Every resource the code names by number resolves to its type; each screen's layout inflates with the views the code looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /** The numeric ids found in the code, by resource type. */
    private static final Object[][] NUMERIC = {
            {"array", new int[] {
                    0x7f030001, 0x7f030003, 0x7f030004, 0x7f030005, 0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009,
                    0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000d, 0x7f03000e, 0x7f03000f, 0x7f030010, 0x7f030011,
                    0x7f030012, 0x7f030013, 0x7f030014, 0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019,
                    0x7f03001a, 0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e, 0x7f03001f, 0x7f030020, 0x7f030021,
                    0x7f030022, 0x7f030023, 0x7f030024, 0x7f030025, 0x7f030027, 0x7f030028}},
            {"color", new int[] {
                    0x7f060071, 0x7f060072, 0x7f060073, 0x7f060074, 0x7f06007b, 0x7f06007c, 0x7f06007d, 0x7f06007e,
                    0x7f06007f, 0x7f060080, 0x7f060081, 0x7f060082, 0x7f060083, 0x7f060084, 0x7f060085, 0x7f060086,
                    0x7f060087, 0x7f060088, 0x7f060089, 0x7f06008a, 0x7f06008b, 0x7f06008c, 0x7f06008d}},
            {"drawable", new int[] {
                    0x7f0801dc, 0x7f0801df, 0x7f0801e0, 0x7f0801e1, 0x7f0801e2, 0x7f0801e3, 0x7f0801e5, 0x7f0801e7,
                    0x7f0801e8, 0x7f0801eb, 0x7f0801ec, 0x7f0801ed, 0x7f0801ef, 0x7f0801f0, 0x7f0801f1, 0x7f0801f4,
                    0x7f0801fb, 0x7f0801fe, 0x7f0801ff, 0x7f080200, 0x7f080202, 0x7f08020d, 0x7f080210, 0x7f080211,
                    0x7f080212, 0x7f080213, 0x7f080218, 0x7f08021b, 0x7f08022b, 0x7f080270, 0x7f080271, 0x7f080277,
                    0x7f080278, 0x7f080279, 0x7f08027a, 0x7f08027b, 0x7f08027c, 0x7f08027d, 0x7f08027e, 0x7f08027f,
                    0x7f080280, 0x7f080281, 0x7f080282}},
            {"id", new int[] {
                    0x7f090071, 0x7f090088, 0x7f090107, 0x7f090123, 0x7f09012f, 0x7f09013c, 0x7f090156, 0x7f090157,
                    0x7f090158, 0x7f090268, 0x7f090289, 0x7f0902a2, 0x7f0902a3, 0x7f0902a4}},
            {"layout", new int[] {
                    0x7f0c0038, 0x7f0c003c, 0x7f0c008a}},
            {"raw", new int[] {
                    0x7f0f0000, 0x7f0f0001, 0x7f0f0002, 0x7f0f0003, 0x7f0f0004, 0x7f0f0005, 0x7f0f0006, 0x7f0f0007,
                    0x7f0f001c, 0x7f0f001d, 0x7f0f001e, 0x7f0f001f, 0x7f0f0020, 0x7f0f0021, 0x7f0f0022, 0x7f0f0023,
                    0x7f0f0024, 0x7f0f0025, 0x7f0f0026, 0x7f0f0027, 0x7f0f0028, 0x7f0f0029, 0x7f0f002a, 0x7f0f002b,
                    0x7f0f002c, 0x7f0f002d, 0x7f0f002e, 0x7f0f002f, 0x7f0f0030, 0x7f0f0031, 0x7f0f0032, 0x7f0f0033,
                    0x7f0f0034, 0x7f0f0035, 0x7f0f0036, 0x7f0f0037, 0x7f0f0038, 0x7f0f0039, 0x7f0f003a, 0x7f0f003b,
                    0x7f0f003c, 0x7f0f003d, 0x7f0f003e, 0x7f0f003f, 0x7f0f0040, 0x7f0f0041, 0x7f0f0042, 0x7f0f0043,
                    0x7f0f0044, 0x7f0f0045, 0x7f0f0046, 0x7f0f0047, 0x7f0f0048, 0x7f0f0049, 0x7f0f004a, 0x7f0f004b,
                    0x7f0f004c, 0x7f0f004d, 0x7f0f004e, 0x7f0f004f, 0x7f0f0050, 0x7f0f0051, 0x7f0f0052, 0x7f0f0053,
                    0x7f0f0054, 0x7f0f0055, 0x7f0f0056, 0x7f0f0057, 0x7f0f0058, 0x7f0f0059, 0x7f0f005a, 0x7f0f005b,
                    0x7f0f005c, 0x7f0f005d, 0x7f0f005e, 0x7f0f005f, 0x7f0f0060, 0x7f0f0061, 0x7f0f0062, 0x7f0f0063,
                    0x7f0f0064, 0x7f0f0065, 0x7f0f0066, 0x7f0f0067, 0x7f0f0068, 0x7f0f0069, 0x7f0f006a, 0x7f0f006b,
                    0x7f0f006c}},
            {"string", new int[] {
                    0x7f10001d, 0x7f10001e, 0x7f100027, 0x7f10002c, 0x7f10002d, 0x7f10002e, 0x7f10002f, 0x7f100030,
                    0x7f100032, 0x7f100034, 0x7f100035, 0x7f100039, 0x7f10003b, 0x7f10003c, 0x7f10003d, 0x7f10003e,
                    0x7f100040, 0x7f100041, 0x7f100042, 0x7f100044, 0x7f100045, 0x7f100046, 0x7f100047, 0x7f100048,
                    0x7f100049, 0x7f10004a, 0x7f10004b, 0x7f10004c, 0x7f10004d, 0x7f10004e, 0x7f100050, 0x7f100051,
                    0x7f100052, 0x7f100053, 0x7f100054, 0x7f100055, 0x7f100056, 0x7f100057, 0x7f100058, 0x7f100059,
                    0x7f10005a, 0x7f10005c, 0x7f10005d, 0x7f10005e, 0x7f10005f, 0x7f100060, 0x7f100061, 0x7f100062,
                    0x7f100064, 0x7f100065, 0x7f100067, 0x7f100068, 0x7f10006a, 0x7f100078, 0x7f10007c, 0x7f10007e,
                    0x7f100095, 0x7f100096, 0x7f100098, 0x7f10009a, 0x7f10009d, 0x7f10009f, 0x7f1000a2, 0x7f1000aa,
                    0x7f1000ad, 0x7f1000b3, 0x7f1000b4, 0x7f1000b5, 0x7f1000b6, 0x7f1000b7, 0x7f100140, 0x7f10014b,
                    0x7f10014e, 0x7f100158, 0x7f100159, 0x7f100172, 0x7f100173, 0x7f100174, 0x7f100175, 0x7f100176,
                    0x7f100177, 0x7f100178, 0x7f100179, 0x7f10017a, 0x7f10017b, 0x7f10017c, 0x7f10017d, 0x7f10017e,
                    0x7f10017f, 0x7f100180, 0x7f100181, 0x7f100182, 0x7f100183, 0x7f100184, 0x7f100185, 0x7f100186,
                    0x7f100187, 0x7f100188, 0x7f100189, 0x7f10018a, 0x7f10018b, 0x7f10018d, 0x7f10018e, 0x7f10018f,
                    0x7f100190, 0x7f100191, 0x7f100192, 0x7f100193, 0x7f100194, 0x7f100195, 0x7f100196, 0x7f100197,
                    0x7f100198, 0x7f100199, 0x7f10019b, 0x7f10019c, 0x7f10019d, 0x7f1001a3, 0x7f1001b8, 0x7f1001c2,
                    0x7f1001c4, 0x7f1001c5, 0x7f1001ca, 0x7f1001cb, 0x7f1001d0, 0x7f1001d3, 0x7f1001d6, 0x7f1001d7,
                    0x7f1001da, 0x7f1001db}},
    };

    @Test
    public void numericIdsResolveToTheirType() throws Exception {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        // In each group, element 0 is the type name and element 1 the ids of that type.
        for (Object[] group : NUMERIC) {
            final String type = (String) group[0];
            for (int id : (int[]) group[1]) {
                // The message names the type and the id in hex, so a failure points to the exact
                // id.
                final String what = type + " 0x" + Integer.toHexString(id);
                // getResourceTypeName throws for an id that does not exist, and the assert catches
                // an id of the wrong type.
                assertEquals(what, type, res.getResourceTypeName(id));
                // Loads each id as its type. Strings and arrays must not be empty, and drawables
                // must not be null. Colors and layouts need only to load without throwing. A raw
                // file must have at least one byte, since read() returns -1 on an empty stream.
                switch (type) {
                    case "string": assertTrue(what, res.getString(id).length() > 0); break;
                    case "array": assertTrue(what, res.getStringArray(id).length > 0); break;
                    case "color": res.getColor(id, null); break;
                    case "drawable": assertNotNull(what, res.getDrawable(id, null)); break;
                    case "layout": res.getLayout(id).close(); break;
                    case "raw": assertTrue(what, res.openRawResource(id).read() >= 0); break;
                    // Ids of type "id" need only the type check above.
                    default: break;
                }
            }
        }
    }

    /** A layout followed by the ids the code looks up in it and the class each is cast to. */
    private static final Object[][] SCREENS = {
            {R.layout.settings_activity, R.id.main, View.class, R.id.flFragment, FrameLayout.class},
            {R.layout.activity_event_list, R.id.event_list_view, RecyclerView.class, R.id.event_list_toolbar, View.class},
            {0x7f0c003c, 0x7f090088, CheckBox.class, 0x7f090107, ImageView.class, 0x7f09012f, ImageView.class,
                    0x7f09013c, ImageView.class, 0x7f090289, TextView.class, 0x7f090268, TextView.class, 0x7f090123, ImageView.class},
            {0x7f0c0038, 0x7f0902a4, TextView.class, 0x7f0902a2, TextView.class, 0x7f0902a3, TextView.class,
                    0x7f090156, ImageView.class, 0x7f090158, ImageView.class, 0x7f090157, ImageView.class},
            {R.layout.spinner_style},
            {R.layout.help, R.id.actionLayout, View.class, R.id.list_layout, ConstraintLayout.class, R.id.detail_layout, ConstraintLayout.class,
                    R.id.textHeader, TextView.class, R.id.textFooter, TextView.class, R.id.close, ImageView.class,
                    R.id.item1_icon, ImageView.class, R.id.item10_icon, ImageView.class, R.id.item1_title, TextView.class,
                    R.id.item10_title, TextView.class, R.id.item1_body, TextView.class, R.id.item10_body, TextView.class},
            {R.layout.activity_about, R.id.mainLayout, View.class, R.id.imageOne, ImageView.class, R.id.imageTwo, ImageView.class,
                    R.id.mainContainer, ConstraintLayout.class, R.id.toggleLabel, TextView.class, R.id.actionLabel, TextView.class,
                    R.id.appTitle, TextView.class, R.id.appName, TextView.class, R.id.shareButton, ImageButton.class,
                    R.id.diagnosticToggle, CheckBox.class, R.id.diagnosticInfo, TextView.class, R.id.supportText, TextView.class,
                    R.id.aboutIcon, TextView.class, R.id.diamondTextLabel, TextView.class, R.id.diamondTextVersionLabel, TextView.class,
                    R.id.diamondTextBrandLabel, TextView.class, R.id.diamondTextBrand, TextView.class, R.id.InfoFAB, ImageView.class},
            {R.layout.activity_battery_event, R.id.layoutMain, ConstraintLayout.class, R.id.imageIcon, ImageView.class,
                    R.id.imageActive, ImageView.class, R.id.textActive, TextView.class, R.id.checkUseSound, CheckBox.class,
                    R.id.imageSound, ImageView.class, R.id.spinnerSound, Spinner.class, R.id.imageSoundPlay, ImageView.class,
                    R.id.checkUseDefaultVoiceText, CheckBox.class, R.id.imageDefaultVoiceText, ImageView.class,
                    R.id.textDefaultVoiceText, TextView.class, R.id.imageDefaultVoiceTextSpeak, ImageView.class,
                    R.id.checkUseAlternativeVoiceText, CheckBox.class, R.id.imageAlternativeVoiceText, ImageView.class,
                    R.id.editAlternativeVoiceText, EditText.class, R.id.imageAlternativeVoiceTextSpeak, ImageView.class,
                    R.id.layoutCapacityTo, ConstraintLayout.class, R.id.layoutCapacityFrom, ConstraintLayout.class,
                    R.id.spinnerChargeStatus, Spinner.class, R.id.imageChargeStatus, ImageView.class,
                    R.id.checkUseCapacityTo, CheckBox.class, R.id.checkUseCapacityFrom, CheckBox.class,
                    R.id.textCapacityTo, TextView.class, R.id.textCapacityFrom, TextView.class,
                    R.id.imageCapacityToDown, ImageView.class, R.id.imageCapacityToUp, ImageView.class,
                    R.id.imageCapacityFromDown, ImageView.class, R.id.imageCapacityFromUp, ImageView.class},
    };

    /** Both speech screens (phone and tablet) hold every view SpeechActivity looks up. */
    private static final Object[] SPEECH_VIEWS = {R.id.container_speech, View.class,
            R.id.spinner_speech_use_params, Spinner.class, R.id.spinner_speech_engines, Spinner.class,
            R.id.spinner_speech_locales, Spinner.class, R.id.spinner_speech_voices, Spinner.class,
            R.id.btn_speech_speak_a, ImageButton.class, R.id.btn_speech_speak_b, ImageButton.class,
            R.id.btn_speech_recognize, ImageButton.class, R.id.btn_speech_test_play, ImageButton.class,
            R.id.btn_speech_test_info, ImageButton.class, R.id.btn_speech_settings, ImageButton.class,
            R.id.btn_play, ImageButton.class, R.id.btn_clear_sentence, ImageButton.class, 0x7f090071, ImageButton.class,
            R.id.img_speech_test_voice_male, ImageView.class, R.id.img_speech_test_voice_female, ImageView.class,
            R.id.img_alert, ImageView.class, R.id.img_speech_test_pitch_up, ImageView.class,
            R.id.img_speech_test_pitch_down, ImageView.class, R.id.img_speech_test_pitch_reset, ImageView.class,
            R.id.img_speech_test_rate_up, ImageView.class, R.id.img_speech_test_rate_down, ImageView.class,
            R.id.img_speech_test_rate_reset, ImageView.class, R.id.img_speech_test_sentence_prev, ImageView.class,
            R.id.img_speech_test_sentence_next, ImageView.class, R.id.spinner_speech_test_rate, TextView.class,
            R.id.spinner_speech_test_pitch, TextView.class, R.id.edittext_speech_test_sentence, EditText.class,
            R.id.text_speech_test_voice_male, TextView.class, R.id.text_speech_test_voice_female, TextView.class,
            R.id.img_speech_test_speak, View.class};

    /**
     * Runs under AppMain instead of the class-level Application, because the second half builds
     * the app's own activities.
     */
    @Test
    @Config(application = AppMain.class)
    public void screenLayoutsInflateWithTheViewsTheCodeLooksUp() throws Exception {
        // List.of gives a fixed list, so it is copied into an ArrayList before the two speech
        // layouts are added.
        final List<Object[]> screens = new ArrayList<>(List.of(SCREENS));
        for (int layout : new int[] {R.layout.activity_speech_phone, R.layout.activity_speech_tab}) {
            // One slot longer than SPEECH_VIEWS: the layout goes at index 0, followed by the same
            // id and class pairs for the phone and the tablet layout.
            final Object[] s = new Object[SPEECH_VIEWS.length + 1];
            s[0] = layout;
            System.arraycopy(SPEECH_VIEWS, 0, s, 1, SPEECH_VIEWS.length);
            screens.add(s);
        }
        // The layouts are inflated in an AppCompat theme so that AppCompat widgets in them can be
        // created.
        final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light_DarkActionBar);
        for (Object[] screen : screens) {
            // With a null parent, the root view itself is returned, so a one-element row can check
            // the root's class.
            final View root = LayoutInflater.from(context).inflate((int) screen[0], null);
            // A row with only a layout has no lookups; that layout's root must be a TextView.
            if (screen.length == 1) assertTrue(root instanceof TextView);
            // After index 0 the row alternates id and class, so i moves by two: i is the id and i
            // + 1 its class.
            for (int i = 1; i < screen.length; i += 2) {
                final View v = root.findViewById((int) screen[i]);
                final String what = context.getResources().getResourceName((int) screen[0]) + " / "
                        + context.getResources().getResourceName((int) screen[i]);
                assertNotNull(what, v);
                // isInstance accepts subclasses, so a CheckBox passes where a TextView is
                // expected.
                assertTrue(what + " is " + v.getClass(), ((Class<?>) screen[i + 1]).isInstance(v));
            }
        }
        // The event editor opened for the low preset, after a layout pass: every shown control of
        // its rows (icon, charge status, threshold, sound, default text, own text) has a size and
        // an area of its own.
        final BatteryActivity main = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // As in MainScreenTest, the fake engine is registered and reported ready after the screen
        // is built.
        SpeechTest.registerEngine(context);
        SpeechTest.engineReady();
        main.findViewById(R.id.main_preset_low_button).performClick();
        final BatteryEventActivity editor = Robolectric.buildActivity(BatteryEventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the layout pass and any posted work, so sizes and positions are set before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // These rows must be shown, because the loop below skips hidden views and would otherwise
        // not check them.
        assertTrue(editor.soundSpinner.isShown() && editor.soundPlayImage.isShown() && editor.alternativeVoiceEdit.isShown());
        final List<Rect> areas = new ArrayList<>();
        for (int id : new int[] {R.id.imageIcon, R.id.imageActive, R.id.textActive, R.id.imageChargeStatus,
                R.id.spinnerChargeStatus, R.id.layoutCapacityFrom, R.id.layoutCapacityTo, R.id.checkUseSound,
                R.id.imageSound, R.id.spinnerSound, R.id.imageSoundPlay, R.id.checkUseDefaultVoiceText,
                R.id.imageDefaultVoiceText, R.id.textDefaultVoiceText, R.id.imageDefaultVoiceTextSpeak,
                R.id.checkUseAlternativeVoiceText, R.id.imageAlternativeVoiceText, R.id.editAlternativeVoiceText,
                R.id.imageAlternativeVoiceTextSpeak}) {
            final View v = editor.findViewById(id);
            // Hidden views take part in neither the size check nor the overlap check.
            if (!v.isShown()) continue;
            final int[] at = new int[2];
            // Window coordinates put views from different parent layouts on one scale, so their
            // rectangles can be compared.
            v.getLocationInWindow(at);
            final Rect area = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            final String name = editor.getResources().getResourceEntryName(id) + " " + area;
            // A rectangle is empty when its width or height is zero.
            assertFalse(name, area.isEmpty());
            // Each new area is compared with every earlier one. Rect.intersects uses strict
            // bounds, so (0,0,10,10) and (10,0,20,10) share an edge and still pass.
            for (Rect other : areas) assertFalse(name + " overlaps " + other, Rect.intersects(area, other));
            areas.add(area);
        }
    }

    @Test
    public void textsKeepTheFormatsTheirParsersNeed() {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        // help and tips: 1..10 blocks (the help screen has 10 slots); intro: line 14 holds the brand placeholder
        for (int id = 0x7f0f0023; id <= 0x7f0f0069; id++) {
            final String name = res.getResourceEntryName(id);
            if (name.startsWith("help_") || name.startsWith("tips_")) {
                // The help screen has ten item slots (item1 to item10 above), so a file must split
                // into 1 to 10 blocks.
                final int n = ViewUtils.loadTextItems(res, id).size();
                assertTrue(name + ": " + n, n >= 1 && n <= 10);
            } else if (name.startsWith("intro_")) {
                final List<String> lines = ViewUtils.readLines(res, id);
                // Index 14 is the 15th line. The size test comes first and && stops there, so
                // get(14) never goes out of range.
                assertTrue(name, lines.size() >= 15 && lines.get(14).contains("[Build.BRAND]"));
            }
        }
        // indexOf > 0 rejects an entry with no '=' (-1) and an entry that starts with '=' (0), so
        // each entry has a non-empty part before the '='.
        for (String entry : res.getStringArray(0x7f030028)) assertTrue(entry, entry.indexOf('=') > 0);
        // Each string array in this span must have between 1 and 4 entries.
        for (int id = 0x7f030003; id <= 0x7f030025; id++) {
            final int n = res.getStringArray(id).length;
            assertTrue(res.getResourceEntryName(id) + ": " + n, n >= 1 && n <= 4);
        }
        // the two demo scripts the code names with capitals are aliases of lower-case files
        assertEquals(ViewUtils.readRawLines(res, R.raw.speech_demo_en_us), ViewUtils.readRawLines(res, R.raw.speech_demo_en_US));
        assertTrue(ViewUtils.readRawLines(res, R.raw.speech_demo_zh_CN).size() > 0);
        // This string must be exactly two characters long.
        assertEquals(2, res.getString(R.string.is_default).length());
    }
}
