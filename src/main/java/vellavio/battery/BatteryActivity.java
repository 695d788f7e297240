/*
 * Main battery screen. onCreate binds the views, gives each control a listener object chosen by an
 * index, and restores keep-screen-on, orientation and full screen from the default preferences; it
 * then starts the background threads. While the screen is resumed, a BatteryUpdateConsumer sits in
 * BatteryMonitor.callback. Each state to show goes through showBatteryState, which stores it in
 * batteryState and redraws level, status, health, plug, temperature and details. A running speech
 * dialog is kept in speechDialog, and its demo animates a copy held in demoState on a worker
 * thread. showBatteryState ignores that copy once the dialog has stopped.
 */
package vellavio.battery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.remote.ViewUtils;
import app.speech.AppTerminator;
import app.speech.BatteryActionListener;
import app.speech.BatteryEvent;
import app.speech.BatteryMonitor;
import app.speech.BatteryNotification;
import app.speech.BatteryRefreshTask;
import app.speech.BatteryState;
import app.speech.MainScreenToggleListener;
import app.speech.BatteryUpdateConsumer;
import app.speech.ButtonClickListener;
import app.speech.ChargeViewUpdater;
import app.speech.LongClickHandler;
import app.speech.SpeechCallbackListener;
import app.speech.SpeechDialogClickListener;
import app.speech.SpeechEngine;
import app.speech.SpeechManager;
import app.speech.TaskRunnable;
import app.speech.TextSizeRetryRunnable;
import app.speech.TtsStatusRunnable;
import app.speech.UserActionTracker;
import app.speech.ViewActionRunnable;

/**
 * The main screen: shows the current battery state and holds the controls of the app.
 */
public class BatteryActivity extends AppCompatActivity {
    private static final String LOG_TAG = "BatteryActivity___";

    /**
     * Counts calls to showBatteryState, including those that return early; it is static, so it
     * counts across every instance of this screen.
     */
    public static int updateCount;

    public Handler handler;
    /** The copy the running or last demo animates; volatile, as its worker thread reads it. */
    public volatile BatteryState demoState;
    public View mainView;
    public View contentView;
    public View textLayout;
    public View batteryView;
    public ImageView capacityView;
    public ImageView levelView;
    public TextView percentText;
    public TextView chargeView;
    public TextView chargeCurrentView;
    public TextView chargeCurrentUnitView;
    public TextView powerView;
    public View currentAverageView;
    public View chargeInfoView;
    public View batteryDetailsView;
    public TextView timeOnView;
    public TextView messageView;
    public ImageView iconView;
    public ImageView firstIndicator;
    public ImageView secondIndicator;
    public View panel;
    public View progressView;
    public View[] controlViews;
    public View[] speechViews;
    public ImageView soundButton;
    public ImageView serviceButton;
    public View serviceIndicator;
    public ImageView monitoringButton;
    public ImageView keepScreenOnView;
    public View fullScreenToggle;
    public ImageView displayModeButton;
    public ImageView introButton;
    public View batteryTemperatureElement;
    public TextView batteryTemperatureElementValue;
    public TextView temperatureDetailElementValue;
    public TextView titleView;
    public TextView summaryView;
    public ImageView statusIcon;
    public TextView statusText;
    public ImageView healthIcon;
    public TextView healthText;
    public ImageView plugIcon;
    public TextView plugText;
    public TextView voltageView;
    public TextView technologyView;
    public TextView batteryCapacityView;
    public View presetsButton;

    /**
     * The last state shown, null until the first reading; every reader in this class checks for
     * null.
     */
    public BatteryState batteryState;
    /**
     * Set together with batteryState for each shown state, and cleared to null when an event list
     * opens.
     */
    public BatteryState pendingEvent;
    public BatteryManager batteryManager;
    /**
     * Time of the state getProperFirst returns, or 0 when there is none.
     */
    public long timeOnStart;
    public boolean isLongDialogStart;
    public boolean showTtsStatus;
    public String pendingMessage;
    public SpeechManager speechDialog;
    /**
     * Orientation mode as applyDisplayMode stored it; null means the sensor decides.
     */
    public Boolean displayMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        // First: initializes the app and the monitor (events and presets are null before).
        UserActionTracker.onActivityCreate(this);

