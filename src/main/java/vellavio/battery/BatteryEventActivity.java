/*
 * Shows and edits the settings of one battery event: whether it is active, its sound, its spoken
 * text and, for AlertProfile events, capacity bounds and charge status. onCreate rebuilds the
 * event from the launching Intent, fills every view from it and attaches listeners from
 * app.speech, each given this activity and an integer code. onResume syncs the play and speak
 * buttons with SpeechEngine. onPause reads the views back through updateItemFromViews, which
 * writes only changed values to the "prefBatteryEvent" preferences and then through saveEvent to
 * the launching intent and to the shared event returned by BatteryEvent.getEventByType.
 */
package vellavio.battery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.util.Objects;

import app.remote.ViewUtils;

import app.speech.ActivityClickListener;
import app.speech.BatteryToggleListener;
import app.speech.ActivityFocusListener;
import app.speech.EventClickListener;
import app.speech.NoOpItemSelectedListener;
import app.speech.SelectionListener;
import app.speech.ValueAdjustListener;
import app.speech.SpeechCallbackListener;
import app.speech.SpeechEngine;
import app.speech.UserActionTracker;
import app.speech.BatteryMonitor;
import app.speech.SortedItem;
import app.speech.AlertProfile;
import app.speech.BatteryEvent;

import androidx.constraintlayout.widget.ConstraintSet;

public class BatteryEventActivity extends AppCompatActivity {
    /**
     * Read only in onCreate and applied to mainLayout, so it must be set before the activity is
     * created to take effect for that screen.
     */
    public static boolean keepScreenOn;

    /**
     * Overwritten on every onCreate from R.string.sound_default and appended, through
     * ViewUtils.markDefault, to the spinner label of the event's default sound.
     */
    public static String defaultSoundName;

    /**
     * Shared by all instances and loaded lazily by toggleActive the first time it runs, then
     * reused for every later toggle.
     */
    public static Animation focusAnimation;

    /**
     * Built in onCreate from the launching Intent; it is an AlertProfile only when the intent
     * carries "eventItem13", and the capacity views below are looked up only in that case.
     */
    public BatteryEvent event;

    /**
     * Entries in the same order as the sound spinner rows, so a spinner position is used directly
     * as an index into this array; null means the sound row is hidden.
     */
    public SortedItem[] sounds;

    public ConstraintLayout mainLayout;

    public ImageView iconImage;

    public ImageView activeImage;

    public TextView activeText;

    public CheckBox useSoundCheck;

    public ImageView soundImage;

    public Spinner soundSpinner;

    public ImageView soundPlayImage;

    public CheckBox useDefaultVoiceCheck;

    public ImageView defaultVoiceImage;

    public TextView defaultVoiceText;

    public ImageView defaultVoiceSpeakImage;

    public CheckBox useAlternativeVoiceCheck;

    public ImageView alternativeVoiceImage;

    public EditText alternativeVoiceEdit;

    public ImageView alternativeVoiceSpeakImage;

    /**
     * Containers for the "to" and "from" capacity controls, shown or hidden per event kind and
     * rearranged on narrow screens.
     */
    public ConstraintLayout capacityToLayout, capacityFromLayout;

    public Spinner chargeStatusSpinner;

    public ImageView chargeStatusImage;

    /**
     * This field and the capacity views below are looked up only for an AlertProfile and stay null
     * for a plain BatteryEvent, which is why code that touches them checks the event type first.
     */
    public CheckBox useCapacityToCheck;

    public TextView capacityToText;

    public ImageView capacityToDownImage, capacityToUpImage;

    public CheckBox useCapacityFromCheck;

    public TextView capacityFromText;

    public ImageView capacityFromDownImage, capacityFromUpImage;

    /**
     * Restores the per-kind default for the clicked capacity field. "To" becomes 20 for kind 12, 0
     * for kind 14 and 100 otherwise. "From" becomes 80 for kind 14 and 0 otherwise. Any other view
     * is ignored. The cast requires the event to be an AlertProfile.
     */
    public static void setCapacityDefault(BatteryEventActivity self, View v) {
        AlertProfile event = (AlertProfile) self.event;
        if (v == self.capacityToText) {
            int capacity;
            if (event.eventId == 12) {
                capacity = 20;
            }
            else if (event.eventId == 14) {
                capacity = 0;
            }
            else {
                capacity = 100;
            }
            TextView textView = (TextView) v;
            textView.setText(String.valueOf(capacity));
        }
        else if (v == self.capacityFromText) {
            int capacity;
            if (event.eventId == 14) {
                capacity = 80;
            }
            else {
                capacity = 0;
            }
            TextView textView = (TextView) v;
            textView.setText(String.valueOf(capacity));
        }
    }

