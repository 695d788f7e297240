/*
 * Shows one spoken item on the UI thread. It sets the charging icon, puts texts[0] in the primary
 * view and joins the rest with spaces in the secondary view. The piece now being spoken is
 * underlined and coloured with SpeechManager.highlightColor. Index 0 highlights the title. An
 * index from 1 up to the last text highlights that piece inside the joined rest. Any other index
 * shows both texts plain.
 */
package app.speech;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import app.remote.ViewUtils;
import vellavio.battery.R;
import app.text.StringBuilderHelper;

public final class HighlightTextRunnable implements Runnable {
    public final ImageView icon;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final String[] texts;
    public final Integer index;

    public HighlightTextRunnable(final ImageView icon, final TextView primaryText,
            final TextView secondaryText, final String[] texts, final Integer index) {
        this.icon = icon;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.texts = texts;
        this.index = index;
    }

    @Override
    public final void run() {
        // Unboxing throws if index is null.
        final int safeIndex = this.index;
        final boolean debugLog = SpeechEngine.debugLog;
        ViewUtils.setImage(R.drawable.battery_charging_blue, this.icon);
        final String[] texts = this.texts;
        final int partsCount = texts.length;
        final TextView primaryText = this.primaryText;
        final TextView secondaryText = this.secondaryText;
        // Index 0 highlights the whole title, and the rest is shown plain; texts needs a non-null
        // first element for this.
        if (safeIndex == 0) {
            final String title = texts[0];
            final int length = title.length();
            final SpannableString spanable = new SpannableString(title);
            spanable.setSpan(new UnderlineSpan(), 0, length, 0);
            spanable.setSpan(new ForegroundColorSpan(SpeechManager.highlightColor), 0, length, 0);
            primaryText.setText(spanable);
            secondaryText.setText(SpeechManager.joinAfterFirst(texts));
        } else if (safeIndex > 0 && safeIndex < partsCount) {
            primaryText.setText(texts[0]);
            String part = null;
            int start = 0;
            int end = 0;
            // The joined text is rebuilt here, and the loop records where the wanted piece starts.
            // For example, texts {"T", "a", "bc"} with index 2: lead at i=2 is "a " after part
            // became "a", so start=2 and end=4.
            for (int i = 1, length = texts.length; i < length; ++i) {
                final String lead = (part == null) ? "" : (part + ' ');
                final String entry = texts[i];
                // A null entry at the wanted index leaves start and end at 0.
                if (safeIndex == i && entry != null) {
                    start = lead.length();
                    end = start + entry.length();

                }
                part = StringBuilderHelper.concat(lead, entry);
            }
            CharSequence parts = part;
            // end stays 0 when the wanted entry is null, or when it is empty and sits at the very
            // start; then the text is set with no spans.
            if (end != 0) {
                final SpannableString spanable = new SpannableString(part);
                spanable.setSpan(new UnderlineSpan(), start, end, 0);
                spanable.setSpan(new ForegroundColorSpan(SpeechManager.highlightColor), start, end, 0);

                parts = spanable;
            }
            secondaryText.setText(parts);
        } else {
            primaryText.setText(texts[0]);
            secondaryText.setText(SpeechManager.joinAfterFirst(texts));
        }
    }
}
