package app.speech;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.HelpActivity;
import vellavio.battery.R;

@SuppressWarnings({"UnusedReturnValue"})
public final class ActionClickListener implements View.OnClickListener {

    // 0 speaks a String[], 1 a String, 2 toggles help speech, 3 a date picker, 4 clears an h2.d
    // field, 5 calls h2.j_2.u(), and any other value toggles password masking. The type of target
    // must match the kind.
    public final int kind;
    public final Object target;

    public ActionClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        if (kind == 4) {
            final h2.d h2Dialog = (h2.d) target;
            final EditText i = h2Dialog.i;
            if (i != null) {
                final Editable text = i.getText();
                if (text != null) text.clear();
                h2Dialog.q();
            }
        } else if (kind == 5) {
            ((h2.j_2) target).u();
        } else if (kind == 0) {
            final String[] lines = (String[]) target;
            SpeechEngine.speakAll(lines);
        } else if (kind == 1) {
            final String text = (String) target;
            SpeechEngine.speakText(text);
        } else if (kind == 2) {
            final HelpActivity context = (HelpActivity) target;
            final ImageView speakButton = context.closeButton;
            final TextView footerText = context.footerText;
            final TextView headerText = context.headerText;

            // Uses the same button to stop speech if it is playing, or to start it otherwise.
            Utils.prepareActivity(context);
            if (SpeechEngine.isSpeakAvailable()) {
                if (SpeechEngine.isSpeaking()) {
                    SpeechEngine.stopSpeaking();
                } else {
                    String spokenText = ViewUtils.textOf(footerText) + '.';
                    spokenText += ' ' + ViewUtils.textOf(headerText);
                    // The button is disabled and re-enabled by a runnable one second later, which
                    // blocks a double tap from restarting speech.
                    speakButton.setEnabled(false);
                    speakButton.postDelayed(new ViewActionRunnable(speakButton, 2), 1000);
                    ViewUtils.setImage(R.drawable.speak_stop, speakButton);
                    // The callbacks are installed before speakText so the first stop or queue-done
                    // event can reset the button.
                    SpeechEngine.onStopSpeaking = new SpeechCallbackListener(2, speakButton);
                    SpeechEngine.onStopped = SpeechEngine.onQueueDone = new SpeechCallbackListener(3, speakButton);
                    SpeechEngine.speakText(spokenText);
                }
            }
        } else if (kind == 3) {
            ((com.google.android.material.datepicker.k_2) target).P();
            // Always throws NullPointerException after P(), so this branch never returns normally.
            throw null;
        } else {
            {
                final h2.u_2 h2Dialog = (h2.u_2) target;

                final TextView editText = h2Dialog.f;
                if (editText != null) {
                    // Saves the cursor position, because changing the transformation method moves
                    // it; it is restored only when it is non-negative.
                    final int selection = editText.getSelectionEnd();
                    if (h2Dialog.f != null && h2Dialog.f.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        h2Dialog.f.setTransformationMethod(null);
                    } else {
                        h2Dialog.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selection >= 0) h2Dialog.f.setSelection(selection);
                    h2Dialog.q();
                }
            }
        }
    }
}
