/*
 * A Consumer that takes a step index as an Integer and posts a HighlightTextRunnable on the icon,
 * so the title and subtitle are redrawn on the UI thread with that piece highlighted. Views and
 * texts are fixed at construction, and only the index changes per call.
 */
package app.speech;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

public final class SpeechTextUpdater implements Consumer {
    public final ImageView icon;
    public final TextView titleView;
    public final TextView subtitleView;
    public final String[] texts;

    public SpeechTextUpdater(ImageView icon, TextView titleView, TextView subtitleView,
            String[] texts) {
        this.icon = icon;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.texts = texts;
    }

    @Override
    public final void accept(final Object arg) {
        // The cast expects an Integer; a null passes here but fails later, when the runnable
        // unboxes it.
        final Integer index = (Integer) arg;
        this.icon.post(new HighlightTextRunnable(this.icon, this.titleView, this.subtitleView,
                this.texts, index));
    }
}
