/*
 * Handles long presses on the battery screen. Kind 0 stops current speech and opens the speech
 * screen if a text-to-speech engine is listed, passing the screen-on flag through a static field.
 * Any other kind toggles a spoken demo: it stops a running dialog, or shows a full-battery state
 * and starts a dialog whose voices come from a raw file picked by the speech language. The demo
 * SpeechManager is kept in SpeechManager.current for reuse on later presses.
 */
package app.speech;

import android.content.Context;
import android.content.res.Resources;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;

import app.remote.ViewUtils;
import app.voice.VoiceOption;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryActivity;
import vellavio.battery.R;
import vellavio.battery.SpeechActivity;

public final class SpeechDialogClickListener implements View.OnLongClickListener {
    public final int kind;
    public final BatteryActivity activity;
    public final BatteryActivity otherActivity;

    public SpeechDialogClickListener(BatteryActivity activity, BatteryActivity otherActivity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.otherActivity = otherActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        BatteryActivity otherActivity = this.otherActivity;
        BatteryActivity activity = this.activity;
        switch (kind) {
            case 0:
                SpeechManager.stopCurrent();
                boolean keepScreenOn = activity.mainView.getKeepScreenOn();
                // Nothing opens when the engine is null or lists no engines, but the current
                // speech has already been stopped.
                TextToSpeech tts = SpeechEngine.tts;
                if (tts != null && !ViewUtils.isNullOrEmpty(tts.getEngines())) {
                    // Set before startActivity so the new screen can read it when it starts.
                    SpeechActivity.keepScreenOn = keepScreenOn;
                    SpeechActivity.startActivity(otherActivity);
                }
                break;
            default:
                Context context = otherActivity.getApplicationContext();
                boolean startDemo = false;
                // If speech is unavailable, neither the stop nor the start happens, but the press
                // is still consumed.
                if (activity.isSpeechAvailable(context)) {
                    if (!activity.isSpeechDialogRunning()) {
                        startDemo = true;
                    } else {
                        // A dialog is already running: stop it instead
                        SpeechManager current = activity.speechDialog;
                        Log.d("BatteryActivity___", "stopSpeechDialog: ");
                        if (current != null) {
                            current.stop();
                        }
                        activity.onSpeechDialogStopped(context);
                    }
                }
                if (startDemo) {
                    Log.d("BatteryActivity___", "startSpeechDialogDemo: ");
                    // Demo state: a full battery on a charger
                    BatteryState state = new BatteryState(activity.batteryState.toArray());
                    // These writes go to a new state built from the activity's state array, not to
                    // activity.batteryState. The 5 below is BatteryManager.BATTERY_STATUS_FULL.
                    state.capacityLevel = 100;
                    state.capacityScale = 100;
                    state.capacity = 1.0f;
                    state.status = 5;
                    state.plugged = 1;
                    activity.showBatteryState(state);
                    Context applicationContext = otherActivity.getApplicationContext();
                    SpeechManager manager = SpeechManager.current;
                    // A new manager and voice list are built only when there is no current manager
                    // or its session id is not 1.
                    if (manager == null || manager.sessionId != 1) {
                        VoiceOption[] voices = null;
                        {
                            int voicesRawIndex = 5;
                            Resources localized = AppMain.getSpeechLocalizedResources(applicationContext);
                            // Falls back to the app's own resources when no localized set is
                            // returned.
                            if (localized == null) localized = applicationContext.getResources();
                            String languageCode = AppMain.getSpeechLanguageCode(localized);
                            Log.d("AppMain___", "buildSpeechLocalizedDemo: " + languageCode);
                            // The language code must not be null, because a switch on a null
                            // String throws NullPointerException. The 5 assigned above is replaced
                            // by this switch in every case.
                            switch (languageCode) {
                                case ("ar"): voicesRawIndex = 0; break;
                                case ("bn"): voicesRawIndex = 1; break;
                                case ("de"): voicesRawIndex = 2; break;
                                case ("es"): voicesRawIndex = 3; break;
                                case ("fr"): voicesRawIndex = 4; break;
                                case ("hi"): voicesRawIndex = 5; break;
                                case ("id"): voicesRawIndex = 6; break;
                                case ("it"): voicesRawIndex = 7; break;
                                case ("ja"): voicesRawIndex = 8; break;
                                case ("ko"): voicesRawIndex = 9; break;
                                case ("pl"): voicesRawIndex = 10; break;
                                case ("pt"): voicesRawIndex = 11; break;
                                case ("ru"): voicesRawIndex = 12; break;
                                case ("th"): voicesRawIndex = 13; break;
                                case ("tr"): voicesRawIndex = 14; break;
                                case ("uk"): voicesRawIndex = 15; break;
                                case ("ur"): voicesRawIndex = 16; break;
                                case ("vi"): voicesRawIndex = 17; break;
                                case ("zh"): voicesRawIndex = 18; break;
                                default:
                                    // Any unlisted code, for example en, gives -1, which leaves
                                    // the English demo file chosen below.
                                    voicesRawIndex = -1; break;
                            }
                            int rawIndex = R.raw.speech_demo_en_US;
                            // Example: fr maps to 4 and then to speech_demo_fr; zh maps to 18 and
                            // then to speech_demo_zh_CN.
                            switch (voicesRawIndex) {
                                case (0): rawIndex = R.raw.speech_demo_ar; break;
                                case (1): rawIndex = R.raw.speech_demo_bn; break;
                                case (2): rawIndex = R.raw.speech_demo_de; break;
                                case (3): rawIndex = R.raw.speech_demo_es; break;
                                case (4): rawIndex = R.raw.speech_demo_fr; break;
                                case (5): rawIndex = R.raw.speech_demo_hi; break;
                                case (6): rawIndex = R.raw.speech_demo_id; break;
                                case (7): rawIndex = R.raw.speech_demo_it; break;
                                case (8): rawIndex = R.raw.speech_demo_ja; break;
                                case (9): rawIndex = R.raw.speech_demo_ko; break;
                                case (10): rawIndex = R.raw.speech_demo_pl; break;
                                case (11): rawIndex = R.raw.speech_demo_pt; break;
                                case (12): rawIndex = R.raw.speech_demo_ru; break;
                                case (13): rawIndex = R.raw.speech_demo_th; break;
                                case (14): rawIndex = R.raw.speech_demo_tr; break;
                                case (15): rawIndex = R.raw.speech_demo_uk; break;
                                case (16): rawIndex = R.raw.speech_demo_ur; break;
                                case (17): rawIndex = R.raw.speech_demo_vi; break;
                                case (18): rawIndex = R.raw.speech_demo_zh_CN; break;
                                default:
                            }
                            // The demo lines and the format array are both read from the resources
                            // chosen above.
                            String[] lines = ViewUtils.readRawLines(localized, rawIndex).toArray(new String[0]);
                            voices = VoiceOption.parse(lines, ViewUtils.readArray(localized, R.array.speech_formats));
                        }
                        // Stored in SpeechManager.current, where the check above finds it on the
                        // next long press.
                        manager = new SpeechManager(1, 0, voices, 100);
                        SpeechManager.current = manager;
                    }
                    // Assigned before the dialog starts so the stop branch can reach it through
                    // activity.speechDialog.
                    activity.speechDialog = manager;
                    activity.startSpeechDialog(otherActivity, manager);
                }
                break;
        }
        // Returning true consumes the long press in both branches, so no regular click follows.
        return true;
    }

} // END of SpeechDialogClickListener
