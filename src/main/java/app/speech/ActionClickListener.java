/*
 * Runs a speech action on tap according to kind. Kinds 0 and 1 pass the target straight to the
 * speech engine. Kind 2 treats the target as the help screen and toggles reading it aloud. While
 * it reads, it swaps the button's icon and installs static engine callbacks that see the end of
 * speech.
 */
package app.speech;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.HelpActivity;
import vellavio.battery.R;

@SuppressWarnings({"UnusedReturnValue"})
public final class ActionClickListener implements View.OnClickListener {

    // 0 speaks a String[], 1 a String, 2 toggles help speech. The type of target must match the
    // kind.
    public final int kind;
    // Cast in onClick to String[], String or HelpActivity, so a mismatched kind throws
    // ClassCastException.
    public final Object target;

    public ActionClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        if (kind == 0) {
            final String[] lines = (String[]) target;
            SpeechEngine.speakTexts(lines);
        } else if (kind == 1) {
            final String text = (String) target;
            SpeechEngine.speakText(text);
        } else if (kind == 2) {
            final HelpActivity context = (HelpActivity) target;
            // The help screen's close button serves as the speak/stop button.
            final ImageView speakButton = context.closeButton;
            final TextView footerText = context.footerText;
            final TextView headerText = context.headerText;

            // The action is registered before the availability check, so it counts even when
            // speech cannot run.
            UserActionTracker.registerSpeakAction(context);
            if (SpeechEngine.isSpeakAvailable()) {
                // A second tap while speaking stops the speech instead of restarting it.
                if (SpeechEngine.isSpeaking()) {
                    SpeechEngine.stopSpeaking();
                } else {
                    // For footer text "A" and header text "B" the spoken text is "A. B".
                    String spokenText = ViewUtils.textOf(footerText) + '.';
                    spokenText += ' ' + ViewUtils.textOf(headerText);
                    // The button is disabled and a kind-2 ViewActionRunnable is posted to run 1000
                    // ms later.
                    speakButton.setEnabled(false);
                    speakButton.postDelayed(new ViewActionRunnable(speakButton, 2), 1000);
                    ViewUtils.setBackgroundRes(R.drawable.speak_stop, speakButton);
                    // Callbacks are set before speakText so they are in place when speech ends.
                    // They are static, so they replace any set by an earlier tap.
                    SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, speakButton);
                    // One listener instance serves both the stopped and the queue-done events.
                    SpeechEngine.onStopped = SpeechEngine.onQueueDone = new SpeechCallbackListener(3, speakButton);
                    SpeechEngine.speakText(spokenText);
                }
            }
        }
    }
}
