/*
 * Static helpers used by many screens. They turn view and resource text into null-or-non-empty
 * strings, join and split strings, and read preferences that may be stored as String or Integer.
 * They format times, durations and numbers, change view state, start intents, and read raw or
 * asset text. Most public methods are one-line aliases that forward to a single implementation, so
 * a change in behaviour belongs in the method they forward to. The only shared state is
 * decimalSeparator, which the float and decimal formatters read on each call.
 */
package app.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.speech.UserActionTracker;

/**
 * Static helpers shared by the screens, the service and the speech classes: text, preferences,
 * number and date formatting, views, messages and intents.
 */
public final class ViewUtils {

    /** Decimal char of every number formatted here; AppMain and the settings switch set it. */
    public static char decimalSeparator = '.';

    private ViewUtils() {
    }

    // ---- text, emptiness, collections

    /** Text of the view, null when empty. */
    public static String textOf(TextView view) {
        // Delegates to the CharSequence overload, so a view holding "" gives null just like one
        // with no text; the view itself must not be null.
        return textOf(view.getText());
    }

    /** The text as String, null when empty. */
    public static String textOf(CharSequence text) {
        // TextUtils.isEmpty treats null and a zero-length sequence alike; any other text, even
        // only spaces, is converted and returned.
        return TextUtils.isEmpty(text) ? null : text.toString();
    }

    /**
     * getText and toNonEmptyString below forward the same way, so none of these aliases ever
     * returns an empty string.
     */
    public static String getTextOrNull(TextView view) {
        return textOf(view);
    }

    public static String getText(TextView view) {
        return textOf(view);
    }

    public static String toNonEmptyString(CharSequence text) {
        return textOf(text);
    }

    /** Content description as String, null if none. */
    public static String getDescription(View view) {
        // A view with no description, or with an empty one, gives null.
        return textOf(view.getContentDescription());
    }

    public static boolean isEmptyText(String s) {
        // Unlike countWords, this does not trim, so " " counts as non-empty.
        return s == null || s.isEmpty();
    }

    /** Number of whitespace-separated words. */
    public static int countWords(String s) {
        if (s == null) return 0;
        // Trimming first keeps leading whitespace from producing an empty first field in split: "
        // two words " trims to "two words" and splits into 2. An all-whitespace string trims to
        // empty and gives 0 instead of split's 1.
        final String t = s.trim();
        return t.isEmpty() ? 0 : t.split("\\s+").length;
    }

