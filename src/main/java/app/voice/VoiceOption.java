package app.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a spoken dialog: the text to speak and the tags ("@sr1.2", "@svf" ...) applied
 * before it.
 */
public final class VoiceOption {
    /** String[] of the step's tags, or null */
    public Object tags;
    /** String to speak; never null, or the player would wait for an end that never comes */
    public Object text;

    public VoiceOption(final String[] tags, final String text) {
        this.tags = tags;
        this.text = text;
    }

    /**
     * One step per script line. Leading words that start with one of the formats are the step's
     * tags, the rest of the line its text: "@sr1.2 @svf Hello" gives tags {"@sr1.2", "@svf"} and
     * text "Hello".
     */
    public static VoiceOption[] parse(final String[] lines, final String[] formats) {
        final VoiceOption[] steps = new VoiceOption[lines.length];
        for (int i = 0; i < lines.length; i++) {
            // A null line gives an untagged step with empty text, so steps stay index-aligned with
            // lines.
            String rest = lines[i] == null ? "" : lines[i].trim();
            final List<String> tags = new ArrayList<String>();
            // A tag is the whole first word, and a line made only of tags yields empty text.
            while (!rest.isEmpty() && startsWithFormat(rest, formats)) {
                // A limit of 2 keeps the rest of the line unsplit, inner spacing included.
                final String[] parts = rest.split("\\s+", 2);
                tags.add(parts[0]);
                rest = parts.length > 1 ? parts[1] : "";
            }
            steps[i] = new VoiceOption(tags.isEmpty() ? null : tags.toArray(new String[0]), rest);
        }
        return steps;
    }

    private static boolean startsWithFormat(final String text, final String[] formats) {
        if (formats != null) {
            for (String format : formats) {
                // Empty formats are skipped; startsWith("") is always true, so one would turn
                // every word into a tag.
                if (format != null && !format.isEmpty() && text.startsWith(format)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One untagged step per text, in order.
     */
    public static VoiceOption[] fromTexts(final String[] texts, final String[] formats) {
        final VoiceOption[] steps = new VoiceOption[texts.length];
        for (int i = 0; i < texts.length; i++) {
            steps[i] = new VoiceOption(null, texts[i] == null ? "" : texts[i]);
        }
        return steps;
    }

    /**
     * The elements that start with the prefix, unchanged; null if none.
     */
    public static String[] filterPrefix(final String prefix, final String[] tags) {
        final List<String> found = new ArrayList<String>();
        // tags must not be null, or the loop throws; null elements are skipped.
        for (String tag : tags) {
            if (tag != null && tag.startsWith(prefix)) {
                found.add(tag);
            }
        }
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }

    public static String[] collectPrefix(final String prefix, final String[] names) {
        return filterPrefix(prefix, names);
    }

    @Override
    public String toString() {
        // The cast needs tags to hold a String[] or null.
        return "VoiceOption{tags=" + (tags == null ? null : String.join(" ", (String[]) tags)) + ", text='" + text + "'}";
    }
}