    /**
     * Moves a capacity value shown in textView by delta and clamps it to 0..100; empty text counts
     * as 0. Example: "95" with delta 10 gives 105, clamped to 100; "3" with delta -5 gives -2,
     * clamped to 0. Non-empty text must be a decimal integer, otherwise Integer.parseInt throws
     * NumberFormatException.
     */
    public static void stepCapacity(TextView textView, int delta) {
        String text = ViewUtils.textOf(textView);
        int oldCapacity;
        if (text == null) {
            oldCapacity = 0;
        }
        else {
            oldCapacity = Integer.parseInt(text);
        }
        // When the value already sits at the bound in the stepping direction nothing is written,
        // so "100" stepped up or "0" stepped down leaves the view untouched.
        if (delta < 0 ? oldCapacity != 0 : oldCapacity != 100) {
            int newCapacity = oldCapacity + delta;
            if (delta < 0) {
                if (newCapacity < 0) {
                    newCapacity = 0;
                }
            }
            else {
                if (newCapacity > 100) {
                    newCapacity = 100;
                }
            }
            textView.setText(String.valueOf(newCapacity));
        }
    }

    /**
     * Flips event.active and commits it under the key prefix()+"active" in "prefBatteryEvent". It
     * copies the new state into the launching intent's "eventItem5" extra and onto the shared
     * event from getEventByType, then refreshes the icon, content description and status text and
     * plays focusAnimation on img. It does nothing while ViewUtils.isBusy(img) reports true.
     */
    public static void toggleActive(BatteryEventActivity self, BatteryEvent event, ImageView img, TextView textView) {
        if (ViewUtils.isBusy(img))
            return;
        String newStatusText;
        boolean updateActive = !event.active;
        SharedPreferences.Editor editor = self.getSharedPreferences("prefBatteryEvent", MODE_PRIVATE).edit();
        if (event.active != updateActive) {
            editor.putBoolean(event.prefix() + "active", updateActive);
            event.active = updateActive;
        }
        // commit writes synchronously, so the new state is on disk before the intent and the
        // shared event are updated.
        editor.commit();
        Intent intent = self.getIntent();
        Log.d("BatteryEventActivity___", "updateActiveRemote: " + updateActive);
        intent.putExtra("eventItem5", event.active);
        // Keeps the process-wide copy of this event in step with the edited one; getEventByType
        // may return null, in which case only the preferences and intent change.
        BatteryEvent overrideEvent = BatteryEvent.getEventByType(event.typeId, event.eventId);
        if (overrideEvent != null) {
            overrideEvent.active = updateActive;
        }
        // The active and inactive labels are cached in static fields of BatteryEvent and loaded
        // together from img's resources the first time either is needed.
        if (BatteryEvent.textSummary == null) {
            Resources resources = img.getResources();
            BatteryEvent.textSummary = resources.getString(R.string.event_active);
            BatteryEvent.textDefaultVoice = resources.getString(R.string.event_inactive);
        }
        if (updateActive) {
            newStatusText = BatteryEvent.textSummary;
        }
        else {
            newStatusText = BatteryEvent.textDefaultVoice;
        }
        int newRes;
        if (updateActive) {
            newRes = R.drawable.baseline_check_circle_24;
        }
        else {
            newRes = R.drawable.baseline_cancel_24;
        }
        ViewUtils.setImageResource(img, newRes);
        img.setContentDescription(newStatusText);
        textView.setText(newStatusText);
        if (focusAnimation == null) {
            focusAnimation = AnimationUtils.loadAnimation(img.getContext(), R.anim.focus3_anim);
        }
        img.startAnimation(focusAnimation);
    }

