/*
 * Steps a speech setting by 0.5 on a long press: kind 0 raises the rate, 1 lowers the pitch, 2
 * raises the pitch, and any other kind lowers the rate. Every branch clamps the result to the
 * range 0.1 to 10. It saves the value to the "prefsSpeech" preferences only when the clamp leaves
 * it changed. Then it applies the value to the shared engine parameters and the TTS instance and
 * shows it in the activity's text view.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.remote.ViewUtils;
import vellavio.battery.SpeechActivity;

/** SpeechActivity */
@SuppressWarnings({"UnnecessaryInterfaceModifier"})
public final class SpeechAdjustLongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final SpeechActivity activity;
    // Used only to open the preferences file, while activity supplies the rate and pitch text
    // views.
    public final SpeechActivity context;

    public SpeechAdjustLongClickListener(final SpeechActivity activity, final SpeechActivity context, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Shared engine parameters, so the change takes effect for all later speech.
        final SpeechParams params = SpeechEngine.activeParams;
        if (kind == 0) {
            final float value = params.speechRate;
            float newValue = value + 0.5F;
            // A rate of 0.3 plus 0.5 gives 0.8 and is kept. A rate of 9.8 gives 10.3 and is
            // clamped to 10.
            if (newValue < 0.1F) {
                newValue = 0.1F;
            } else if (newValue > 10) {
                newValue = 10;
            }
            // At the limit, a press that clamps back to the old value skips the write; a rate
            // already at 10 stays 10.
            if (value != newValue) {
                SharedPreferences.Editor e = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
                e.putFloat("speechRate", newValue);
                // commit writes synchronously on the calling thread and finishes before the engine
                // is updated.
                e.commit();
                params.speechRate = newValue;
            }
            params.speechRate = newValue;
            // Assumes SpeechEngine.tts is non-null; a null engine throws NullPointerException
            // here.
            SpeechEngine.tts.setSpeechRate(newValue);
            final String text = ViewUtils.formatFloat(newValue);
            activity.textRate.setText(text);
        } else if (kind == 1) {
            final float value = params.speechPitch;
            // A pitch of 0.4 minus 0.5 gives -0.1, which is clamped up to 0.1.
            float newValue = value - 0.5F;
            if (newValue < 0.1F) {
                newValue = 0.1F;
            } else if (newValue > 10) {
                newValue = 10;
            }
            if (value != newValue) {
                SharedPreferences.Editor e = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
                e.putFloat("speechPitch", newValue);
                e.commit();
                params.speechPitch = newValue;
            }
            params.speechPitch = newValue;
            SpeechEngine.tts.setPitch(newValue);
            final String text = ViewUtils.formatFloat(newValue);
            activity.textPitch.setText(text);
        } else if (kind == 2) {
            final float value = params.speechPitch;
            float newValue = value + 0.5F;
            if (newValue < 0.1F) {
                newValue = 0.1F;
            } else if (newValue > 10) {
                newValue = 10;
            }
            if (value != newValue) {
                SharedPreferences.Editor e = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
                e.putFloat("speechPitch", newValue);
                e.commit();
                params.speechPitch = newValue;
            }
            params.speechPitch = newValue;
            SpeechEngine.tts.setPitch(newValue);
            final String text = ViewUtils.formatFloat(newValue);
            activity.textPitch.setText(text);
        } else {
            final float value = params.speechRate;
            // Mirror of kind 0 with a decrease; a rate of 1.0 becomes 0.5.
            float newValue = value - 0.5F;
            if (newValue < 0.1F) {
                newValue = 0.1F;
            } else if (newValue > 10) {
                newValue = 10;
            }
            if (value != newValue) {
                SharedPreferences.Editor e = context.getSharedPreferences("prefsSpeech", Context.MODE_PRIVATE).edit();
                e.putFloat("speechRate", newValue);
                e.commit();
                params.speechRate = newValue;
            }
            params.speechRate = newValue;
            SpeechEngine.tts.setSpeechRate(newValue);
            final String text = ViewUtils.formatFloat(newValue);
            activity.textRate.setText(text);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

}
