/*
 * Handles taps on the other about-screen entries: kind 0 opens the app settings, and kind 1 shows
 * the changelog file named by a string resource. Any other kind opens the YouTube link from
 * resources. It tries the YouTube player activity first and falls back to a plain URL open.
 */
package app.speech;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.remote.ViewUtils;
import vellavio.battery.AboutActivity;
import vellavio.battery.AppMain;
import vellavio.battery.R;

@SuppressWarnings("unused")
public final class AboutClickListener implements View.OnClickListener {

    /**
     * Only 0 and 1 are tested; any other value takes the YouTube branch.
     */
    public final int kind;
    public final AboutActivity activity;

    public AboutClickListener(final AboutActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final AboutActivity activity = this.activity;
        if (kind == 0) {
            AppMain.startAppSettings(activity);
        } else if (kind == 1) {
            final Resources resources = activity.getResources();
            ViewUtils.showFile(0, activity, resources.getString(R.string.fileNameChangelog));
        } else {
            final Resources resources = activity.getResources();
            final String youtubeUrl = resources.getString(R.string.appTitleYoutubeUrl);
            // prefer the YouTube app when it can handle the link, else open it as a plain URL
            try {
                final Uri uri = Uri.parse(youtubeUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the component targets one activity; queryIntentActivities returns an
                // empty list when it is absent, so the check avoids starting an intent nothing can
                // handle.
                intent.setComponent(new ComponentName("com.google.android.youtube",
                        "com.google.android.youtube.PlayerActivity"));
                if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    activity.startActivity(intent);
                    Log.d("Utils___", "startActivityYoutubeWithTry: true" + youtubeUrl);
                    return;
                }
                Log.d("Utils___", "startActivityYoutubeWithTry: false" + youtubeUrl);
            } catch (Exception e) {
                Log.e("Utils___", "startActivityYoutubeWithTry", e);
            }
            // Reached when the player is missing or threw; after a successful start the return
            // above skips it.
            ViewUtils.openUrl(0, activity, youtubeUrl);
        }
    }

}