        handler = new Handler(Looper.getMainLooper());
        // Both fields name the window's decor view. Speech callbacks post to mainView, and event
        // lists copy its keep-screen-on flag.
        mainView = contentView = getWindow().getDecorView();
        textLayout = findViewById(R.id.main_text_layout);
        batteryView = findViewById(R.id.main_battery_view);
        capacityView = findViewById(R.id.main_capacity_image);
        levelView = findViewById(R.id.main_level_image);
        percentText = findViewById(R.id.main_percent_text);
        chargeView = findViewById(R.id.main_charge_label);
        chargeCurrentView = findViewById(R.id.main_charge_current);
        chargeCurrentUnitView = findViewById(R.id.main_charge_current_unit);
        powerView = findViewById(R.id.main_power_text);
        // These are aliases, not separate views: currentAverageView is the charge current text and
        // chargeInfoView is the power text.
        currentAverageView = chargeCurrentView;
        chargeInfoView = powerView;
        batteryDetailsView = findViewById(R.id.main_details_layout);
        timeOnView = findViewById(R.id.main_time_on_text);
        messageView = findViewById(R.id.main_message_text);
        soundButton = findViewById(R.id.main_sound_button);
        // iconView is the sound button itself; onResume posts the TTS status task on it.
        iconView = soundButton;
        firstIndicator = findViewById(R.id.main_first_indicator);
        secondIndicator = findViewById(R.id.main_second_indicator);
        panel = findViewById(R.id.main_panel_layout);
        progressView = findViewById(R.id.main_progress);
        serviceButton = findViewById(R.id.main_service_button);
        serviceIndicator = findViewById(R.id.main_service_indicator);
        monitoringButton = findViewById(R.id.main_monitoring_button);
        keepScreenOnView = findViewById(R.id.main_keep_screen_on_button);
        fullScreenToggle = findViewById(R.id.main_full_screen_button);
        displayModeButton = findViewById(R.id.main_display_mode_button);
        introButton = findViewById(R.id.main_intro_button);
        batteryTemperatureElement = findViewById(R.id.main_temperature_layout);
        batteryTemperatureElementValue = findViewById(R.id.main_temperature_text);
        temperatureDetailElementValue = findViewById(R.id.main_temperature_detail_text);
        titleView = findViewById(R.id.main_title_text);
        summaryView = findViewById(R.id.main_summary_text);
        statusIcon = findViewById(R.id.main_status_image);
        statusText = findViewById(R.id.main_status_text);
        healthIcon = findViewById(R.id.main_health_image);
        healthText = findViewById(R.id.main_health_text);
        plugIcon = findViewById(R.id.main_plug_image);
        plugText = findViewById(R.id.main_plug_text);
        voltageView = findViewById(R.id.main_voltage_text);
        technologyView = findViewById(R.id.main_technology_text);
        batteryCapacityView = findViewById(R.id.main_capacity_text);
        presetsButton = findViewById(R.id.main_presets_button);
        final View speakButton = findViewById(R.id.main_speak_button);
        controlViews = new View[] {monitoringButton, keepScreenOnView, serviceButton, introButton};
        // introButton sits in both arrays, so updateSoundViews sets its alpha along with the speak
        // button.
        speechViews = new View[] {speakButton, introButton};
        // The level is drawn as a clipped bar; IndexedTask sets its level (percent * 100).
        levelView.setImageDrawable(new ClipDrawable(new ColorDrawable(Color.rgb(76, 175, 80)),
                Gravity.START, ClipDrawable.HORIZONTAL));

