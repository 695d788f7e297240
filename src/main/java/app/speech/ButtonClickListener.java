/*
 * Routes clicks from the battery screen's buttons to one of fifteen numbered actions or a
 * fallback, chosen by the integer given at construction. Each action reads state and handlers from
 * the first activity and uses the second as the context that starts screens or services. Several
 * branches stop any current speech and copy the screen's keep-screen-on flag into a static field
 * of the next activity before starting it. That flag travels outside the intent, so it must be
 * assigned before startActivity is called.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import app.logging.LogUtils;
import app.voice.VoiceOption;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryActivity;
import vellavio.battery.BatteryEventActivity;
import vellavio.battery.BatteryService;
import vellavio.battery.SettingsActivity;
import vellavio.battery.SpeechActivity;
import app.remote.ViewUtils;

public final class ButtonClickListener implements View.OnClickListener {
  /**
   * Supplies the views, pending event and handlers that the actions read and change; target is the
   * context used for intents, resources and starting activities.
   */
  public final BatteryActivity activity;
  public final BatteryActivity target;
  public final int action;

  public ButtonClickListener(BatteryActivity orig, BatteryActivity c, int a) {
    action = a;
    activity = orig;
    target = c;
  }

  @Override
  public final void onClick(final View v) {
    final BatteryActivity c = activity;
    final BatteryActivity o = target;
    // Codes 5 to 9 and 11 all go to the same option handler, which gets the clicked view to tell
    // them apart; any code outside 0 to 14 falls to the default branch.
    switch (action) {
      case 0 -> c.openTab(o, 2);
      case 1 -> c.openTab(o, 3);
      case 2 -> c.openTab(o, 4);
      case 3 -> {
        SpeechManager.stopCurrent();
        boolean keepOn = c.contentView.getKeepScreenOn();
        // Clearing the pending event means the event screen opens with only the preset written
        // into the intent, here the high preset; case 4 is the same steps with the default preset.
        c.pendingEvent = null;
        var preset = BatteryEvent.presetHigh;
        Intent eventI = new Intent(o, BatteryEventActivity.class);
        preset.writeToIntent(eventI);
        BatteryEventActivity.keepScreenOn = keepOn;
        o.startActivity(eventI);
      }
      case 4 -> {
        SpeechManager.stopCurrent();
        boolean keepOn = c.contentView.getKeepScreenOn();
        c.pendingEvent = null;
        var preset = BatteryEvent.presetDefault;
        Intent eventI = new Intent(o, BatteryEventActivity.class);
        preset.writeToIntent(eventI);
        BatteryEventActivity.keepScreenOn = keepOn;
        o.startActivity(eventI);
      }
      case 5 -> c.handleOptionClick(o, v);
      case 6 -> c.handleOptionClick(o, v);
      case 7 -> c.handleOptionClick(o, v);
      case 8 -> c.handleOptionClick(o, v);
      case 9 -> c.handleOptionClick(o, v);
      case 10 -> {
        c.pendingEvent = null;
        SpeechManager.stopCurrent();
        boolean keepOn = c.contentView.getKeepScreenOn();
        LogUtils.logBoolean("startActivity: ", "SettingsActivity___", keepOn);
        UserActionTracker.onActivityStart(SettingsActivity.class);
        Intent settingsI = new Intent(o, SettingsActivity.class);
        SettingsActivity.keepScreenOn = keepOn;
        o.startActivity(settingsI);
      }
      case 11 -> c.handleOptionClick(o, v);
      case 12 -> {
        Context app = o.getApplicationContext();
        if (c.isSpeechAvailable(app)) {
          if (c.isSpeechDialogRunning()) {
            SpeechManager s = c.speechDialog;
            Log.d("BatteryActivity___", "stopSpeechDialog: ");
            if (s != null) s.stop();
            c.onSpeechDialogStopped(app);
          } else {
            Log.d("BatteryActivity___", "startSpeechDialogIntroduction: ");
            Context appContext = o.getApplicationContext();
            SpeechManager dialog = SpeechManager.current;
            // A current session whose id is 2 is reused as is; otherwise the introduction is
            // rebuilt and stored as the current session, so a second tap does not parse the script
            // again.
            if (dialog == null || dialog.sessionId != 2) {
              Resources res = AppMain.getSpeechLocalizedResources(appContext);
              // Falls back to the app's own resources when no speech-localized set is returned; a
              // language code without its own script takes the default entry below.
              if (res == null) res = appContext.getResources();
              String lang = AppMain.getSpeechLanguageCode(res);
              Log.d("AppMain___", "buildSpeechLocalizedIntro: " + lang);
              // raw resource with the introduction script for the current language
              int introId = switch (lang) {
                case "ar" -> 2131689532;
                case "bn" -> 2131689533;
                case "de" -> 2131689534;
                case "es" -> 2131689536;
                case "fr" -> 2131689537;
                case "hi" -> 2131689538;
                case "id" -> 2131689539;
                case "it" -> 2131689540;
                case "ja" -> 2131689541;
                case "ko" -> 2131689542;
                case "pl" -> 2131689543;
                case "pt" -> 2131689544;
                case "ru" -> 2131689545;
                case "th" -> 2131689546;
                case "tr" -> 2131689547;
                case "uk" -> 2131689548;
                case "ur" -> 2131689549;
                case "vi" -> 2131689550;
                case "zh" -> 2131689551;
                default -> 2131689535;
              };
              // Three extra strings are appended after the script lines before parsing, so their
              // positions in the parsed array follow the script's length.
              ArrayList<String> texts = ViewUtils.readLines(res, introId);
              texts.add(res.getString(2131755190));
              texts.add(res.getString(2131755189));
              texts.add(res.getString(2131755448));
              VoiceOption[] lines = VoiceOption.parse(texts.toArray(new String[0]),
                  ViewUtils.loadArray(res, 2130903041));
              // Entry 14 may carry a [Build.BRAND] placeholder, which is replaced with the device
              // brand; the length check avoids an index error when the parsed array is shorter.
              if (lines.length > 14) {
                VoiceOption line = lines[14];
                String text = (String) line.text;
                line.text = text.contains("[Build.BRAND]") ? text.replace("[Build.BRAND]", Build.BRAND) : text;
              }
              dialog = new SpeechManager(2, 0, lines, 500);
              SpeechManager.current = dialog;
            }
            c.speechDialog = dialog;
            c.startSpeechDialog(o, dialog);
          }
        }
      }
      case 13 -> {
        View b = c.soundButton;
        b.setEnabled(false);
        // The sound button stops taking clicks at once, and a runnable is posted to run on it 1000
        // ms later.
        b.postDelayed(new ViewActionRunnable(b, 2), 1_000);
        // The new state is the inverse of the current one: with sound off, turnedOn is true and
        // sound is switched on, so the icon update and speak-action tracking happen only when
        // enabling.
        boolean turnedOn = SpeechEngine.activeParams.soundOff;
        SpeechEngine.changeSoundOn(o, turnedOn);
        Log.d("BatteryActivity___", "toggleSoundOn: " + turnedOn);
        c.updateSoundViews();
        View[] vis = c.speechViews;
        if (vis != null) ViewUtils.resetViews(vis);
        if (turnedOn) SpeechEngine.updateSoundIcon(c.soundButton);
        else c.updateSoundButton(true);
        if (turnedOn) UserActionTracker.registerSpeakAction(o);
      }
      case 14 -> {
        boolean sound = SpeechEngine.isSoundOn();
        var event = c.pendingEvent;
        Context app = o.getApplicationContext();
        boolean started;
        // With no running monitor the service starts, provided notifications are allowed or the
        // permission request returns true; with a running monitor the tap stops it, and started
        // stays false for a stop or a refusal.
        if (BatteryService.monitor == null) {
          if (BatteryService.areNotificationsAllowed(app) || BatteryService.requestPermissionWithTry(o)) {
            BatteryService.initialize(app);
            started = BatteryService.start(app,
                BatteryService.buildStartIntent(sound, event, BatteryMonitor.getProperFirst(app, event)));
          } else {
            started = false;
          }
        } else {
          BatteryService.stopBatteryService(app);
          started = false;
        }
        BatteryActivity.updateServiceButton(o, c.serviceButton);
        ViewUtils.setActive(started, c.serviceIndicator);
      }
      default -> {
        SpeechManager.stopCurrent();
        boolean keepOn = c.contentView.getKeepScreenOn();
        TextToSpeech spch = SpeechEngine.tts;
        // The speech screen opens only when a TTS instance exists and its engine list is not
        // empty.
        if (spch != null)
          if (!ViewUtils.isEmpty(spch.getEngines())) {
            SpeechActivity.keepScreenOn = keepOn;
            SpeechActivity.startActivity(o);
          }
      }
    }
  }
}
