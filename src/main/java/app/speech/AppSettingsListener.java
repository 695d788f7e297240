package app.speech;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;

import java.io.Serializable;
import java.util.Locale;

import app.remote.ViewUtils;
import compat.ModeWrapper;
import graphics.InsetValues;
import input.InputContentHolder;
import logutil.LogUtils;
import prefs.PreferenceValueListener;
import vellavio.battery.AppMain;
import vellavio.battery.SettingsActivity;
import view.ContentBuilder;
import view.ContentBuilderImpl;
import view.InsetsImpl;
import view.InsetsListener;
import view.ViewHelper;
import view.WindowInsetsHolder;
import widget.ReceiveView;

/**
 * context holds a different object for each role: a Context for preference changes, a ReceiveView
 * for content commits and a View for insets.
 */
public final class AppSettingsListener implements InsetsListener, PreferenceValueListener
{
    public final Object context;

    public AppSettingsListener(final Object context)
    {
        this.context = context;
    }

    @Override
    public void onValueChange(final Preference preference, final Serializable serializable)
    {
        // The new value must be a Boolean; null throws on unboxing.
        final boolean onValueChanged = (Boolean) serializable;
        final boolean keepScreenOn = SettingsActivity.keepScreenOn;
        LogUtils.logFlag("changePreferenceAppAutostart: ", "SettingsActivity___", onValueChanged);
        final Locale locale = AppMain.usLocale;
        LogUtils.logFlag("changePreferenceAppAutostart: appAutostart->", "AppMain___", onValueChanged);
        // The value is saved only when it differs from the one held in memory.
        if (AppMain.appAutostart != onValueChanged)
        {
            AppMain.appAutostart = onValueChanged;
            final Context context = (Context) this.context;
            ViewUtils.saveBoolean(context, "appAutostart", onValueChanged);
        }
    }

    /**
     * Turns IME content into a receive-content payload; returns true only when
     * performReceiveContent returns null.
     */
    public boolean commitContent(ModeWrapper inputContentInfo, int flags, Bundle opts) {
        int n = Build.VERSION.SDK_INT;
        // From API 25, flag bit 1 requests a permission grant first; if the request throws, the
        // content is refused with false.
        if (n >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentHolder) inputContentInfo.value).requestPermission();
            }
            catch (Exception exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((InputContentHolder) inputContentInfo.value).unwrap();
            // The caller's bundle is copied, not changed.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        final InputContentHolder holder = (InputContentHolder) inputContentInfo.value;
        Object object = new ClipData(holder.getDescription(), new ClipData.Item(holder.getContentUri()));
        ContentBuilder builder;
        // API 31 and later use the ModeWrapper builder, older versions fill the fields directly;
        // both use source 2.
        if (n >= 31) {
            builder = new ModeWrapper((ClipData) object, 2);
        } else {
            ContentBuilderImpl impl = new ContentBuilderImpl();
            builder = impl;
            impl.clip = (ClipData) object;
            impl.source = 2;
        }
        builder.setLinkUri(holder.getLinkUri());
        builder.setExtras(opts);
        object = ViewHelper.performReceiveContent((ReceiveView) this.context, builder.build());
        return object == null;
    }

    @Override
    public WindowInsetsHolder onApplyInsets(View rootView, WindowInsetsHolder insets) {

        final Locale locale = AppMain.usLocale;

        final InsetsImpl impl = insets.impl;
        // Type 1 is read as status bars and type 2 as navigation bars, matching the log labels.
        InsetValues statusBarsInsets = impl.getInsets(1);
        InsetValues navigationBarsInsets = impl.getInsets(2);

        Log.d("AppMain___", "setViewInsets statusBars: " + statusBarsInsets.top + " " + statusBarsInsets.bottom);
        Log.d("AppMain___", "setViewInsets navigationBars : " + navigationBarsInsets.top + " " + navigationBarsInsets.bottom);

        // Pads the view held by this listener, not the view passed in
        ((View) this.context).setPadding(0, //
                statusBarsInsets.top, //
                0, //
                navigationBarsInsets.bottom);

        // Returning CONSUMED stops the insets from being passed on to child views.
        return WindowInsetsHolder.CONSUMED;
    }
}