    public static boolean isEmpty(Collection<?> c) {
        // null and empty are treated alike; isNullOrEmpty and isEmptySet forward here.
        return c == null || c.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isEmptySet(Set<?> set) {
        return isEmpty(set);
    }

    public static int size(Collection<?> c) {
        // 0 for null, so size(c) > 0 is the same test as !isEmpty(c).
        return c == null ? 0 : c.size();
    }

    public static int sizeOf(Collection<?> c) {
        return size(c);
    }

    /** First element, or null when there is none. */
    public static <T> T first(Iterable<T> items) {
        if (items == null) return null;
        final Iterator<T> it = items.iterator();
        // Takes one element from a fresh iterator. A leading null element also comes back as null
        // and cannot be told apart from an empty iterable.
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T firstOf(Iterable<T> items) {
        return first(items);
    }

    // ---- join, split, parse

    /** Items joined by sep; null items are skipped; null when nothing is joined. */
    public static String join(String sep, Object... items) {
        // A null varargs array, as in join(sep, (Object[]) null), returns null before the loop.
        if (items == null) return null;
        final StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Object item : items) {
            if (item == null) continue;
            // n counts appended items, not positions, so skipped nulls add no separator: join(",",
            // "a", null, "b") gives "a,b", not "a,,b".
            if (n++ > 0) sb.append(sep);
            sb.append(item);
        }
        // n == 0 covers both an empty array and one holding only nulls. Items that print as empty
        // still count, so join(",", "") gives "".
        return n == 0 ? null : sb.toString();
    }

    public static String join(char sep, Object... items) {
        // The char becomes a one-char String, so every join overload follows the same skipping
        // rules.
        return join(String.valueOf(sep), items);
    }

    public static String join(char sep, Iterable<?> items) {
        if (items == null) return null;
        // The Iterable is copied into an array for the varargs join; passed directly, it would
        // arrive as a single item and print whole.
        final List<Object> list = new ArrayList<>();
        for (Object item : items) list.add(item);
        return join(String.valueOf(sep), list.toArray());
    }

    public static String joinArgs(String sep, Object... items) {
        return join(sep, items);
    }

    public static String joinWith(String sep, Object... items) {
        return join(sep, items);
    }

    public static String joinObjects(char sep, Object... items) {
        return join(sep, items);
    }

    public static String joinStrings(char sep, String[] items) {
        // The (Object[]) cast hands the array over as the varargs array itself, not as one
        // element.
        return join(sep, (Object[]) items);
    }

    /** The strings of the ids, one per line. */
    public static String joinStrings(Resources res, int... ids) {
        final Object[] texts = new Object[ids.length];
        // Strings are looked up in the given order, and getString throws
        // Resources.NotFoundException for an id that does not exist.
        for (int i = 0; i < ids.length; i++) texts[i] = res.getString(ids[i]);
        // Goes through join, so an empty ids array gives null, not "".
        return join('\n', texts);
    }

    public static String joinLines(char sep, List<String> lines) {
        return join(sep, lines);
    }

    /**
     * Splits at the first maxSplits separators; the last part keeps the rest. Empty fields are
     * null.
     */
    public static String[] split(String s, char sep, int maxSplits) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        int pos;
        // Stops after maxSplits cuts even if more separators follow, and makes no cut when
        // maxSplits is 0 or less; s must not be null. For example, split("a,,b,c", ',', 2) cuts
        // after "a" and after the empty field, leaving "b,c".
        while (parts.size() < maxSplits && (pos = s.indexOf(sep, start)) >= 0) {
            parts.add(s.substring(start, pos));
            start = pos + 1;
        }
        // The remainder is always added, so the result has at least 1 and at most maxSplits + 1
        // parts. A trailing separator leaves an empty last part.
        parts.add(s.substring(start));
        final String[] a = new String[parts.size()];
        for (int i = 0; i < a.length; i++) {
            final String p = parts.get(i);
            // Empty parts become null, so the example above yields {"a", null, "b,c"}; callers
            // must null-check each element.
            a[i] = p.isEmpty() ? null : p;
        }
        return a;
    }

    public static int parseInt(String s) {
        // Throws NumberFormatException for null or non-numeric text; unlike getIntPreference,
        // there is no default.
        return Integer.parseInt(s);
    }

    public static long parseLong(String s) {
        return Long.parseLong(s);
    }

    /** The number after a tag such as "@sr1.5"; 0 when there is none. */
    public static float extractFloat(String s) {
        // Skips characters up to the first digit or dot, then takes the run of digits and dots
        // after it: "@sr1.5" skips "@sr" and parses "1.5". A minus sign is skipped like any other
        // character, so the result is never negative.
        int i = 0;
        final int len = s.length();
        while (i < len && !Character.isDigit(s.charAt(i)) && s.charAt(i) != '.') i++;
        // The run may hold several dots, as in "1.2.3", which parseFloat rejects. Text with no
        // digit or dot leaves i == j, so an empty substring is parsed.
        int j = i;
        while (j < len && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) j++;
        try {
            return Float.parseFloat(s.substring(i, j));
        } catch (NumberFormatException e) {
            // Both cases above end here as 0, and so does a lone ".".
            return 0f;
        }
    }

    // ---- preferences

