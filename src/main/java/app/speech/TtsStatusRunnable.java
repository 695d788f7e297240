/*
 * Handles posted text-to-speech status work for the battery screen. Kind 0 plays the tts_place
 * animation on a view. Any other kind refreshes the status images and may toast the engine's init
 * result, read from SpeechEngine.initStatus.
 */
package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.remote.ViewUtils;
import vellavio.battery.BatteryActivity;
import vellavio.battery.R;

public final class TtsStatusRunnable implements Runnable {
    public final BatteryActivity activity;
    public final View view;
    public final int kind;

    public TtsStatusRunnable(BatteryActivity activity, View view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        View view = this.view;
        BatteryActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Skipped while a speech dialog runs or while the view is not visible.
                if (!activity.isSpeechDialogRunning() && ViewUtils.isVisible(view)) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.tts_place));
                }
                break;
            default:
                final Context context = view.getContext();
                Log.d("BatteryActivity___", "setTTSStatusImagesPost");
                // The images are refreshed before the status check, whatever the result.
                activity.setTtsStatusImages(true);
                final int status = SpeechEngine.initStatus;
                String result = null;
                if ((status == TextToSpeech.ERROR) || activity.showTtsStatus) {
                    // Errors are always reported, success only when the status display is enabled
                    switch (status) {
                        case (TextToSpeech.ERROR):
                            // The toast joins the shared failure or success text with the name of
                            // the status code.
                            result = SpeechEngine.failureText + " " + SpeechEngine.statusName(SpeechEngine.initStatus);
                            break;
                        case (TextToSpeech.SUCCESS):
                            result = SpeechEngine.successText + " " + SpeechEngine.statusName(SpeechEngine.initStatus);
                            break;
                        // Statuses other than ERROR and SUCCESS give no toast, even with the
                        // status display enabled.
                        default:
                    }
                    if (result != null) ViewUtils.showToast(context, result);
                }
                break;
        }
    }

} // END of TtsStatusRunnable
