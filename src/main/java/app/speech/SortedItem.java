/*
 * Holds a sound entry with an index, two sound values, a unit, a count and a mutable label.
 * Entries are ordered by label. The static fields are shared by all instances.
 */
package app.speech;

import app.remote.ViewUtils;
import app.text.StringBuilderHelper;

@SuppressWarnings({"WeakerAccess", "ComparableImplementedButEqualsNotOverridden"})
public final class SortedItem implements Comparable {

    public final int index;
    public final int soundId;
    public final int soundRes;
    public final String unit;
    public final int count;
    public String label;

    // Static and so shared by every caller; nothing in this class sets it.
    public static SortedItem[] items;
    public static String tag;

    public SortedItem(final int index, final int soundId, final int soundRes, final String unit, final int count) {
        this.index = index;
        this.soundId = soundId;
        this.soundRes = soundRes;
        this.unit = unit;
        this.count = count;
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by label alone; both labels must be set, or a NullPointerException is thrown, and
        // a non-SortedItem argument throws ClassCastException.
        return label.compareTo(((SortedItem) obj).label);
    }

    @Override
    public final String toString() {
        // Joins the resource string for soundId, soundRes, label and unit, with spaces; a count of
        // 3 ends the text as "3s".
        return "" + ViewUtils.joinObjects(' ', ViewUtils.getResString(soundId), soundRes, label, unit, StringBuilderHelper.concat(new StringBuilder(), count, "s"));
    }

}
