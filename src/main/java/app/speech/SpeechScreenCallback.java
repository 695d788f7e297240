package app.speech;

import vellavio.battery.SpeechActivity;

/**
 * SpeechActivity's hook for an engine that gave nothing (SpeechEngine.onQueueDone while the screen
 * is resumed): no locales, an onInit exception or a text error. Mode 1 may run on the TTS thread,
 * so it only reposts itself as mode 0 onto the params spinner; mode 0 gives the controls back that
 * an engine or parameter change disabled until initializeLocales.
 */
public final class SpeechScreenCallback implements Runnable {
    public final SpeechActivity activity;
    public final int mode;

    public SpeechScreenCallback(final SpeechActivity activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        final SpeechActivity activity = this.activity;
        if (mode != 0) {
            // Posting through a view moves mode 0 onto the main thread, where the controls can be
            // touched.
            activity.spinnerParams.post(new SpeechScreenCallback(activity, 0));
            return;
        }
        // The flag is read when mode 0 runs, not when it was posted.
        final boolean useParams = SpeechEngine.activeParams.isUseParams();
        activity.spinnerParams.setEnabled(true);
        activity.setVoiceControlsEnabled(useParams, useParams);
    }
}