        // Listeners of the views (see the index tables of the listener classes).
        findViewById(R.id.main_status_layout).setOnClickListener(new ButtonClickListener(this, this, 0));
        findViewById(R.id.main_health_layout).setOnClickListener(new ButtonClickListener(this, this, 1));
        findViewById(R.id.main_plug_layout).setOnClickListener(new ButtonClickListener(this, this, 2));
        findViewById(R.id.main_preset_high_button).setOnClickListener(new ButtonClickListener(this, this, 3));
        findViewById(R.id.main_preset_low_button).setOnClickListener(new ButtonClickListener(this, this, 4));
        presetsButton.setOnClickListener(new ButtonClickListener(this, this, 5));
        findViewById(R.id.main_events_button).setOnClickListener(new ButtonClickListener(this, this, 6));
        percentText.setOnClickListener(new ButtonClickListener(this, this, 7));
        levelView.setOnClickListener(new ButtonClickListener(this, this, 8));
        capacityView.setOnClickListener(new ButtonClickListener(this, this, 9));
        findViewById(R.id.main_settings_button).setOnClickListener(new ButtonClickListener(this, this, 10));
        summaryView.setOnClickListener(new ButtonClickListener(this, this, 11));
        introButton.setOnClickListener(new ButtonClickListener(this, this, 12));
        introButton.setOnLongClickListener(new SpeechDialogClickListener(this, this, 1));
        soundButton.setOnClickListener(new ButtonClickListener(this, this, 13));
        soundButton.setOnLongClickListener(new SpeechDialogClickListener(this, this, 0));
        serviceButton.setOnClickListener(new ButtonClickListener(this, this, 14));
        serviceButton.setOnLongClickListener(new LongClickHandler(this, this));
        findViewById(R.id.main_speech_settings_button).setOnClickListener(new ButtonClickListener(this, this, 15));
        findViewById(R.id.main_exit_button).setOnClickListener(new BatteryActionListener(this, 0));
        findViewById(R.id.main_tips_button).setOnClickListener(new BatteryActionListener(this, 1));
        findViewById(R.id.main_power_usage_button).setOnClickListener(new BatteryActionListener(this, 2));
        findViewById(R.id.main_app_details_button).setOnClickListener(new BatteryActionListener(this, 3));
        titleView.setOnClickListener(new BatteryActionListener(this, 4));
        batteryTemperatureElement.setOnClickListener(new BatteryActionListener(this, 5));
        speakButton.setOnClickListener(new BatteryActionListener(this, 6));
        displayModeButton.setOnClickListener(new MainScreenToggleListener(this, this, 0));
        monitoringButton.setOnClickListener(new MainScreenToggleListener(this, this, 1));
        fullScreenToggle.setOnClickListener(new MainScreenToggleListener(this, this, 2));
        // In full screen the toggle is hidden: a tap on the battery area leaves full screen.
        batteryView.setOnClickListener(new MainScreenToggleListener(this, this, 2));
        keepScreenOnView.setOnClickListener(new MainScreenToggleListener(this, this, 3));

        // Writes the keepScreenOn value AppMain already holds back to the preferences, and applies
        // it to the button and the root view, so screen and button agree from the start.
        applyKeepScreenOn(this, AppMain.keepScreenOn, keepScreenOnView);
        final SharedPreferences preferences = ViewUtils.getPreferences(this);
        // -1 means never set and maps to null, so the sensor decides; 1 means landscape and any
        // other stored value portrait.
        final int mode = preferences.getInt("displayMode", -1);
        applyDisplayMode(mode < 0 ? null : Boolean.valueOf(mode == 1));
        // Runs after setContentView, because applyFullScreen uses the decor view and the toggle
        // view.
        applyFullScreen(this, getResources(), preferences.getBoolean("fullScreen", false));

