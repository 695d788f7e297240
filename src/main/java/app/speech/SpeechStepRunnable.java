/*
 * A runnable whose mode sets both the meaning of its three untyped arguments and the work done.
 * Mode 0 reposts itself as mode 1 on the ImageView target, so the view work runs on the UI thread.
 * Mode 1 sets the charger image and shows texts[0] plus the rest joined by spaces, without
 * highlight. Any other mode passes a TextToSpeech, Locale and SpeechParams to the SpeechActivity
 * target. All casts are unchecked, so the arguments must match the mode.
 */
package app.speech;

import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import app.remote.ViewUtils;
import vellavio.battery.R;
import vellavio.battery.SpeechActivity;

public final class SpeechStepRunnable implements Runnable {
    public final int mode;
    public final KeyEvent.Callback target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public SpeechStepRunnable(final KeyEvent.Callback target, final Object firstArg,
            final Object secondArg, final Object thirdArg, final int mode) {
        this.mode = mode;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {

        final Object thirdArg = this.thirdArg;

        final Object secondArg = this.secondArg;

        final Object firstArg = this.firstArg;

        final KeyEvent.Callback target = this.target;

        switch (mode) {
            case 0:

                ((ImageView) target).post(new SpeechStepRunnable(
                        (ImageView) target, (TextView) firstArg,
                        (TextView) secondArg, (String[]) thirdArg, 1));

                break;

            case 1:

                final boolean debugLog = SpeechEngine.debugLog;

                ViewUtils.setImage(R.drawable.battery_charger, (ImageView) target);

                // texts needs at least one element; the secondary view gets null when nothing
                // follows texts[0].
                final String[] texts = (String[]) thirdArg;
                ((TextView) firstArg).setText(texts[0]);
                ((TextView) secondArg).setText(SpeechManager.joinAfterFirst(texts));

                break;

            // Any other mode expects a SpeechActivity target, then TextToSpeech, Locale and
            // SpeechParams arguments in that order.
            default:

                final boolean testMode = SpeechActivity.testMode;

                ((SpeechActivity) target).initializeLocales((TextToSpeech) firstArg, (Locale) secondArg, (SpeechParams) thirdArg);

                break;
        }
    }
}
