/*
 * Holds one configurable battery alert: fixed identity values (type, event id, icon, color,
 * default voice resource and default sound) plus user settings for whether it is active and which
 * sound and voice text to use. A set of shared static instances is built by init, which must run
 * before any lookup, since every static event and array stays null until then; init also fills the
 * sound list, loads saved settings from the "prefBatteryEvent" preferences and resolves colors and
 * voice strings. getEvents maps a BatteryState to the matching plug, health, status and capacity
 * events through the type lookups and findPreset. Instances travel between components as intent
 * extras or as an Object array whose index order matches the extra key suffixes, and user edits
 * are written back through savePrefs.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import app.remote.ViewUtils;
import androidx.core.content.res.ResourcesCompat;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class BatteryEvent {
    /**
     * Base of the intent extra keys; writeToIntent and the intent constructor append 0 to 12 to
     * it, giving keys such as eventItem0 for typeId and eventItem12 for altVoice.
     */
    public static final String EVENT_ITEM = "eventItem";
    /**
     * Key suffixes appended to prefix(); for an event with typeId 2 and eventId 5 the active flag
     * is stored under 2_5_active.
     */
    public static final String PREF_ACTIVE = "active";
    public static final String PREF_SOUND = "useSound";
    public static final String PREF_SOUND_ID = "soundId";
    public static final String PREF_VOICE = "useVoice";
    public static final String PREF_VOICE_TEXT = "voiceText";

    /**
     * Event groups: TYPE_NO_CHARGE covers the capacity presets, whose event ids are the TYPE_CAP_
     * values as read by getEventByType, while getEvents resolves the status, health and plug
     * groups through getTypeTwoEvent, getTypeThreeEvent and getTypeFourEvent.
     */
    public static final int TYPE_NO_CHARGE = 1;
    public static final int TYPE_CHARGE_STS = 2;
    public static final int TYPE_CHARGE_HEALTH = 3;
    public static final int TYPE_CHARGE_SRC = 4;
    public static final int TYPE_CAP_LOW = 12;
    public static final int TYPE_CAP_SILENT = 15;
    public static final int TYPE_CAP_HIGH = 14;

    /**
     * Values of useSound and useVoice; getDisplayText returns the custom text only for
     * OPT_ALTERNATIVE, and loadPrefs starts the sound option at OPT_NONE or OPT_DEFAULT depending
     * on defSoundId.
     */
    public static final int OPT_NONE = 0;
    public static final int OPT_DEFAULT = 1;
    public static final int OPT_ALTERNATIVE = 2;

    /**
     * Shared instances, all null until init assigns them; the lookup methods return these same
     * objects, so changing a field on a returned event changes it for every caller.
     */
    public static BatteryEvent eventTypeTwoOne;
    public static BatteryEvent eventTypeTwoTwo;
    public static BatteryEvent eventTypeTwoThree;
    public static BatteryEvent eventTypeTwoA;
    public static BatteryEvent eventTypeTwoFive;
    public static BatteryEvent eventTypeThreeOne;
    public static BatteryEvent eventTypeThreeTwo;
    public static BatteryEvent eventTypeThreeThree;
    public static BatteryEvent eventTypeThreeFour;
    public static BatteryEvent eventTypeThreeFive;
    public static BatteryEvent eventTypeThreeSix;
    public static BatteryEvent eventTypeThreeSeven;
    /**
     * Groupings of the shared instances built by init; allEvents holds every created event and is
     * the list whose settings and colors init loads.
     */
    public static BatteryEvent[] presetList;
    public static BatteryEvent[] typeFourEvents;
    public static BatteryEvent[] standardEvents;
    public static BatteryEvent[] typeThreeEvents;
    public static BatteryEvent[] allEvents;
    public static String textAlert;
    public static String textCharge;
    public static String textRecharge;
    public static String textSummary;
    public static String textDefaultVoice;
    /**
     * Each preset is also a BatteryEvent, since presetList and allEvents store them as one;
     * findPreset writes the current battery percentage into their percent field before testing
     * them.
     */
    public static AlertProfile presetDefault;
    public static AlertProfile presetHigh;
    public static AlertProfile presetLow;
    public static AlertProfile presetSilent;
    public static BatteryEvent eventTypeFourMinusOne;
    public static BatteryEvent eventTypeFourZero;
    public static BatteryEvent eventTypeFourOne;
    public static BatteryEvent eventTypeFourTwo;
    public static BatteryEvent eventTypeFourFour;
    public static BatteryEvent eventTypeFourEight; //Build.VERSION_CODES.TIRAMISU
    public static BatteryEvent eventTypeFourEleven;

    /**
     * Final identity fields set once by a constructor; the mutable fields below carry the user
     * settings that loadPrefs, savePrefs and restore replace.
     */
    public final boolean defaultActive;
    public final int typeId;
    public final int eventId;
    public final int iconId;
    public final int defVoiceResId;
    public final int defSoundId;

    /**
     * Holds a color resource id until init replaces it with the resolved color value, which is
     * what writeToIntent carries.
     */
    public int colorId;
    public boolean active;
    public int useSound;
    public int soundId;
    public int useVoice;
    public String defVoice;
    public String altVoice;

    /**
     * Builds an event in the TYPE_NO_CHARGE group with no default sound; because defSoundId is 0,
     * loadPrefs starts useSound at OPT_NONE for it.
     */
    public BatteryEvent(int eventId, int iconId, int colorId, boolean defState){
        this.defaultActive = defState;
        this.typeId = TYPE_NO_CHARGE;
        this.iconId = iconId;
        this.eventId = eventId;
        this.colorId = colorId;
        defVoiceResId = 2131755068;
        defSoundId = 0;
    }

    /**
     * Full constructor used by init; defVoiceId is later read with resources.getString, and
     * defSoundId selects the starting sound option in loadPrefs.
     */
    public BatteryEvent(boolean defState, int typeId, int eventId, int iconId, int colorId, int defVoiceId, int defSoundId){
        this.defaultActive = defState;
        this.typeId = typeId;
        this.eventId = eventId;
        this.iconId = iconId;
        this.colorId = colorId;
        defVoiceResId = defVoiceId;
        this.defSoundId = defSoundId;
    }

    /**
     * Rebuilds an event from extras written by writeToIntent, reading the same key suffixes 0 to
     * 12; a missing extra yields 0, false or null, and the result is a separate copy, not one of
     * the shared instances.
     */
    public BatteryEvent(Intent intent){
        this.typeId = intent.getIntExtra(EVENT_ITEM + 0, 0);
        this.eventId = intent.getIntExtra(EVENT_ITEM + 1, 0);
        this.iconId = intent.getIntExtra(EVENT_ITEM + 2, 0);
        this.colorId = intent.getIntExtra(EVENT_ITEM + 3, 0);

        this.defaultActive = intent.getBooleanExtra(EVENT_ITEM + 4, false);
        this.active = intent.getBooleanExtra(EVENT_ITEM + 5, false);
        this.useSound = intent.getIntExtra(EVENT_ITEM + 6, 0);
        this.defSoundId = intent.getIntExtra(EVENT_ITEM + 7, 0);
        this.soundId = intent.getIntExtra(EVENT_ITEM + 8, 0);
        this.useVoice = intent.getIntExtra(EVENT_ITEM + 9, 0);

        this.defVoiceResId = intent.getIntExtra(EVENT_ITEM + 10, 0);
        this.defVoice = intent.getStringExtra(EVENT_ITEM + 11);
        this.altVoice = intent.getStringExtra(EVENT_ITEM + 12);
    }

    /**
     * Collects the events that describe the given battery state, in the order plug, health,
     * status, capacity. With activeOnly, an event whose active flag is false is dropped and
     * findPreset only considers active presets. Returns null, not an empty array, when nothing
     * remains, because nonNull does so. Example: status 5 with an active eventTypeTwoFive yields
     * at most the plug, health and status events, never a preset.
     */
    public static BatteryEvent[] getEvents(boolean activeOnly, BatteryState state) {
        AlertProfile preset = findPreset(state.getCapacityPercent(), state.status, activeOnly);
        BatteryEvent statusEvent = getTypeTwoEvent(state.status);
        if (statusEvent == null || activeOnly && !statusEvent.active) {
            statusEvent = null;
        }
        // the status event with id 5 replaces the capacity preset
        AlertProfile capacityPreset = statusEvent != null && statusEvent.eventId == 5 ? null : preset;
        BatteryEvent plugEvent = getTypeFourEvent(state.plugged);
        if (plugEvent == null || activeOnly && !plugEvent.active) {
            plugEvent = null;
        }
        BatteryEvent healthEvent = getTypeThreeEvent(state.health);
        if (healthEvent == null || activeOnly && !healthEvent.active) {
            healthEvent = null;
        }
        return nonNull(plugEvent, healthEvent, statusEvent, capacityPreset);
    }

    /**
     * Tests the presets in the fixed order high, default, low, silent and returns the first whose
     * charge status matches status and that reports being in scope. Each tested preset gets
     * capPercent stored in its shared percent field, so the call changes the static instances.
     * With activePreset true, inactive presets are skipped and null may be returned; with it false
     * the method never returns null.
     */
    public static AlertProfile findPreset(int capPercent, int status, boolean activePreset) {
        int capacity = capPercent;
        if ((!activePreset || presetHigh.active) && BatteryState.isChargingStatus(presetHigh.chargeStatus, status)) {
            presetHigh.percent = capacity;
            if (presetHigh.isInScope()) return presetHigh;
        }
        if ((!activePreset || presetDefault.active) && BatteryState.isChargingStatus(presetDefault.chargeStatus, status)) {
            presetDefault.percent = capacity;
            if (presetDefault.isInScope()) return presetDefault;
        }
        if ((!activePreset || presetLow.active) && BatteryState.isChargingStatus(presetLow.chargeStatus, status)) {
            presetLow.percent = capacity;
            if (presetLow.isInScope()) return presetLow;
        }
        if ((!activePreset || presetSilent.active) && BatteryState.isChargingStatus(presetSilent.chargeStatus, status)) {
            presetSilent.percent = capacity;
            if (presetSilent.isInScope()) return presetSilent;
        }
        // Fallback when all presets were allowed but none matched: presetLow is returned carrying
        // the current percentage.
        if (!activePreset) {
            presetLow.percent = capacity;
            return presetLow;
        }
        return null;
    }

    /**
     * Resolves a stored type and event id pair back to the shared instance. In the TYPE_NO_CHARGE
     * group, 12 gives presetDefault, 14 presetHigh, 15 presetSilent and every other id presetLow;
     * an unknown type id gives null.
     */
    public static BatteryEvent getEventByType(int typeId, int eventId) {
        switch (typeId) {
            case TYPE_NO_CHARGE:
                switch (eventId) {
                    case TYPE_CAP_LOW:
                        return presetDefault;
                    case TYPE_CAP_HIGH:
                        return presetHigh;
                    case TYPE_CAP_SILENT:
                        return presetSilent;
                    default:
                        return presetLow;
                }
            case TYPE_CHARGE_STS:
                return getTypeTwoEvent(eventId);
            case TYPE_CHARGE_HEALTH:
                return getTypeThreeEvent(eventId);
            case TYPE_CHARGE_SRC:
                return getTypeFourEvent(eventId);
            default:
                return null;
        }
    }

    /**
     * Packs the non-null arguments into a new array in their original order, using a first pass to
     * size it. Returns null when every argument is null or none are given; for example (a, null,
     * b) gives [a, b].
     */
    public static BatteryEvent[] nonNull(BatteryEvent... events) {
        int n = 0;
        for (BatteryEvent e : events) if (e != null) n++;
        if (n == 0) return null;

        BatteryEvent[] evnt = new BatteryEvent[n];
        int i = 0;
        for (BatteryEvent e : events) {
            if (e != null) evnt[i++] = e;
        }
        return evnt;
    }

    /**
     * Maps a plug value to its shared source event; ids without their own case, including 11, fall
     * to eventTypeFourEleven, so before init every result is null and after init none is.
     */
    public static BatteryEvent getTypeFourEvent(int eventId) {
        switch (eventId) {
            case -1:
                return eventTypeFourMinusOne;
            case 0:
                return eventTypeFourZero;
            case 1:
                return eventTypeFourOne;
            case 2:
                return eventTypeFourTwo;
            case 4:
                return eventTypeFourFour;
            case 8:
                // only created on Android 13 and later
                if (eventTypeFourEight != null) return eventTypeFourEight;
                return eventTypeFourEleven;
            default:
                return eventTypeFourEleven;
        }
    }

    /**
     * Ids 2 to 7 have their own events; 1 and any other health value give eventTypeThreeOne.
     */
    public static BatteryEvent getTypeThreeEvent(int eventId) {
        switch (eventId) {
            case 2:
                return eventTypeThreeTwo;
            case 3:
                return eventTypeThreeThree;
            case 4:
                return eventTypeThreeFour;
            case 5:
                return eventTypeThreeFive;
            case 6:
                return eventTypeThreeSix;
            case 7:
                return eventTypeThreeSeven;
            default:
                return eventTypeThreeOne;
        }
    }

    /**
     * Ids 2, 3, 4 and 5 have their own events, with 4 mapped to eventTypeTwoA; 1 and any other
     * status value give eventTypeTwoOne.
     */
    public static BatteryEvent getTypeTwoEvent(int eventId) {
        switch (eventId) {
            case 2:
                return eventTypeTwoTwo;
            case 3:
                return eventTypeTwoThree;
            case 4:
                return eventTypeTwoA;
            case 5:
                return eventTypeTwoFive;
            default:
                return eventTypeTwoOne;
        }
    }

    /**
     * Builds every shared static, so it must run before getEvents or any lookup. Steps in order:
     * fill and label the sound list, read localized strings, create presets and events, build the
     * grouping arrays, then load each event's saved settings and resolve its color and default
     * voice. Calling it again replaces all shared instances with fresh ones.
     */
    public static void init(Context context, Resources resources) {
        //sound files
        SortedItem.items = new SortedItem[]{
                new SortedItem(1, 11, 2131689474, "mp3", 1),
                new SortedItem(1, 12, 2131689500, "mp3", 1),
                new SortedItem(1, 19, 2131689477, "mp3", 10),
                new SortedItem(1, 13, 2131689476, "mp3", 2),
                new SortedItem(1, 14, 2131689527, "mp3", 2),
                new SortedItem(1, 16, 2131689556, "mp3", 2),
                new SortedItem(1, 18, 2131689501, "mp3", 2),
                new SortedItem(1, 15, 2131689504, "mp3", 2),
                new SortedItem(1, 17, 2131689478, "mp3", 2),

                new SortedItem(4, 51, 2131689502, "mp3", 4),
                new SortedItem(4, 53, 2131689557, "mp3", 7),
                new SortedItem(5, 52, 2131689552, "mp3", 1),
                new SortedItem(4, 54, 2131689531, "mp3", 2),
                new SortedItem(4, 55, 2131689503, "mp3", 2),

                new SortedItem(5, 61, 2131689505, "mp3", 1),
                new SortedItem(5, 62, 2131689578, "mp3", 4),
                new SortedItem(5, 63, 2131689473, "mp3", 2),
                new SortedItem(5, 64, 2131689553, "mp3", 3),
                new SortedItem(5, 65, 2131689554, "mp3", 1),

                new SortedItem(3, 41, 2131689472, "mp3", 2),
                new SortedItem(3, 42, 2131689579, "mp3", 2),
                new SortedItem(3, 44, 2131689580, "mp3", 4),
                new SortedItem(3, 43, 2131689475, "wave", 4),
                new SortedItem(3, 45, 2131689506, "wave", 2),

                new SortedItem(2, 31, 2131689479, "mp3", 2),
                new SortedItem(2, 33, 2131689555, "mp3", 4),
                new SortedItem(2, 32, 2131689529, "mp3", 1),
                new SortedItem(2, 34, 2131689528, "mp3", 1),
                new SortedItem(2, 35, 2131689530, "mp3", 2)
        };


        //build a label for each sound, then sort the array
        SortedItem.tag = resources.getString(2131755387);
        // Each label is the category text, a colon and the name text; the category is chosen by
        // index (1 to 5) and the name by soundId, so a new item needs a matching case in both
        // switches, as every current item has.
        for (SortedItem sound : SortedItem.items) {
            int cat = 0;
            switch (sound.index) {
                case 1:
                    cat = 2131755407;
                    break;
                case 2:
                    cat = 2131755409;
                    break;
                case 3:
                    cat = 2131755410;
                    break;
                case 4:
                    cat = 2131755408;
                    break;
                case 5:
                    cat = 2131755411;
                    break;
            }

            int name = 0;
            switch (sound.soundId) {
                case 11:
                    name = 2131755381;
                    break;
                case 12:
                    name = 2131755388;
                    break;
                case 13:
                    name = 2131755383;
                    break;
                case 14:
                    name = 2131755396;
                    break;
                case 15:
                    name = 2131755394;
                    break;
                case 16:
                    name = 2131755402;
                    break;
                case 17:
                    name = 2131755385;
                    break;
                case 18:
                    name = 2131755389;
                    break;
                case 19:
                    name = 2131755384;
                    break;

                case 31:
                    name = 2131755386;
                    break;
                case 32:
                    name = 2131755391;
                    break;
                case 33:
                    name = 2131755400;
                    break;
                case 34:
                    name = 2131755382;
                    break;
                case 35:
                    name = 2131755413;
                    break;

                case 41:
                    name = 2131755393;
                    break;
                case 42:
                    name = 2131755412;
                    break;
                case 43:
                    name = 2131755403;
                    break;
                case 44:
                    name = 2131755401;
                    break;
                case 45:
                    name = 2131755395;
                    break;

                case 51:
                    name = 2131755390;
                    break;
                case 52:
                    name = 2131755380;
                    break;
                case 53:
                    name = 2131755405;
                    break;
                case 54:
                    name = 2131755397;
                    break;
                case 55:
                    name = 2131755392;
                    break;

                case 61:
                    name = 2131755379;
                    break;
                case 62:
                    name = 2131755406;
                    break;
                case 63:
                    name = 2131755378;
                    break;
                case 64:
                    name = 2131755398;
                    break;
                case 65:
                    name = 2131755399;
                    break;
            }

            sound.label = resources.getString(cat) + ": " + resources.getString(name);
        }
        // Sorting uses SortedItem's natural ordering and runs only after every label has been set.
        Arrays.sort(SortedItem.items);

        AlertProfile.LABEL_SEPARATOR = resources.getString(2131755128);
        AlertProfile.LABEL_PREFIX = resources.getString(2131755479);
        AlertProfile.LABEL_SUFFIX = resources.getString(2131755475);
        textAlert = resources.getString(2131755101);
        textCharge = resources.getString(2131755084);
        textRecharge = resources.getString(2131755092);
        textSummary = resources.getString(2131755165);
        textDefaultVoice = resources.getString(2131755170);

        presetLow = new AlertProfile(true, 13, 2, 2131231201, 2131099762);
        presetSilent = new AlertProfile(false, 15, 3, 2131231200, 2131099761);
        presetDefault = new AlertProfile(12, 3, 2131231199, 2131099764, 2131755069, 16);
        presetHigh = new AlertProfile(14, 2, 2131231202, 2131099763, 2131755067, 41);

        eventTypeTwoOne = new BatteryEvent(true, TYPE_CHARGE_STS, 1, 2131231227, 2131099789, 2131755102, 64);
        eventTypeTwoThree = new BatteryEvent(true, TYPE_CHARGE_STS, 3, 2131231344, 2131099786, 2131755097, 55);
        eventTypeTwoA = new BatteryEvent(true, TYPE_CHARGE_STS, 4, 2131231351, 2131099788, 2131755100, 65);
        eventTypeTwoTwo = new BatteryEvent(true, TYPE_CHARGE_STS, 2, 2131231345, 2131099785, 2131755096, 34);
        eventTypeTwoFive = new BatteryEvent(true, TYPE_CHARGE_STS, 5, 2131231203, 2131099787, 2131755098, 45);

        // presetList mixes the four presets with the status event of id 5; standardEvents holds
        // the status events and presets in a fixed order of its own.
        presetList = new BatteryEvent[]{presetSilent, presetLow, presetDefault, presetHigh, eventTypeTwoFive};

        standardEvents = new BatteryEvent[]{eventTypeTwoOne, eventTypeTwoFive, presetHigh, presetLow, eventTypeTwoTwo, eventTypeTwoA, eventTypeTwoThree, presetSilent, presetDefault};

        eventTypeThreeOne = new BatteryEvent(true, TYPE_CHARGE_HEALTH, 1, 2131231227, 2131099776, 2131755085, 64);
        eventTypeThreeTwo = new BatteryEvent(false, TYPE_CHARGE_HEALTH, 2, 2131231251, 2131099773, 2131755081, 12);
        eventTypeThreeFour = new BatteryEvent(true, TYPE_CHARGE_HEALTH, 4, 2131231250, 2131099772, 2131755080, 33);
        eventTypeThreeSeven = new BatteryEvent(true, TYPE_CHARGE_HEALTH, 7, 2131231213, 2131099771, 2131755079, 54);
        eventTypeThreeFive = new BatteryEvent(true, TYPE_CHARGE_HEALTH, 5, 2131231217, 2131099774, 2131755082, 53);
        eventTypeThreeThree = new BatteryEvent(true, TYPE_CHARGE_HEALTH, 3, 2131231230, 2131099775, 2131755083, 31);
        eventTypeThreeSix = new BatteryEvent(true, TYPE_CHARGE_HEALTH, 6, 2131231196, 2131099777, 2131755086, 42);
        typeThreeEvents = new BatteryEvent[]{
                eventTypeThreeOne,
                eventTypeThreeTwo,
                eventTypeThreeSeven,
                eventTypeThreeFive,
                eventTypeThreeThree,
                eventTypeThreeSix,
                eventTypeThreeFour};

        // Source events; the id 8 event exists only from TIRAMISU on, so typeFourEvents has 6
        // entries on older systems and 7 on newer ones.
        eventTypeFourMinusOne = new BatteryEvent(true, TYPE_CHARGE_SRC, -1, 2131231227, 2131099782, 2131755093, 64);
        eventTypeFourZero = new BatteryEvent(true, TYPE_CHARGE_SRC, 0, 2131231357, 2131099780, 2131755090, 65);
        eventTypeFourOne = new BatteryEvent(true, TYPE_CHARGE_SRC, 1, 2131231356, 2131099778, 2131755088, 63);
        eventTypeFourTwo = new BatteryEvent(true, TYPE_CHARGE_SRC, 2, 2131231352, 2131099783, 2131755094, 62);
        eventTypeFourFour = new BatteryEvent(true, TYPE_CHARGE_SRC, 4, 2131231249, 2131099784, 2131755095, 61);
        eventTypeFourEleven = new BatteryEvent(true, TYPE_CHARGE_SRC, 11, 2131231248, 2131099781, 2131755091, 52);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            eventTypeFourEight = null;
            typeFourEvents = new BatteryEvent[]{eventTypeFourMinusOne, eventTypeFourZero, eventTypeFourOne, eventTypeFourTwo, eventTypeFourFour, eventTypeFourEleven};
        } else {
            eventTypeFourEight = new BatteryEvent(true, TYPE_CHARGE_SRC, 8, 2131231353, 2131099779, 2131755089, 51);
            typeFourEvents = new BatteryEvent[]{eventTypeFourMinusOne, eventTypeFourZero, eventTypeFourOne, eventTypeFourTwo, eventTypeFourFour, eventTypeFourEight, eventTypeFourEleven};
        }

        // nonNull drops eventTypeFourEight when it is null, so allEvents holds 22 events on older
        // systems and 23 from TIRAMISU on.
        allEvents = nonNull(presetSilent, presetLow, presetDefault, presetHigh, eventTypeFourMinusOne, eventTypeFourZero, eventTypeFourOne, eventTypeFourTwo,
                eventTypeFourFour, eventTypeFourEight,
                eventTypeFourEleven, eventTypeTwoOne, eventTypeTwoTwo, eventTypeTwoThree, eventTypeTwoA, eventTypeTwoFive,
                eventTypeThreeOne, eventTypeThreeTwo, eventTypeThreeThree, eventTypeThreeFour, eventTypeThreeFive, eventTypeThreeSix,
                eventTypeThreeSeven);

        // Reads the whole preferences map once and hands it to each event, whose keys are kept
        // apart by their typeId_eventId_ prefix.
        Map<?, ?> items = context.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE).getAll();
        for (BatteryEvent event : allEvents) {
            event.loadPrefs(items);

            // Each event's colorId changes here from a resource id to a color value; this happens
            // once per instance because init always creates new instances first.
            int colorId = event.colorId;
            event.colorId = ResourcesCompat.getColor(resources, colorId, null);

            // The default voice text comes from defVoiceResId; for eventTypeTwoFive the
            // placeholder [Build.BRAND] is replaced with the device brand, and other events keep
            // the text as read.
            String voice = resources.getString(event.defVoiceResId);
            if (event == eventTypeTwoFive)
                event.defVoice = (voice.contains("[Build.BRAND]")) ? voice.replace("[Build.BRAND]", Build.BRAND) : voice;
            else event.defVoice = voice;
        }
    }

    /**
     * Tells whether the given settings equal the stored ones; the voice text is compared
     * null-safely against altVoice.
     */
    public final boolean matches(boolean active, int useSound, int soundId, int useVoice, String voiceText) {
        return this.active == active && this.useSound == useSound && this.soundId == soundId && this.useVoice == useVoice && Objects.equals(altVoice, voiceText);
    }

    /**
     * Preference key prefix; typeId 4 and eventId -1 give 4_-1_, so keys stay distinct across
     * groups that reuse the same event ids.
     */
    public final String prefix() {
        return typeId + "_" + eventId + "_";
    }

    /**
     * Custom text is shown only when useVoice is OPT_ALTERNATIVE and a text exists; otherwise the
     * default voice is returned, which is null until init fills it.
     */
    public String getDisplayText() {
        if (useVoice == OPT_ALTERNATIVE && altVoice != null) {
            return altVoice;
        }
        return defVoice;
    }

    /**
     * Reads settings from a preferences map using prefix() keys. A missing active key gives
     * defaultActive and a missing voice text gives null. The first value passed to
     * ViewUtils.getInt is OPT_NONE or OPT_DEFAULT for the sound option depending on whether
     * defSoundId is 0, 0 for soundId and OPT_DEFAULT for the voice option.
     */
    public void loadPrefs(Map<?, ?> items) {
        Object o = items.get(prefix() + PREF_ACTIVE);
        active = o == null ? defaultActive : (boolean) o;
        useSound = ViewUtils.getInt(defSoundId == 0 ? OPT_NONE : OPT_DEFAULT, prefix() + PREF_SOUND, items);
        soundId = ViewUtils.getInt(0, prefix() + PREF_SOUND_ID, items);
        useVoice = ViewUtils.getInt(OPT_DEFAULT, prefix() + PREF_VOICE, items);
        o = items.get(prefix() + PREF_VOICE_TEXT);
        altVoice = o == null ? null : (String) o;
    }

    /**
     * Writes only the settings that differ from the current fields, assigning each field inside
     * the same expression so object and editor stay in step. Nothing is persisted until the caller
     * applies or commits the editor.
     */
    public final void savePrefs(SharedPreferences.Editor editor, boolean active, int useSound, int soundId, int useVoice, String voiceText) {
        if (this.active != active) editor.putBoolean(prefix() + PREF_ACTIVE, this.active = active);
        if (this.useSound != useSound) editor.putInt(prefix() + PREF_SOUND, this.useSound = useSound);
        if (this.soundId != soundId) editor.putInt(prefix() + PREF_SOUND_ID, this.soundId = soundId);
        if (this.useVoice != useVoice) editor.putInt(prefix() + PREF_VOICE, this.useVoice = useVoice);
        if (!Objects.equals(altVoice, voiceText)) editor.putString(prefix() + PREF_VOICE_TEXT, altVoice = voiceText);
    }

    /**
     * Index order matches the intent key suffixes 0 to 12; restore reads indices 5, 6, 8, 9 and 12
     * from this layout, so both must change together.
     */
    public Object[] toArray() {
        return new Object[] {typeId, eventId, iconId, colorId, defaultActive, active, useSound, defSoundId, soundId, useVoice, defVoiceResId, defVoice, altVoice };
    }

    /**
     * Copies back only the user settings from a toArray snapshot, leaving identity fields
     * untouched; the casts rely on exactly that layout.
     */
    public void restore(Object[] item) {
        this.active = (boolean) item[5];
        this.useSound = (int) item[6];
        this.soundId = (int) item[8];
        this.useVoice = (int) item[9];
        this.altVoice = (String) item[12];
    }

    /**
     * Each extra key is EVENT_ITEM plus the same index used by toArray, and the Intent constructor
     * reads them back by the same scheme.
     */
    public void writeToIntent(Intent intent) {
        intent.putExtra(EVENT_ITEM + 0, typeId);
        intent.putExtra(EVENT_ITEM + 1, eventId);
        intent.putExtra(EVENT_ITEM + 2, iconId);
        intent.putExtra(EVENT_ITEM + 3, colorId);

        intent.putExtra(EVENT_ITEM + 4, defaultActive);
        intent.putExtra(EVENT_ITEM + 5, active);
        intent.putExtra(EVENT_ITEM + 6, useSound);
        intent.putExtra(EVENT_ITEM + 7, defSoundId);
        intent.putExtra(EVENT_ITEM + 8, soundId);
        intent.putExtra(EVENT_ITEM + 9, useVoice);

        intent.putExtra(EVENT_ITEM + 10, defVoiceResId);
        intent.putExtra(EVENT_ITEM + 11, defVoice);
        intent.putExtra(EVENT_ITEM + 12, altVoice);
    }

    /**
     * Debug text; each option field is shown with a name taken from the OPT_ values, or UNKNOWN,
     * passed together with the raw value to ViewUtils.formatLabel.
     */
    @Override
    public String toString() {
        return "BatteryEvent{" +
                "mTypeId=" + typeId +
                ", mEventId=" + eventId +
                ", mIconId=" + iconId +
                ", mColorId=" + colorId +
                ", mDefActive=" + defaultActive +
                ", mActive=" + active +
                ", mUseSound=" + ViewUtils.formatLabel((useSound == OPT_NONE) ? "NONE" : (useSound == OPT_DEFAULT) ? "DEFAULT" : (useSound == OPT_ALTERNATIVE) ? "ALTERNATIVE" : "UNKNOWN", useSound) +
                ", mDefSoundId=" + defSoundId +
                ", mAltSoundId=" + soundId +
                ", mUseVoice=" + ViewUtils.formatLabel((useVoice == OPT_NONE) ? "NONE" : (useVoice == OPT_DEFAULT) ? "DEFAULT" : (useVoice == OPT_ALTERNATIVE) ? "ALTERNATIVE" : "UNKNOWN", useVoice) +
                ", mDefVoiceResId=" + defVoiceResId +
                ", mDefVoice=" + defVoice +
                ", mAltVoice=" + altVoice +
                '}';
    }
}