        // onDestroy clears this callback only while it still belongs to this instance.
        SpeechEngine.initCallback = new BatteryRefreshTask(this, 0);
        // One-second refresh loop (elapsed time, current, energy) until destroyed; started once.
        new Thread(new BatteryRefreshTask(this, 12)).start();
        // A new terminator thread starts on each onCreate, so each recreated screen starts its
        // own.
        new Thread(new AppTerminator(this, getApplicationContext())).start();
        // Posting on textLayout delays the start until the view is attached and the UI thread
        // reaches the queued task.
        textLayout.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new TextSizeRetryRunnable(BatteryActivity.this, 0, 0)).start();
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        UserActionTracker.onActivityResume(this);
        // Set here and cleared in onPause, so monitor updates reach this screen only while it is
        // in the foreground.
        BatteryMonitor.callback = new BatteryUpdateConsumer(this, 0);
        // Shows the last saved state at once instead of waiting for the next update.
        refresh();
        setTtsStatusImages(false);
        // Runs a second status update one second after the immediate one above.
        iconView.postDelayed(new TtsStatusRunnable(this, iconView, 0), 1000);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause");
        UserActionTracker.onActivityPause(this);
        // Drops the callback onResume installed.
        BatteryMonitor.callback = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Compares instances, so an older screen destroyed late does not clear the callback a
        // newer screen installed in its own onCreate.
        final BatteryRefreshTask callback = SpeechEngine.initCallback;
        if (callback != null && callback.activity == this) {
            SpeechEngine.initCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the size textLayout has at this moment, read on the UI thread before the worker
        // starts.
        new Thread(new TextSizeRetryRunnable(this, textLayout.getWidth(), textLayout.getHeight())).start();
    }

    public static void setShown(boolean shown, View view) {
        // A null view is ignored, so optional views need no check.
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public static void updateServiceButton(Activity activity, View button) {
        // The service counts as running while BatteryService.monitor is non-null; off is drawn at
        // 40 % opacity.
        final boolean running = BatteryService.monitor != null;
        button.setAlpha(running ? 1.0f : 0.4f);
        button.setContentDescription(activity.getString(running
                ? R.string.main_service_on : R.string.main_service_off));
    }

    public static void applyKeepScreenOn(Context context, boolean on, ImageView view) {
        final SharedPreferences.Editor editor = ViewUtils.getPreferences(context).edit();
        // commit writes synchronously, so the preference is stored before AppMain.keepScreenOn and
        // the views change.
        editor.putBoolean("keepScreenOn", on);
        editor.commit();
        AppMain.keepScreenOn = on;
        // Keep-screen-on holds while any visible view of the window has the flag, so the button
        // carries it too.
        view.setKeepScreenOn(on);
        // The root (the main view) carries the flag the other screens copy.
        view.getRootView().setKeepScreenOn(on);
        view.setAlpha(on ? 1.0f : 0.4f);
        view.setContentDescription(context.getString(on
                ? R.string.main_keep_screen_on_on : R.string.main_keep_screen_on_off));
    }

    public void showBatteryState(BatteryState s) {
        Log.d(LOG_TAG, "showBatteryState: " + s);
        // Counted before the checks below, so skipped calls are counted too.
        updateCount++;
        // No reading yet (no battery broadcast so far): the views keep their state.
        // A stopped demo's closing full-battery view is dropped: the real state stays.
        if (s == null || s == demoState && !isSpeechDialogRunning()) {
            // && binds tighter than ||, so the test reads s == null || (s == demoState && no
            // dialog running). While a dialog runs, the demo copy is shown like any other state.
            return;
        }
        // pendingEvent follows every shown state, demo steps included.
        batteryState = pendingEvent = s;
        final int percent = s.getCapacityPercent();
        // "" + percent turns the int into text; setText(int) would treat the number as a resource
        // id.
        percentText.setText("" + percent);
        // ClipDrawable levels run 0 to 10000, so percent * 100 covers the full width; 42 % gives
        // level 4200 and shows 42 % of the bar from the start edge.
        levelView.setImageLevel(percent * 100);
        updateStatus(s.status, percent);
        // The BatteryEvent lookups may return null; showEvent and updateStatus then keep the old
        // icon and text.
        showEvent(BatteryEvent.getTypeTwoEvent(s.status), statusIcon, statusText);
        showEvent(BatteryEvent.getTypeThreeEvent(s.health), healthIcon, healthText);
        showEvent(BatteryEvent.getTypeFourEvent(s.plugged), plugIcon, plugText);
        setElementValue(batteryTemperatureElement, batteryTemperatureElementValue);
        // getProperFirst returns the state the elapsed time and summary are measured from; null
        // clears the summary and sets timeOnStart to 0.
        final BatteryState first = BatteryMonitor.getProperFirst(this, s);
        timeOnStart = first == null ? 0L : first.time;
        titleView.setText(BatteryNotification.titleString(s));
        summaryView.setText(first == null ? null : BatteryNotification.statusString(s, first));
        new ChargeViewUpdater(this, s, 1).run();
        new ChargeViewUpdater(this, s, 2).run();
        // updateDetails reads batteryState, so it must run after the assignment above.
        updateDetails();
    }

    private static void showEvent(BatteryEvent event, ImageView icon, TextView text) {
        if (event == null) {
            return;
        }
        icon.setImageResource(event.iconId);
        text.setText(event.getDisplayText());
    }

    public void updateStateViews(BatteryState s) {
        showBatteryState(s);
    }

    public void updateStatus(int status, int percent) {
        final BatteryEvent event = BatteryEvent.getTypeTwoEvent(status);
        if (event != null) {
            capacityView.setImageResource(event.iconId);
            // A percent of 57 gives "57% " followed by the event's display text.
            capacityView.setContentDescription(percent + "% " + event.getDisplayText());
        }
    }

    /**
     * Worker thread: steps the level from one value to the other, handing each step to the
     * callback (which posts the view work).
     */
    public void animateLevel(long delayMs, int from, int to, BatteryState s,
            Consumer callback) {
        // step follows the direction: 20 to 100 counts up and 80 to 20 counts down.
        final int step = from <= to ? 1 : -1;
        // The end test uses to + step, so both ends are drawn: 98 to 100 gives 98, 99, 100. For
        // the demo copy the loop also stops as soon as no dialog runs, so a stopped demo draws no
        // more steps.
        for (int level = from; level != to + step && (s != demoState || isSpeechDialogRunning()); level += step) {
            // The same state object is changed and handed over at each step, so the callback
            // always gets one instance; 57 % is capacity 0.57, level 57, scale 100.
            s.capacity = level / 100f;
            s.capacityLevel = level;
            s.capacityScale = 100;
            callback.accept(s);
            // Sleeps after every step, the last one included; 20 ms over 81 steps takes about 1.6
            // s.
            ViewUtils.sleep(delayMs);
        }
    }

    public void updateDetails() {
        final BatteryState s = batteryState;
        if (s == null) {
            return;
        }
        // voltage is scaled by 0.001 with three decimals, so 3850 shows "3.850 V" with the '.'
        // separator.
        voltageView.setText(ViewUtils.formatScaled(s.voltage, 0.001F) + " V");
        setTemperatureDetail(temperatureDetailElementValue);
        technologyView.setText(s.technology);
        // A capacity of 0 or less shows no text.
        batteryCapacityView.setText(BatteryState.batteryCapacity > 0
                ? BatteryState.batteryCapacity + " mAh" : null);
    }

    public void updateControls() {
        // The monitoring icon shows off while BatteryMonitor.receivers is empty.
        ViewUtils.setImage(BatteryMonitor.receivers.isEmpty() ? R.drawable.monitoring_off : R.drawable.monitoring_on, monitoringButton);
        // Reads the flag back from the button, where applyKeepScreenOn set it, rather than from
        // AppMain.keepScreenOn.
        final boolean on = keepScreenOnView.getKeepScreenOn();
        keepScreenOnView.setAlpha(on ? 1.0f : 0.4f);
        if (SpeechEngine.isSoundOn()) {
            SpeechEngine.updateSoundIcon(soundButton);
        } else {
            updateSoundButton(true);
        }
        updateServiceButton(this, serviceButton);
        introButton.setActivated(isSpeechDialogRunning());
        // Fully opaque while a dialog runs, even when sound is off.
        introButton.setAlpha(isSpeechDialogRunning() || SpeechEngine.isSoundOn() ? 1.0f : 0.4f);
    }

    public void refresh() {
        // The saved state may be null; showBatteryState then keeps the views as they are, and
        // updateControls still runs.
        showBatteryState(BatteryMonitor.getLastSavedState(this));
        updateControls();
    }

    public boolean checkState(Context context) {
        return SpeechEngine.isSpeakAvailable();
    }

    public void showPanel(boolean shown, View view) {
        setShown(shown, view);
    }

    public void setTtsStatusImages(boolean afterInit) {
        Log.d(LOG_TAG, "setTtsStatusImages: " + afterInit);
        if (SpeechEngine.isSoundOn()) {
            SpeechEngine.updateSoundIcon(soundButton);
        } else {
            updateSoundButton(true);
        }
        updateSoundViews();
    }

    public boolean isSpeechDialogRunning() {
        final SpeechManager dialog = speechDialog;
        // Running means a dialog exists and its index is 0 or more; a negative index means it has
        // stopped.
        return dialog != null && dialog.index >= 0;
    }

    public boolean isSpeechAvailable(Context context) {
        return SpeechEngine.isSpeakAvailable();
    }

    public void startSpeechDialog(final Activity activity, final SpeechManager m) {
        Log.d(LOG_TAG, "startSpeechDialog: " + m.sessionId);
        // The hooks run on TTS threads: the relay tasks post their view work.
        m.onStartAction = new BatteryRefreshTask(this, 5);
        m.onStopAction = new BatteryRefreshTask(this, 6);
        // This only posts, so the check below runs on the UI thread after the view work queued
        // before it.
        m.onDoneAction = new Runnable() {
            @Override
            public void run() {
                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Acts only when the dialog has ended and is still the current one, so a
                        // late done signal from an older dialog does not end a newer one.
                        if (m.index < 0 && speechDialog == m) {
                            onSpeechDialogStopped(activity);
                        }
                    }
                });
            }
        };
        // Kept in the one slot BatteryReceiver checks, so events stay quiet during the dialog.
        SpeechManager.current = m;
        speechDialog = m;
        m.prepare();
        new BatteryRefreshTask(this, 13).run();
        updateControls();
        // The demo (mode 1) charges the battery graphic up to full.
        if (m.sessionId == 1 && batteryState != null) {
            // The demo animates a copy built from batteryState.toArray(), so the real state keeps
            // its values. demoState is assigned before the thread starts, so the worker sees it.
            new Thread(new TaskRunnable(this, demoState = new BatteryState(batteryState.toArray()),
                    new BatteryUpdateConsumer(this, 2), 1)).start();
        }
    }

    public void onSpeechDialogStopped(Context context) {
        Log.d(LOG_TAG, "onSpeechDialogStopped");
        // Cleared first, so isSpeechDialogRunning is false for both refresh tasks below and
        // showBatteryState ignores the demo copy.
        speechDialog = null;
        // Posted, so that level steps the demo posted before its stop are drawn over.
        mainView.post(new BatteryRefreshTask(this, 4));
        new BatteryRefreshTask(this, 2).run();
    }

    public void toggleSpeech(ImageView view) {
        // A tap while speech is playing stops it rather than starting it again.
        if (SpeechEngine.isSpeaking()) {
            SpeechEngine.stopSpeaking();
            return;
        }
        // Speaking needs both an available engine and a state that has been shown.
        if (!SpeechEngine.isSpeakAvailable() || batteryState == null) {
            return;
        }
        // The button is disabled before speaking starts; the task posted for one second later and
        // the listeners below all get the same view.
        view.setEnabled(false);
        view.postDelayed(new ViewActionRunnable(view, 2), 1000);
        SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, view);
        // One listener object serves both onQueueDone and onStopped.
        SpeechEngine.onQueueDone = SpeechEngine.onStopped = new SpeechCallbackListener(3, view);
        BatteryMonitor.doEventsActionsDispatch(BatteryEvent.getEvents(false, batteryState), false);
        UserActionTracker.registerSpeakAction(this);
    }

    public void enableButtonLongStart(boolean on) {
        setShown(on, timeOnView);
    }

    public void setElementValue(View element, TextView value) {
        final String text = temperatureText();
        // The value and the element's description get the same text, so accessibility services
        // read the temperature on the element.
        value.setText(text);
        element.setContentDescription(text);
    }

    public void setTemperatureDetail(TextView value) {
        value.setText(temperatureText());
    }

    private String temperatureText() {
        final BatteryState s = batteryState;
        if (s == null) {
            return null;
        }
        // The unit label follows BatteryState.useFahrenheit; the number comes from
        // BatteryState.formatTemperature.
        return BatteryState.formatTemperature(s.temperature) + (BatteryState.useFahrenheit ? " °F" : " °C");
    }

    public void updateService(Context context, boolean force) {
        // refreshOnDestroy runs only while the service is enabled.
        if (BatteryService.useService) {
            BatteryService.refreshOnDestroy(context);
        }
        // Posted, so the button update runs on the UI thread after work already queued, whatever
        // thread called this.
        serviceButton.post(new Runnable() {
            @Override
            public void run() {
                updateServiceButton(BatteryActivity.this, serviceButton);
            }
        });
    }

    /**
     * Worker thread: scales the big percent text to the new size of the text area.
     */
    public void updateTextSize(int width, int height) {
        // The smaller of 30 % of the width and 60 % of the height, so the text fits both ways: a
        // 1000 × 400 area gives min(300, 240) = 240 px.
        final float size = Math.min(width * 0.3f, height * 0.6f);
        percentText.post(new Runnable() {
            @Override
            public void run() {
                // COMPLEX_UNIT_PX because size is computed from pixel sizes; the default unit
                // would treat it as sp and scale it again.
                percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }

    public void openTab(Activity activity, int typeId) {
        final BatteryState s = batteryState;
        BatteryEvent event = null;
        if (s != null) {
            // typeId 2 selects status, 3 selects health, and any other value selects plug.
            event = typeId == 2 ? BatteryEvent.getTypeTwoEvent(s.status)
                    : typeId == 3 ? BatteryEvent.getTypeThreeEvent(s.health)
                    : BatteryEvent.getTypeFourEvent(s.plugged);
        }
        // -2 is passed when no state has been shown or no event matches.
        startEventList(activity, typeId, event == null ? -2 : event.eventId);
    }

    /**
     * Options of the main screen: the capacity views open the preset list (type 1), the others
     * the list of all events.
     */
    public void handleOptionClick(Activity activity, View view) {
        // Compared by identity with the four capacity-related views.
        final boolean presets = view == presetsButton || view == percentText
                || view == levelView || view == capacityView;
        startEventList(activity, presets ? 1 : -2, -2);
    }

    private void startEventList(Activity activity, int typeId, int eventId) {
        SpeechManager.stopCurrent();
        // Cleared, so the state shown before leaving no longer counts as pending while the list is
        // open.
        pendingEvent = null;
        // The list screen copies the main window's keep-screen-on flag from this static field,
        // which is set before the intent starts.
        BatteryEventsListActivity.keepScreenOn = mainView.getKeepScreenOn();
        UserActionTracker.onActivityStart(BatteryEventsListActivity.class);
        final Intent intent = new Intent(activity, BatteryEventsListActivity.class);
        // -2 leaves eventTypeId out of the intent, while eventId is always added, -2 included.
        if (typeId != -2) {
            intent.putExtra("eventTypeId", typeId);
        }
        intent.putExtra("eventId", eventId);
        activity.startActivity(intent);
    }

    public void updateSoundViews() {
        final boolean on = SpeechEngine.isSoundOn();
        final View[] views = speechViews;
        for (View view : views) {
            // Drawn at 40 % opacity while sound is off and fully opaque otherwise.
            view.setAlpha(on ? 1.0f : 0.4f);
        }
    }

    public void updateSoundButton(boolean off) {
        // true shows the off state, with the green checkbox icon and a description ending in the
        // off text; false lets SpeechEngine choose the icon.
        if (off) {
            ViewUtils.setImage(R.drawable.icon_checkbox_green, soundButton);
            soundButton.setContentDescription(SpeechEngine.soundSettingsText + " : " + SpeechEngine.offText);
        } else {
            SpeechEngine.updateSoundIcon(soundButton);
        }
    }

    public Boolean getDisplayMode() {
        return displayMode;
    }

    /**
     * null follows the sensor, FALSE keeps portrait, TRUE keeps landscape.
     */
    public void applyDisplayMode(Boolean mode) {
        displayMode = mode;
        // null maps to UNSPECIFIED, so the system decides; mode is unboxed only after the null
        // test.
        setRequestedOrientation(mode == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : mode ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        displayModeButton.setContentDescription(getString(mode == null ? R.string.main_display_mode_auto
                : mode ? R.string.main_display_mode_landscape : R.string.main_display_mode_portrait));
        // Rotated 90° only for landscape, and alpha 0.4 marks the automatic mode.
        displayModeButton.setRotation(mode == null ? 0f : mode ? 90f : 0f);
        displayModeButton.setAlpha(mode == null ? 0.4f : 1.0f);
    }

    public void applyFullScreen(Context context, Resources resources, boolean full) {
        final WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        final ActionBar actionBar = getSupportActionBar();
        if (full) {
            // With this behaviour a swipe shows the bars only for a moment, and they hide again,
            // so full screen stays on.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
            if (actionBar != null) actionBar.hide();
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            if (actionBar != null) actionBar.show();
        }
        // Visible exactly when not in full screen: the toggle listener reads it so.
        setShown(!full, fullScreenToggle);
    }
}