    /**
     * Builds the screen for the event passed in the launching Intent: picks the event type and
     * title, looks up the views, fills them from the event, hides rows that do not apply,
     * rearranges the capacity rows on narrow screens and attaches the listeners last, after all
     * values are set.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_event);
        UserActionTracker.onActivityCreate(this);
        ViewUtils.setupSystemBars(this);

        mainLayout = (ConstraintLayout) findViewById(R.id.layoutMain);
        mainLayout.setKeepScreenOn(keepScreenOn);
        // Keeps the soft keyboard hidden when the screen opens, even though alternativeVoiceEdit
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        // The "eventItem13" extra is what selects the AlertProfile form with its capacity and
        // charge status fields.
        if (intent.hasExtra("eventItem13"))
            event = new AlertProfile(intent);
        else
            event = new BatteryEvent(intent);
        Log.d("BatteryEventActivity___", "onCreate: " + event);
        String title;
        // typeId 4 uses the recharge title, 3 the charge title and any other value the alert
        // title.
        if (event.typeId == 4) {
            title = BatteryEvent.textRecharge;
        }
        else if (event.typeId == 3) {
            title = BatteryEvent.textCharge;
        }
        else {
            title = BatteryEvent.textAlert;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        // SortedItem.items is the fallback list. If it is null, the sound row is hidden
        // further down.
        if (sounds == null) {
            sounds = SortedItem.items;
        }
        Resources resources = getResources();
        defaultSoundName = resources.getString(R.string.sound_default);
        iconImage = (ImageView) findViewById(R.id.imageIcon);
        activeImage = (ImageView) findViewById(R.id.imageActive);
        activeText = (TextView) findViewById(R.id.textActive);
        useSoundCheck = (CheckBox) findViewById(R.id.checkUseSound);
        soundImage = (ImageView) findViewById(R.id.imageSound);
        soundSpinner = (Spinner) findViewById(R.id.spinnerSound);
        soundPlayImage = (ImageView) findViewById(R.id.imageSoundPlay);
        useDefaultVoiceCheck = (CheckBox) findViewById(R.id.checkUseDefaultVoiceText);
        defaultVoiceImage = (ImageView) findViewById(R.id.imageDefaultVoiceText);
        defaultVoiceText = (TextView) findViewById(R.id.textDefaultVoiceText);
        defaultVoiceSpeakImage = (ImageView) findViewById(R.id.imageDefaultVoiceTextSpeak);
        useAlternativeVoiceCheck = (CheckBox) findViewById(R.id.checkUseAlternativeVoiceText);
        alternativeVoiceImage = (ImageView) findViewById(R.id.imageAlternativeVoiceText);
        alternativeVoiceEdit = (EditText) findViewById(R.id.editAlternativeVoiceText);
        alternativeVoiceSpeakImage = (ImageView) findViewById(R.id.imageAlternativeVoiceTextSpeak);
        capacityToLayout = (ConstraintLayout) findViewById(R.id.layoutCapacityTo);
        capacityFromLayout = (ConstraintLayout) findViewById(R.id.layoutCapacityFrom);
        chargeStatusSpinner = (Spinner) findViewById(R.id.spinnerChargeStatus);
        chargeStatusImage = (ImageView) findViewById(R.id.imageChargeStatus);
        // These lookups are skipped for a plain BatteryEvent, leaving the capacity fields null.
        if (event instanceof AlertProfile) {
            useCapacityToCheck = (CheckBox) findViewById(R.id.checkUseCapacityTo);
            capacityToText = (TextView) findViewById(R.id.textCapacityTo);
            useCapacityFromCheck = (CheckBox) findViewById(R.id.checkUseCapacityFrom);
            capacityFromText = (TextView) findViewById(R.id.textCapacityFrom);
            capacityToDownImage = (ImageView) findViewById(R.id.imageCapacityToDown);
            capacityToUpImage = (ImageView) findViewById(R.id.imageCapacityToUp);
            capacityFromDownImage = (ImageView) findViewById(R.id.imageCapacityFromDown);
            capacityFromUpImage = (ImageView) findViewById(R.id.imageCapacityFromUp);
        }
        // BatteryMonitor.verbose also controls the detailed sound labels and whether the capacity
        // texts get click listeners further down.
        boolean advanced = BatteryMonitor.verbose;
        int visibility = advanced ? View.VISIBLE : View.GONE;
        // The null check lets the loop skip any of the three checkboxes the layout does not
        // provide.
        for (View view : new View[] { useSoundCheck, useDefaultVoiceCheck, useAlternativeVoiceCheck }) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        BatteryEvent item = event;
        SortedItem[] soundItems = sounds;
        ViewUtils.setImageResource(iconImage, item.iconId);
        boolean active = item.active;
        ImageView img = activeImage;
        TextView statusView = activeText;
        // Same lazy load of the active and inactive labels as in toggleActive; whichever runs
        // first fills both.
        if (BatteryEvent.textSummary == null) {
            Resources viewResources = img.getResources();
            BatteryEvent.textSummary = viewResources.getString(R.string.event_active);
            BatteryEvent.textDefaultVoice = viewResources.getString(R.string.event_inactive);
        }
        String statusText;
        if (active) {
            statusText = BatteryEvent.textSummary;
        }
        else {
            statusText = BatteryEvent.textDefaultVoice;
        }
        ViewUtils.setImageResource(img, active ? R.drawable.baseline_check_circle_24 : R.drawable.baseline_cancel_24);
        img.setContentDescription(statusText);
        statusView.setText(statusText);

        if (soundItems != null) {
            // useSound holds 0, 1 or 2 as written by updateItemFromViews; any positive value means
            // a sound is played, so the checkbox is ticked.
            boolean useSound = item.useSound > 0;
            useSoundCheck.setChecked(useSound);
            soundImage.setImageResource(useSound ? R.drawable.baseline_music_note_24
                    : R.drawable.baseline_music_note_24_off);
            Spinner spinner = soundSpinner;
            int defaultSoundId = event.defSoundId;
            String defaultName = defaultSoundName;
            int length = soundItems.length;
            String[] labels = new String[length];
            boolean detailedLabels = BatteryMonitor.verbose;
            for (int i = 0; i < length; i++) {
                SortedItem soundItem = soundItems[i];
                String label = soundItem.label;
                int id = soundItem.soundId;
                // In verbose mode a label joins the id text, name, unit and seconds with spaces;
                // for a count of 3 the last part reads "3s".
                if (detailedLabels) {
                    String[] parts = new String[4];
                    parts[0] = ViewUtils.idText(id);
                    parts[1] = soundItem.label;
                    String seconds = soundItem.count + "s";
                    parts[2] = soundItem.unit;
                    parts[3] = seconds;
                    label = ViewUtils.join(' ', parts);
                }
                // The entry whose id matches the event's default sound gets the marked default
                // name appended.
                if (defaultSoundId == id) {
                    label = label + " " + ViewUtils.markDefault(defaultName);
                }
                labels[i] = label;
            }
            spinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_style, labels));
            // A stored soundId of 0 stands for the default sound, so the default id is used to
            // find the row to select.
            int soundId = item.soundId;
            if (soundId == 0) {
                soundId = item.defSoundId;
            }
            // Stays -1 when no entry matches, and the spinner then keeps its initial selection.
            int soundIdx = -1;
            for (int i = 0; i < soundItems.length; i++) {
                if (soundId == soundItems[i].soundId) {
                    soundIdx = i;
                    break;
                }
            }
            Log.d("BatteryEventActivity___", "BatteryEvent soundIdx: " + soundIdx);
            if (soundIdx >= 0) {
                soundSpinner.setSelection(soundIdx);
            }
        }
        else {
            ViewUtils.setVisibility(View.GONE, useSoundCheck, soundImage, soundSpinner, soundPlayImage);
        }

        String defaultText = item.defVoice;
        String alternativeText = item.altVoice;
        defaultVoiceText.setText(defaultText);
        alternativeVoiceEdit.setText(alternativeText);
        String defaultLabel = getString(R.string.event_default_text);
        String alternativeLabel = getString(R.string.event_alternative_text);
        ViewUtils.setDescription(defaultVoiceSpeakImage, defaultLabel);
        ViewUtils.setDescription(alternativeVoiceSpeakImage, alternativeLabel);
        // 1 selects the default text, 2 the alternative text and any other value neither.
        int voiceMode = item.useVoice;
        boolean useDefaultVoice = voiceMode == 1;
        boolean useAlternativeVoice = voiceMode == 2;
        useDefaultVoiceCheck.setChecked(useDefaultVoice);
        useAlternativeVoiceCheck.setChecked(useAlternativeVoice);
        updateVoiceIcons(useDefaultVoice, useAlternativeVoice);

        // Plain events hide the capacity layouts and the charge status controls entirely.
        if (!(item instanceof AlertProfile)) {
            ViewUtils.setVisibility(View.GONE, capacityToLayout, capacityFromLayout, chargeStatusSpinner, chargeStatusImage);
        }
        else {
            AlertProfile capacityEvent = (AlertProfile) item;
            int chargeStatus = capacityEvent.chargeStatus;
            int kind = capacityEvent.eventId;
            // the charge status can only be chosen for kind 13
            boolean chargeStatusEditable = kind == 13;
            Spinner spinner = chargeStatusSpinner;
            String[] statusLabels = new String[3];
            statusLabels[0] = resources.getString(R.string.preference_value_on_charging);
            statusLabels[1] = resources.getString(R.string.preference_value_on_discharging);
            statusLabels[2] = resources.getString(R.string.preference_value_always);
            // Charging maps to row 0, discharging to row 1 and any other status to row 2
            // ("always"); updateItemFromViews maps these rows back the same way, with row 2 saved
            // as BATTERY_STATUS_UNKNOWN.
            int statusIdx = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING ? 0
                    : chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING ? 1 : 2;
            spinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_style, statusLabels));
            spinner.setSelection(statusIdx);
            chargeStatusSpinner.setEnabled(chargeStatusEditable);
            chargeStatusImage.setImageResource(chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING ? R.drawable.ic_baseline_arrow_circle_up_24
                    : chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING ? R.drawable.ic_baseline_arrow_circle_down_24
                    : R.drawable.ic_baseline_blur_circular_24);
            chargeStatusImage.setEnabled(chargeStatusEditable);
            // The two scope checkboxes are always hidden here, but their checked states are still
            // loaded below and saved back in updateItemFromViews.
            ViewUtils.setVisibility(View.GONE, useCapacityToCheck, useCapacityFromCheck);
            int color = capacityEvent.colorId;
            // Kind 12 shows only the "to" bound, kind 14 only the "from" bound, and every other
            // kind shows both, with a layout change on narrow screens.
            if (kind == 12) {
                ViewUtils.setVisibility(View.VISIBLE, capacityToLayout);
                ViewUtils.setVisibility(View.GONE, capacityFromLayout);
                capacityToText.setTextColor(color);
            }
            else if (kind != 14) {
                ViewUtils.setVisibility(View.VISIBLE, capacityToLayout, capacityFromLayout);
                capacityToText.setTextColor(color);
                capacityFromText.setTextColor(color);
                String minimum = getString(R.string.value_minimum);
                ViewUtils.setDescription(capacityToDownImage, minimum);
                ViewUtils.setDescription(capacityToUpImage, minimum);
                String maximum = getString(R.string.value_maximum);
                ViewUtils.setDescription(capacityFromDownImage, maximum);
                ViewUtils.setDescription(capacityFromUpImage, maximum);
                // The threshold is in dp, so the same device can take either branch depending on
                // orientation.
                int screenWidthDp = getResources().getConfiguration().screenWidthDp;
                Log.d("BatteryEventActivity___", "initializeViewValues: " + screenWidthDp);
                if (screenWidthDp <= 420) {
                    // narrow screens: stack the "to" scope below the "from" scope
                    Log.d("BatteryEventActivity___", "modifyCapacityScopeLayout");
                    // The set is cloned from mainLayout, so it must run after the views are
                    // inflated. The numbers are ConstraintSet sides: 3 top, 4 bottom, 6 start and
                    // 7 end. "To" is pinned to the parent's start and to the bottom of "from",
                    // "from" is pinned to the parent's end, and the top margins are given in
                    // pixels.
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mainLayout);
                    constraintSet.clear(capacityToLayout.getId(), 6);
                    constraintSet.connect(capacityToLayout.getId(), 6, R.id.layoutMain, 6);
                    constraintSet.clear(capacityToLayout.getId(), 3);
                    constraintSet.connect(capacityToLayout.getId(), 3, capacityFromLayout.getId(), 4);
                    constraintSet.setMargin(capacityToLayout.getId(), 3, 40);
                    constraintSet.clear(capacityFromLayout.getId(), 7);
                    constraintSet.connect(capacityFromLayout.getId(), 7, R.id.layoutMain, 7);
                    constraintSet.setMargin(capacityFromLayout.getId(), 3, 40);
                    constraintSet.setMargin(iconImage.getId(), 3, 40);
                    constraintSet.setMargin(soundSpinner.getId(), 3, 40);
                    constraintSet.setMargin(defaultVoiceText.getId(), 3, 40);
                    constraintSet.applyTo(mainLayout);
                }
            }
            else {
                ViewUtils.setVisibility(View.GONE, capacityToLayout);
                ViewUtils.setVisibility(View.VISIBLE, capacityFromLayout);
                capacityFromText.setTextColor(color);
            }
            // Both bounds are loaded even when their layout is hidden, so the unchanged values are
            // written back unchanged on pause.
            useCapacityToCheck.setChecked(capacityEvent.useScopeTo);
            capacityToText.setText(String.valueOf(capacityEvent.scopeTo));
            useCapacityFromCheck.setChecked(capacityEvent.useScopeFrom);
            capacityFromText.setText(String.valueOf(capacityEvent.scopeFrom));
        }

        // The first listener gets its own copy of the focus animation and is shared by the active
        // icon and the event icon. The other listeners get this activity and an integer code, and
        // one listener class serves several views through different codes.
        EventClickListener activeListener = new EventClickListener(this, getApplicationContext(), getIntent(), AnimationUtils.loadAnimation(this, R.anim.focus3_anim));
        activeImage.setOnClickListener(activeListener);
        iconImage.setOnClickListener(activeListener);
        useSoundCheck.setOnCheckedChangeListener(new BatteryToggleListener(this, 0));
        soundImage.setOnClickListener(new ActivityClickListener(this, 1));
        soundSpinner.setOnFocusChangeListener(new ActivityFocusListener(this, 0));
        // The sound choice is not acted on when selected; it is read from the spinner in
        // updateItemFromViews.
        soundSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener());
        useDefaultVoiceCheck.setOnCheckedChangeListener(new BatteryToggleListener(this, 1));
        defaultVoiceImage.setOnClickListener(new ActivityClickListener(this, 2));
        useAlternativeVoiceCheck.setOnCheckedChangeListener(new BatteryToggleListener(this, 2));
        alternativeVoiceImage.setOnClickListener(new ActivityClickListener(this, 3));
        alternativeVoiceEdit.setOnFocusChangeListener(new ActivityFocusListener(this, 1));
        soundPlayImage.setOnClickListener(new ActivityClickListener(this, 5));
        defaultVoiceSpeakImage.setOnClickListener(new ActivityClickListener(this, 4));
        alternativeVoiceSpeakImage.setOnClickListener(new ActivityClickListener(this, 6));
        // Capacity step buttons exist only for an AlertProfile, so their click and long-click
        // listeners are attached only then.
        if (event instanceof AlertProfile) {
            capacityToDownImage.setOnClickListener(new ActivityClickListener(this, 7));
            capacityToUpImage.setOnClickListener(new ActivityClickListener(this, 8));
            capacityFromDownImage.setOnClickListener(new ActivityClickListener(this, 9));
            capacityFromUpImage.setOnClickListener(new ActivityClickListener(this, 10));
            capacityToDownImage.setOnLongClickListener(new ValueAdjustListener(this, 1));
            capacityToUpImage.setOnLongClickListener(new ValueAdjustListener(this, 2));
            capacityFromDownImage.setOnLongClickListener(new ValueAdjustListener(this, 3));
            capacityFromUpImage.setOnLongClickListener(new ValueAdjustListener(this, 0));
            // The capacity texts accept clicks only in verbose mode.
            if (advanced) {
                capacityToText.setOnClickListener(new ActivityClickListener(this, 0));
                capacityFromText.setOnClickListener(new ActivityClickListener(this, 0));
            }
            // The spinner is enabled only for kind 13, so only that kind reacts to charge status
            // selections.
            if (chargeStatusSpinner.isEnabled()) {
                chargeStatusSpinner.setOnItemSelectedListener(new SelectionListener(this, 0));
            }
        }
    }

    /**
     * Shows and enables the three play and speak buttons only when SpeechEngine reports speech as
     * available. If an utterance is still playing, it reattaches the speaking highlight to
     * whichever button matches it. super.onResume is called last, after the views are updated.
     */
    @Override
    public final void onResume() {
        Log.d("BatteryEventActivity___", "onResume: " + event);
        UserActionTracker.onActivityResume(this);

        boolean enabled = SpeechEngine.isSpeakAvailable();
        ViewUtils.setVisible(soundPlayImage, enabled);
        ViewUtils.setVisible(defaultVoiceSpeakImage, enabled);
        ViewUtils.setVisible(alternativeVoiceSpeakImage, enabled);
        soundPlayImage.setEnabled(enabled);
        defaultVoiceSpeakImage.setEnabled(enabled);
        alternativeVoiceSpeakImage.setEnabled(enabled);
        if (enabled) {
            String utteranceId = null;
            if (SpeechEngine.hasSpeakingText()) {
                Log.d("SpeechEngine___", "getSpeakingText: " + SpeechEngine.lastText);
                utteranceId = SpeechEngine.getSpeakingText();
            }
            if (utteranceId != null) {
                boolean found = false;
                // An utterance with at least one word and a selected sound entry goes to the sound
                // play button before any text comparison is tried.
                if (ViewUtils.countWords(utteranceId) > 0) {
                    ImageView view = soundPlayImage;
                    int idx = soundSpinner.getSelectedItemPosition();
                    // getSelectedItemPosition returns -1 when nothing is selected, which gives no
                    // item here.
                    SortedItem item = idx >= 0 ? sounds[idx] : null;
                    if (item != null) {
                        found = true;
                        // reattach the speaking highlight to the sound play button
                        SpeechEngine.onSpeechStart = new SpeechCallbackListener(2, view);
                        SpeechEngine.onSpeechError = SpeechEngine.onSpeechEnd = new SpeechCallbackListener(3, view);
                    }
                }
                // Otherwise the utterance is matched, ignoring case, against the default text
                // first and then the alternative text, and the first match pulses its speak
                // button.
                if (!found) {
                    ImageView view = defaultVoiceSpeakImage;
                    String text = ViewUtils.textOf(defaultVoiceText);
                    if (text != null && text.equalsIgnoreCase(utteranceId)) {
                        found = true;
                        SpeechEngine.startPulseEffect(view);
                    }
                    if (!found) {
                        view = alternativeVoiceSpeakImage;
                        text = ViewUtils.textOf(alternativeVoiceEdit);
                        if (text != null && text.equalsIgnoreCase(utteranceId)) {
                            SpeechEngine.startPulseEffect(view);
                        }
                    }
                }
            }
        }
        super.onResume();
    }

