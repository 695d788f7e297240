/*
 * Acts as three unrelated callbacks that share one untyped context field: a preference listener
 * that stores an autostart flag, an IME content-commit handler that feeds content into a view's
 * receive-content pipeline, and a window-insets listener that pads a view by the system bars. Each
 * role casts context to the type it needs. An instance must therefore be built with a Context for
 * preference use, or with a View for the other two roles. The wrong kind fails with a
 * ClassCastException only when that callback fires.
 */
package app.speech;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.preference.Preference;

import java.util.Locale;

import app.remote.ViewUtils;
import app.logging.LogUtils;
import vellavio.battery.AppMain;
import vellavio.battery.SettingsActivity;

/**
 * context holds a different object for each role: a Context for preference changes, a View
 * receiving content commits and a View for insets.
 */
public final class AppSettingsListener implements OnApplyWindowInsetsListener, Preference.OnPreferenceChangeListener
{
    public final Object context;

    public AppSettingsListener(final Object context)
    {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object serializable)
    {
        // The new value is cast straight to Boolean, so this listener only suits a two-state
        // preference such as a switch; any other value type throws here.
        final boolean onValueChanged = (Boolean) serializable;
        final boolean keepScreenOn = SettingsActivity.keepScreenOn;
        LogUtils.logBoolean("changePreferenceAppAutostart: ", "SettingsActivity___", onValueChanged);
        final Locale locale = AppMain.usLocale;
        LogUtils.logBoolean("changePreferenceAppAutostart: appAutostart->", "AppMain___", onValueChanged);
        // The write happens only when the in-memory flag differs, so setting the same value again
        // neither saves nor changes state.
        if (AppMain.appAutostart != onValueChanged)
        {
            AppMain.appAutostart = onValueChanged;
            final Context context = (Context) this.context;
            // The value is persisted under the key appAutostart right after the static field is
            // updated, which keeps memory and storage in step.
            ViewUtils.saveBoolean(context, "appAutostart", onValueChanged);
        }
        // Returning true also lets the Preference store the new value itself.
        return true;
    }

    /**
     * Returns true when the target view consumed all the content. Returns false when
     * requestPermission fails or content is left unconsumed.
     */
    public boolean commitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        int n = Build.VERSION.SDK_INT;
        // Flag bit 1 asks for read permission on the content URI. On API 25 and up that permission
        // is requested first, and the raw platform object is put into the extras for the receiver.
        if (n >= 25 && (flags & 1) != 0) {
            try {
                inputContentInfo.requestPermission();
            }
            catch (Exception exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                return false;
            }
            Parcelable parcelable = (Parcelable) inputContentInfo.unwrap();
            // The caller's bundle is copied rather than written into; a null bundle is replaced by
            // a fresh one.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        final InputContentInfoCompat holder = inputContentInfo;
        Object object = new ClipData(holder.getDescription(), new ClipData.Item(holder.getContentUri()));
        // Source 2 is SOURCE_INPUT_METHOD.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder((ClipData) object, 2);
        builder.setLinkUri(holder.getLinkUri());
        builder.setExtras(opts);
        // performReceiveContent returns whatever the view did not consume, so a null result means
        // everything was taken.
        object = ViewCompat.performReceiveContent((View) this.context, builder.build());
        return object == null;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View rootView, WindowInsetsCompat insets) {

        final Locale locale = AppMain.usLocale;

        Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        Insets navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

        Log.d("AppMain___", "setViewInsets statusBars: " + statusBarsInsets.top + " " + statusBarsInsets.bottom);
        Log.d("AppMain___", "setViewInsets navigationBars : " + navigationBarsInsets.top + " " + navigationBarsInsets.bottom);

        // Pads the view held by this listener, not the view passed in
        ((View) this.context).setPadding(0, //
                statusBarsInsets.top, //
                0, //
                navigationBarsInsets.bottom);

        // Returning CONSUMED stops these insets from being dispatched further to child views.
        return WindowInsetsCompat.CONSUMED;
    }
}