    /** The app's default preferences file (the one the settings screen writes). */
    public static SharedPreferences getPreferences(Context context) {
        // getDefaultPreferences and getAppPreferences forward here, so all three name the same
        // file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return getPreferences(context);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously on the calling thread, so a read right after sees the
        // value; its boolean result is ignored.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /** An int stored as String (list preferences) or as Integer; def if missing or bad. */
    public static int getIntPreference(SharedPreferences prefs, String key, int def) {
        // Reads through getAll() rather than getInt(), because getInt throws ClassCastException
        // when the value was stored as a String.
        final Object value = prefs.getAll().get(key);
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof String) {
            try {
                // "3" gives 3, while "abc" or "" throws and falls back to def.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        // A missing key, or a value of another type such as Long or Boolean, gives def.
        return def;
    }

    /** The Integer stored under key, or def. */
    public static int getInt(int def, String key, Map<?, ?> map) {
        // The cast throws ClassCastException when key holds a value that is not an Integer; only a
        // missing key or a null value gives def.
        final Integer value = (Integer) map.get(key);
        return value == null ? def : value;
    }

    /** "key=value" per entry, null when there is none. */
    public static String[] getPreferenceEntries(SharedPreferences prefs) {
        final Map<String, ?> all = prefs.getAll();
        // Returns null rather than an empty array; getPreferencesName relies on that to print ":
        // empty".
        if (all.isEmpty()) return null;
        final String[] entries = new String[all.size()];
        int i = 0;
        // Each value prints through string concatenation, so a Set<String> value prints in its
        // toString form.
        for (Map.Entry<String, ?> e : all.entrySet()) entries[i++] = e.getKey() + "=" + e.getValue();
        return entries;
    }

    /** Printable dump of the named preferences file. */
    public static String getPreferencesName(Context context, String name) {
        final String[] entries = getPreferenceEntries(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        // For a file "x" holding a=1 and b=2 this gives "x\na=1\nb=2"; for an empty file it gives
        // "x: empty".
        return name + (entries == null ? ": empty" : "\n" + join('\n', (Object[]) entries));
    }

    // ---- formatting

    private static String format(String pattern, long ms) {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call lets any thread use
        // these helpers. Locale.US keeps the digits ASCII, and the device's default time zone
        // applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    public static String formatTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", ms);
    }

    /** Spoken clock text, e.g. "14:05". */
    public static String formatTime(int hour, int minute) {
        // Only the minute is padded: (9, 5) gives "9:05", and hours are never padded to two
        // digits.
        return hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    /** Short time; 0 (not started) stays "0". */
    public static String formatTimeShort(long ms) {
        // Checked before formatting, because formatting 0 would print the epoch shifted into the
        // local zone.
        return ms == 0 ? "0" : format("HH:mm:ss", ms);
    }

    public static String formatDateTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    /** yyyy-MM-dd */
    public static String formatDate(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis());
    }

    public static String formatDate(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    public static String formatCalendar(Calendar calendar) {
        return format("yyyyMMdd_HHmmss", calendar.getTimeInMillis());
    }

    /** e.g. "2 h 5 min"; hours are left out when 0. */
    public static String formatDuration(int hours, int minutes) {
        // Minutes always print, even 0: (2, 0) gives "2 h 0 min" and (0, 45) gives "45 min".
        return (hours > 0 ? hours + " h " : "") + minutes + " min";
    }

    /** Seconds since the given time (epoch ms); "0" for 0. */
    public static String formatSeconds(long ms) {
        // Integer division truncates, so 2999 ms ago shows "2"; a time in the future gives a
        // negative count.
        return ms == 0 ? "0" : String.valueOf((System.currentTimeMillis() - ms) / 1000);
    }

    /** Rate/pitch text (up to 2 decimals) with the decimal separator. */
    public static String formatFloat(float value) {
        // Rounds to two places, then String.valueOf drops trailing zeros: 1.256 gives "1.26" and
        // 1.5 gives "1.5". With ',' set, only the point is swapped, so the result is "1,26".
        return String.valueOf(Math.round(value * 100) / 100f).replace('.', decimalSeparator);
    }

    public static String formatNumber(float value) {
        return formatFloat(value);
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    private static String formatDecimals(double value, int decimals) {
        // Locale.US guarantees '.' as the point, so the replace always finds it. With 0 decimals
        // no point is printed and nothing is replaced.
        return String.format(Locale.US, "%." + decimals + "f", value).replace('.', decimalSeparator);
    }

    public static String formatDecimal(float value) {
        // Always two decimals, unlike formatFloat: 1.5 gives "1.50".
        return formatDecimals(value, 2);
    }

    /** value x scale, with as many decimals as the scale has (250, 0.1 gives "25.0"). */
    public static String formatScaled(int value, float scale) {
        int decimals = 0;
        // Counts how many times the scale must be multiplied by 10 to reach about 1. For 0.001 the
        // values are 0.01, 0.1 and 1.0, so there are 3 decimals and 3850 gives "3.850". Comparing
        // with 0.99 keeps a product just below 1 from adding a decimal; the cap of 9 ends the loop
        // for a scale of 0 or less, and a scale of 1 or more gives 0 decimals.
        for (double s = scale; s < 0.99 && decimals < 9; s *= 10) decimals++;
        // The (double) cast moves the product into double arithmetic, so large int values keep
        // digits that float would lose.
        return formatDecimals((double) value * scale, decimals);
    }

    public static float reciprocal(float scale) {
        // A scale of 0 gives Infinity rather than an exception, since float division does not
        // throw.
        return 1f / scale;
    }

    public static float inverseScale(float scale) {
        return reciprocal(scale);
    }

    public static String withCode(String name, int code) {
        return name + "(" + code + ")";
    }

    public static String formatLabel(String name, int code) {
        return withCode(name, code);
    }

    public static String formatLine(String line) {
        return line;
    }

    /** Parenthesised hint, e.g. "(./,)". */
    public static String formatDisplayText(String s) {
        return "(" + s + ")";
    }

    public static String getLabelOrDefault(Resources res, int id, int fallbackId) {
        // Falls back only for an empty string; an id that does not exist still throws.
        final String s = res.getString(id);
        return s.isEmpty() ? res.getString(fallbackId) : s;
    }

    public static String idText(int id) {
        // Returns the number as text, so 42 gives "42"; no resource is looked up, and getResString
        // below behaves the same.
        return String.valueOf(id);
    }

    public static String getResString(int id) {
        return idText(id);
    }

    /** Marks a label as the default one, e.g. "(default)". */
    public static String markDefault(String s) {
        return "(" + s + ")";
    }

    public static String localize(String s) {
        return markDefault(s);
    }

    /** "key: value" lines from key, value pairs. */
    public static String formatPairs(Object... pairs) {
        final StringBuilder sb = new StringBuilder();
        // i + 1 < length stops before an unpaired last element, so ("a", 1, "b") gives "a: 1".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A newline goes only between pairs, so the text has no trailing newline; an empty
            // array gives "".
            if (i > 0) sb.append('\n');
            sb.append(pairs[i]).append(": ").append(pairs[i + 1]);
        }
        return sb.toString();
    }

    public static String formatDiagnostics(Object[] pairs) {
        return formatPairs(pairs);
    }

    public static Object[] appendPairs(Object[] a, Object... b) {
        // Builds a new array and leaves both inputs unchanged; both must be non-null. Positions
        // are kept, so appending pairs to pairs keeps the key/value layout formatPairs expects.
        final Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static Object[] appendValues(Object[] a, Object... b) {
        return appendPairs(a, b);
    }

    public static String formatPercent(float percent) {
        // Math.round rounds half up to an int: 49.5 gives "50" and -0.5 gives "0".
        return String.valueOf(Math.round(percent));
    }

    // ---- views

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(boolean visible, View view) {
        setVisible(view, visible);
    }

    public static void setCheckedState(boolean checked, TextView view) {
        // The checked state is shown as visibility: false hides the view with GONE.
        setVisible(view, checked);
    }

    public static void setActive(boolean active, View view) {
        setVisible(view, active);
    }

    /** Sets the visibility of each non-null view. */
    public static void setVisibility(int visibility, View... views) {
        // Null entries are skipped here, unlike in setViewsEnabled, where every view must be
        // non-null.
        for (View v : views) if (v != null) v.setVisibility(visibility);
    }

    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View v : views) v.setEnabled(enabled);
    }

    public static void setImage(int resId, ImageView view) {
        view.setImageResource(resId);
    }

    public static void setImageRes(int resId, ImageView view) {
        setImage(resId, view);
    }

    public static void setImageResource(int resId, ImageView view) {
        setImage(resId, view);
    }

    public static void setImageResource(ImageView view, int resId) {
        setImage(resId, view);
    }

    public static void setImageResourceId(int resId, ImageView view) {
        setImage(resId, view);
    }

    public static void setButtonImage(int resId, ImageButton view) {
        setImage(resId, view);
    }

    public static void applyImage(ImageView view, int resId) {
        setImage(resId, view);
    }

    public static void setBackgroundRes(int resId, View view) {
        view.setBackgroundResource(resId);
    }

    /** True while an animation runs on the view. */
    public static boolean isAnimating(View view) {
        final Animation a = view.getAnimation();
        // A view with no animation, or one whose animation has ended but is still attached, counts
        // as idle.
        return a != null && !a.hasEnded();
    }

    public static boolean hasAnimation(ImageView view) {
        return isAnimating(view);
    }

    public static boolean isBusy(View view) {
        return isAnimating(view);
    }

    public static void setHighlighted(TextView view, boolean highlighted) {
        view.setSelected(highlighted);
    }

    /** Layout description + " " + s; the layout's text is kept in the tag, so a rebound row appends once. */
    public static void appendDescription(View view, String s) {
        // The tag caches the description the view had before anything was appended. Later calls
        // rebuild from that base, not from the current description, so suffixes do not pile up. If
        // the tag already holds another object, its toString becomes the base.
        if (view.getTag() == null) view.setTag(TextUtils.isEmpty(view.getContentDescription()) ? "" : view.getContentDescription().toString());
        // trim drops the joining space when the base is empty: base "" and s "low" give "low".
        view.setContentDescription((view.getTag() + " " + s).trim());
    }

    public static void setDescription(View view, CharSequence description) {
        view.setContentDescription(description);
    }

    public static void setContentDescription(View view, CharSequence description) {
        setDescription(view, description);
    }

    /** Label of the click action, so the description set before stays. */
    public static void setAccessibilityLabel(View view, String label) {
        // Replaces only the label announced for ACTION_CLICK; the content description is not
        // changed.
        ViewCompat.replaceAccessibilityAction(view, AccessibilityActionCompat.ACTION_CLICK, label, null);
    }

    /** Tooltip = content description, where there is one (API 26+). */
    public static void setTooltips(View... views) {
        for (View v : views) {
            final CharSequence d = v.getContentDescription();
            // A view whose description is null keeps whatever tooltip it had.
            if (d != null) v.setTooltipText(d);
        }
    }

    public static void setUnderlined(TextView view, boolean underlined) {
        final int flags = view.getPaintFlags();
        // Only the underline bit is set or cleared; every other paint flag keeps its value.
        view.setPaintFlags(underlined ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void setSize(View view, int size) {
        // Changes the view's existing LayoutParams, so the view must already have them. size is in
        // pixels and is used for both sides, and setLayoutParams then requests a new layout.
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }

    /** Nothing the callers read depends on this; the fragment resizes its views itself. */
    public static void setResizeEnabled(boolean enabled, View view, ViewGroup container) {
    }

    public static void resetViews(View[] views) {
        // clearAnimation detaches any animation, so isAnimating returns false afterwards; null
        // entries are skipped.
        for (View v : views) if (v != null) v.clearAnimation();
    }

    public static void updateViews(View[] views) {
        // invalidate only schedules a redraw and must run on the UI thread.
        for (View v : views) if (v != null) v.invalidate();
    }

    // ---- messages, intents, window, thread

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        // Same as showToast, but shown with LENGTH_LONG.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showInfo(Context context, String text) {
        showToast(context, text);
    }

    /** Dialog listing the lines. */
    public static void showLines(Activity activity, String[] lines) {
        // join gives null for an empty or all-null array, which leaves the dialog without a
        // message. The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(join('\n', (Object[]) lines))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showInfoDialog(Activity activity, String[] lines) {
        showLines(activity, lines);
    }

    /** Opens a URL, or shows the text of the named asset in a dialog. */
    public static void showFile(int flags, Activity activity, String name) {
        // Any name containing a scheme separator is treated as a link and passed to openUrl,
        // without touching the assets.
        if (name.contains("://")) {
            openUrl(flags, activity, name);
            return;
        }
        final List<String> lines = new ArrayList<>();
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = activity.getAssets().open(name)) {
            readLines(in, lines);
        } catch (IOException e) {
            Log.d("ViewUtils___", "showFile: " + e);
            // After a read error no dialog is shown, not even the lines read so far.
            return;
        }
        showLines(activity, lines.toArray(new String[0]));
    }

    /** ACTION_VIEW of the URL; false when nothing handles it. */
    private static boolean view(int flags, Context context, String url) {
        // Unlike startActivitySafely, this adds no FLAG_ACTIVITY_NEW_TASK, so a caller with a
        // non-Activity context must pass that flag in flags. Only ActivityNotFoundException is
        // caught.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("ViewUtils___", "view: " + url + " " + e);
            return false;
        }
    }

    public static void openUrl(int flags, Context context, String url) {
        view(flags, context, url);
    }

    /** The store page of the package; the web page when no store app is there. */
    public static void jump2play(int flags, Context context, String pkg) {
        // The market: scheme is tried first, and the https store page opens only when nothing
        // handles it. If neither has a handler, the log lines are the only trace.
        if (!view(flags, context, "market://details?id=" + pkg)) {
            view(flags, context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void openStore(int flags, Context context, String pkg) {
        jump2play(flags, context, pkg);
    }

    public static void openAppDetails(int flags, Context context, String pkg) {
        final String action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        // The settings action string is also the name startActivitySafely records.
        startActivitySafely(context, action, new Intent(action, Uri.parse("package:" + pkg)).addFlags(flags));
    }

    /** Records the action, then starts the intent; a failed start is logged. */
    public static void startActivitySafely(Context context, String actionName, Intent intent) {
        // Recorded before the start, so the action counts even if startActivity then fails.
        UserActionTracker.registerAction(context, actionName);
        // startActivity from a non-Activity context throws without FLAG_ACTIVITY_NEW_TASK; the
        // flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any Exception is caught, so a missing handler or a refused start is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("ViewUtils___", "startActivitySafely: " + intent + " " + e);
        }
    }

    public static void startIntent(Context context, String actionName, Intent intent) {
        startActivitySafely(context, actionName, intent);
    }

    public static void sleep(long ms) {
        // An interrupt ends the sleep early and is swallowed without restoring the interrupt flag,
        // so callers cannot see that it happened.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // woken early: go on
        }
    }

    /** Edge-to-edge where AppMain.setupWindowInsets pads the bars (Android 15+). */
    public static void applyWindowDefaults(Activity activity) {
        // Below Android 15 the window keeps fitting the system bars, so no inset padding is needed
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        }
    }

    /**
     * applyWindowMode and the four methods below all forward to applyWindowDefaults and behave the
     * same.
     */
    public static void applyWindowMode(Activity activity) {
        applyWindowDefaults(activity);
    }

    public static void applyWindowSettings(Activity activity) {
        applyWindowDefaults(activity);
    }

    public static void enableEdgeToEdge(Activity activity) {
        applyWindowDefaults(activity);
    }

    public static void setupActivity(Activity activity) {
        applyWindowDefaults(activity);
    }

    public static void setupSystemBars(Activity activity) {
        applyWindowDefaults(activity);
    }

    // ---- resources

    /** The string array, null when it is not there. */
    public static String[] getStringArray(Resources res, int id) {
        try {
            // Only Resources.NotFoundException is caught and turned into null, so callers must
            // null-check.
            return res.getStringArray(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String[] loadArray(Resources res, int id) {
        return getStringArray(res, id);
    }

    public static String[] readArray(Resources res, int id) {
        return getStringArray(res, id);
    }

    private static void readLines(InputStream in, List<String> lines) throws IOException {
        // Decodes as UTF-8 whatever the device charset. The reader is not closed here, because the
        // caller's try-with-resources closes the stream.
        final BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) lines.add(line);
    }

    /** UTF-8 lines of a raw resource. */
    public static ArrayList<String> readLines(Resources res, int rawId) {
        final ArrayList<String> lines = new ArrayList<>();
        // A raw id that does not exist throws Resources.NotFoundException, which is not caught
        // here.
        try (InputStream in = res.openRawResource(rawId)) {
            readLines(in, lines);
        } catch (IOException e) {
            // A read error returns the lines read so far, so the result is a partial or empty
            // list, never null.
            Log.d("ViewUtils___", "readLines: " + e);
        }
        return lines;
    }

    public static List<String> readRawLines(Resources res, int rawId) {
        return readLines(res, rawId);
    }

    /**
     * Blocks of lines separated by blank lines, each as String[]: [0] the title, then its
     * non-empty lines. At most 10 blocks (the help screen's view slots).
     */
    public static ArrayList<String[]> loadTextItems(Resources res, int rawId) {
        final ArrayList<String[]> items = new ArrayList<>();
        final List<String> block = new ArrayList<>();
        final List<String> lines = readLines(res, rawId);
        // The list is a fresh ArrayList, so adding to it is allowed. The extra blank line closes
        // the last block when the file does not end with a blank line.
        lines.add("");
        for (String line : lines) {
            // Lines of only whitespace act as separators. Several blank lines in a row close
            // nothing more, because the block is already empty.
            if (!line.trim().isEmpty()) {
                block.add(line.trim());
            } else if (!block.isEmpty()) {
                // Blocks after the tenth are read and dropped, so a file with 12 blocks yields the
                // first 10.
                if (items.size() < 10) items.add(block.toArray(new String[0]));
                // Cleared only after toArray has copied it, so the stored array keeps its lines.
                block.clear();
            }
        }
        return items;
    }
}