    /**
     * Releases SpeechEngine.speakingView if it is one of this screen's buttons, then saves the
     * views back into the event before super.onPause.
     */
    @Override
    public final void onPause() {
        Context context = getApplicationContext();
        UserActionTracker.onActivityPause(this);
        // The non-short-circuit | evaluates all three checks before the single clearing step.
        if (SpeechEngine.isSpeakingTextView(soundPlayImage) |
            SpeechEngine.isSpeakingTextView(defaultVoiceSpeakImage) |
            SpeechEngine.isSpeakingTextView(alternativeVoiceSpeakImage)) {
            SpeechEngine.speakingView = null;
        }
        updateItemFromViews(context, event, sounds);
        Log.d("BatteryEventActivity___", "onPause: " + event);
        super.onPause();
    }

    /**
     * Turns the current view state into the event's stored encoding and saves it only if some
     * field differs from item. Sound choices become soundRepeat 0 (off), 1 (default sound) or 2
     * (chosen sound), with soundId 0 standing for the default. Example with default id 7: ticked
     * with id 9 selected gives 2 and 9, ticked with id 7 gives 1 and 0, and unticked with id 9
     * gives 0 and 9.
     */
    void updateItemFromViews(Context context, BatteryEvent item, SortedItem[] sounds) {
        Log.d("BatteryEventActivity___", "updateItemFromViews: " + item);
        String altText;
        int soundRepeat, soundId, voiceMode;
        // Active state is not read from any view; the item's current value is carried into the
        // comparison and save.
        boolean active = item.active;
        if (sounds != null) {
            int index;
            boolean useSound = useSoundCheck.isChecked();
            SortedItem soundItem = null;
            index = soundSpinner.getSelectedItemPosition();
            if (index >= 0)
                soundItem = sounds[index];
            soundId = soundItem == null ? 0 : soundItem.soundId;
            boolean useDefault = soundId == item.defSoundId;
            if (useDefault) {
                soundId = 0;
            }
            // update starts true only for a non-default sound and is cleared when the sound
            // checkbox is off.
            boolean update = !useDefault;
            if (useSound) {
                if (update) {
                    useSound = false;
                }
            }
            else {
                update = false;
            }
            if (update) {
                soundRepeat = 2;
            }
            else if (useSound) {
                soundRepeat = 1;
            }
            else {
                soundRepeat = 0;
            }
        }
        else
            soundId = soundRepeat = 0;
        boolean useDefaultVoice = useDefaultVoiceCheck.isChecked();
        // When both voice boxes are ticked the alternative text wins, matching the bold choice in
        // updateVoiceIcons.
        if (useAlternativeVoiceCheck.isChecked()) {
            voiceMode = 2;
        }
        else if (useDefaultVoice) {
            voiceMode = 1;
        }
        else {
            voiceMode = 0;
        }
        altText = ViewUtils.textOf(alternativeVoiceEdit);
        if (item instanceof AlertProfile) {
            AlertProfile event = (AlertProfile) item;
            boolean useScopeTo, useScopeFrom;
            int chargeStatus, scopeTo, scopeFrom, idx;

            useScopeTo = useCapacityToCheck.isChecked();
            String scopeToText = ViewUtils.textOf(capacityToText);
            // Empty text saves 0; other text must parse as an integer or parseInt throws.
            scopeTo = scopeToText == null ? 0 : Integer.parseInt(scopeToText);

            useScopeFrom = useCapacityFromCheck.isChecked();
            String scopeFromText = ViewUtils.textOf(capacityFromText);
            scopeFrom = scopeFromText == null ? 0 : Integer.parseInt(scopeFromText);

            idx = chargeStatusSpinner.getSelectedItemPosition();
            // Row 2, or -1 when nothing is selected, is saved as BATTERY_STATUS_UNKNOWN, which
            // onCreate shows again as row 2.
            if (idx == 0) {
                chargeStatus = BatteryManager.BATTERY_STATUS_CHARGING;
            }
            else if (idx == 1) {
                chargeStatus = BatteryManager.BATTERY_STATUS_DISCHARGING;
            }
            else {
                chargeStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
            }
            // Objects.equals lets a null alternative text compare equal to a null stored text
            // instead of throwing.
            boolean noChanges = event.active == active && event.useSound == soundRepeat && event.soundId == soundId && event.useVoice == voiceMode && Objects.equals(event.altVoice, altText) && event.chargeStatus == chargeStatus && event.useScopeTo == useScopeTo && event.scopeTo == scopeTo && event.useScopeFrom == useScopeFrom && event.scopeFrom == scopeFrom;
            // savePrefs is given the shared fields; each profile field is then written only when
            // it differs and is copied into the event at the same time, so the event and the
            // preferences stay in step.
            if (!noChanges) {
                SharedPreferences.Editor editor = context.getSharedPreferences("prefBatteryEvent", MODE_PRIVATE).edit();
                event.savePrefs(editor, active, soundRepeat, soundId, voiceMode, altText);
                if (event.chargeStatus != chargeStatus) {
                    editor.putInt(event.prefix() + "chargeStatus", chargeStatus);
                    event.chargeStatus = chargeStatus;
                }
                if (event.useScopeTo != useScopeTo) {
                    editor.putBoolean(event.prefix() + "useScopeTo", useScopeTo);
                    event.useScopeTo = useScopeTo;
                }
                if (event.scopeTo != scopeTo) {
                    editor.putInt(event.prefix() + "scopeTo", scopeTo);
                    event.scopeTo = scopeTo;
                }
                if (event.useScopeFrom != useScopeFrom) {
                    editor.putBoolean(event.prefix() + "useScopeFrom", useScopeFrom);
                    event.useScopeFrom = useScopeFrom;
                }
                if (event.scopeFrom != scopeFrom) {
                    editor.putInt(event.prefix() + "scopeFrom", scopeFrom);
                    event.scopeFrom = scopeFrom;
                }
                // The commit completes before saveEvent copies the event into the intent and the
                // shared event.
                editor.commit();
                saveEvent(event);
            }
        }
        else {
            boolean noChanges = item.active == active && item.useSound == soundRepeat && item.soundId == soundId && item.useVoice == voiceMode && Objects.equals(item.altVoice, altText);
            if (!noChanges) {
                SharedPreferences.Editor editor = context.getSharedPreferences("prefBatteryEvent", MODE_PRIVATE).edit();
                item.savePrefs(editor, active, soundRepeat, soundId, voiceMode, altText);
                editor.commit();
                saveEvent(item);
            }
        }
    }

