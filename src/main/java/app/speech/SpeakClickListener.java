/*
 * Turns read-aloud on or off for one help item when its speak icon is tapped.
 * SpeechManager.current is shared across taps. An active manager is stopped; an idle one is reused
 * only if it belongs to the same help mode and item index; otherwise a new one is built from
 * texts. Before prepare() runs, the icon is disabled, shown with the speaking image, and given a
 * delayed action. The manager also receives the updater and done action, which act on the item's
 * icon, title and body views.
 */
package app.speech;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.remote.ViewUtils;
import app.voice.VoiceOption;
import vellavio.battery.HelpActivity;

public final class SpeakClickListener implements View.OnClickListener {

    /**
     * Supplies the mode and the per-item icon, title and body view arrays, all indexed by index;
     * activity is only passed to the action tracker.
     */
    public final HelpActivity helpActivity;
    public final HelpActivity activity;
    public final int index;
    public final String[] texts;

    public SpeakClickListener(HelpActivity helpActivity, HelpActivity activity, int index, String[] texts) {
        this.helpActivity = helpActivity;
        this.activity = activity;
        this.index = index;
        this.texts = texts;
    }

    @Override
    public final void onClick(View view) {
        int systemMode;
        HelpActivity helpActivity;
        int n;
        SpeechManager speechController;
        ImageView speakImageView;
        boolean debugLog;
        ViewActionRunnable runnable;

        systemMode = HelpActivity.DEFAULT_MODE;
        helpActivity = this.helpActivity;
        n = index;
        Log.d("HelpActivity___", "speakText: " + n);
        UserActionTracker.registerSpeakAction(activity);
        systemMode = helpActivity.mode;
        speechController = SpeechManager.current;

        if (speechController != null) {
            if (speechController.isActive()) {
                // An active manager is only stopped, not restarted
                speechController.stop();
                return;
            }
            // An idle manager that belongs to another mode or item is dropped, so a new one is
            // built for this item's texts.
            if (speechController.sessionId != systemMode || speechController.itemIndex != n) {
                speechController = null;
            }
        }

        if (speechController == null) {
            SpeechManager speechManager =
                    new SpeechManager(systemMode, n, VoiceOption.fromTexts(texts, null), 100);
            SpeechManager.current = speechController = speechManager;
        }
        if (speechController != null) {
            speakImageView = helpActivity.iconViews[n];
            debugLog = SpeechEngine.debugLog;
            // The icon is disabled at once, and a ViewActionRunnable is posted on the same view to
            // run 1000 ms later.
            speakImageView.setEnabled(false);
            runnable = new ViewActionRunnable(speakImageView, 2);
            speakImageView.postDelayed(runnable, 1000);

            ViewUtils.setImage(2131231355, speakImageView);
            SpeechTextUpdater viewUpdater = new SpeechTextUpdater(speakImageView,
                    helpActivity.titleViews[n],
                    helpActivity.bodyViews[n],
                    texts);
            SpeechStepRunnable doneAction = new SpeechStepRunnable(speakImageView,
                    helpActivity.titleViews[n],
                    helpActivity.bodyViews[n],
                    texts,
                    0);
            // Both callbacks must be attached before prepare() so that the first state change
            // reaches the views of item n.
            speechController.viewUpdater = viewUpdater;
            speechController.onDoneAction = doneAction;
            speechController.prepare();
            // Kept on the activity after prepare(), so the activity holds the same manager that
            // SpeechManager.current holds.
            helpActivity.speechController = speechController;
        }
    }
}