    /**
     * Writes item into this activity's launching intent and copies its array form into the shared
     * event from getEventByType, if there is one, so other code holding that shared event sees the
     * edited values.
     */
    public final void saveEvent(BatteryEvent item) {
        Log.d("BatteryEventActivity___", "updateItemRemote: " + item);
        Intent intent = getIntent();
        item.writeToIntent(intent);
        Object[] record = item.toArray();
        BatteryEvent overrideEvent = BatteryEvent.getEventByType(item.typeId, item.eventId);
        if (overrideEvent != null) {
            overrideEvent.restore(record);
        }
        Log.d("BatteryEventActivity___", "updateItemRemote: " + BatteryEvent.getEventByType(item.typeId, item.eventId));
    }

    /**
     * Switches each voice icon between on and off and bolds the text that will be spoken. When
     * both flags are true the alternative branch runs, so the alternative text is bolded, matching
     * the voice mode 2 that updateItemFromViews saves.
     */
    public final void updateVoiceIcons(boolean useDefault, boolean useAlternative) {
        int defaultRes = useDefault ? R.drawable.ic_baseline_record_voice_over_24
                : R.drawable.ic_baseline_voice_over_off_24;
        ViewUtils.setImageResource(defaultVoiceImage, defaultRes);
        int alternativeRes = !useAlternative ? R.drawable.ic_baseline_voice_over_off_24
                : R.drawable.ic_baseline_record_voice_over_24;
        ViewUtils.setImageResource(alternativeVoiceImage, alternativeRes);
        TextView defaultView = defaultVoiceText;
        TextView alternativeView = alternativeVoiceEdit;
        // the selected voice text is shown in bold
        if (!useDefault && !useAlternative) {
            defaultView.setTypeface(Typeface.DEFAULT);
            alternativeView.setTypeface(Typeface.DEFAULT);
        }
        else if (useAlternative) {
            defaultView.setTypeface(Typeface.DEFAULT);
            alternativeView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            defaultView.setTypeface(Typeface.DEFAULT_BOLD);
            alternativeView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Only logs before the standard back handling, so onPause still saves the edits as the
     * activity leaves.
     */
    @Override
    public final void onBackPressed() {
        Log.d("BatteryEventActivity___", "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Every menu item, the up button included, triggers the back behaviour first, and the result
     * of the standard handling is returned afterwards.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Log.d("BatteryEventActivity___", "onOptionsItemSelected");
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
