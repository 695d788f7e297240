/*
 * Handles a tap on an about-screen entry according to kind. Kinds 0 and 1 open the target string
 * as a URI with a view intent. Any other kind treats the target as an email address and starts a
 * chooser for a send intent. That mail body carries app, device and display details.
 */
package app.speech;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import app.remote.ViewUtils;
import vellavio.battery.AboutActivity;
import vellavio.battery.R;

/** AboutActivity */
@SuppressWarnings({"UnnecessaryInterfaceModifier"})
public final class AboutActionClickListener implements View.OnClickListener {

    // Picks the branch in onClick: 0 and 1 open a link, and every other value sends mail to
    // target.
    public final int kind;
    public final AboutActivity activity;
    // A URI for kinds 0 and 1, otherwise the recipient address placed in EXTRA_EMAIL.
    public final String target;

    public AboutActionClickListener(final AboutActivity activity, final String target, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final AboutActivity activity = this.activity;
        final String target = this.target;
        if (kind == 1) {
            // Kind 1 and the final else branch build the same intent, so kinds 0 and 1 behave
            // alike here.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            activity.startActivity(intent);
        } else if (kind != 0) {
            final Resources res = activity.getResources();

            final String emailTo = target;
            final String appId = "vellavio.battery";
            final String appTitle = AboutActivity.appTitle;

            final String emailSubjectText = res.getString(R.string.appEmailSubject);
            final String emailSubject = appTitle + " - " + emailSubjectText;

            // Four slots filled in order: a content label, the app name, id and version pairs,
            // device info, then display info.
            final String[] lines = new String[4];
            lines[0] = res.getString(R.string.content) + ":";
            lines[1] = ViewUtils.formatPairs("Application Name", appTitle, "Application Id", appId, "Application Version", "1.10.77r1-free");
            lines[2] = AboutActivity.getDeviceInfo();
            final DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics fills metrics with the full display size, including areas taken by
            // system bars.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            lines[3] = AboutActivity.getDisplayInfo(activity.getResources().getConfiguration(), metrics);
            String emailText = ViewUtils.joinStrings('\n', lines);
            // Falls back to a short placeholder when joining yields null, so the text appended
            // below always has a base.
            if (emailText == null) {
                emailText = "...";
            }

            // For a subject text S, the body ends with a newline, S, a colon and a newline,
            // leaving room for the user's own message.
            emailText += '\n' + emailSubjectText + ":\n";

            Log.d("AboutActivity___", "sendEmail: " + emailTo);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle mail messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailText);
            String titleText = activity.getString(R.string.showEmailTitleText);
            intent.putExtra(Intent.EXTRA_TITLE, titleText);
            try {
                // When no app can take the chooser intent, a message is shown instead of letting
                // ActivityNotFoundException escape.
                activity.startActivity(Intent.createChooser(intent, titleText));
            } catch (ActivityNotFoundException ex) {
                ViewUtils.showMessage(activity, activity.getString(R.string.showEmailAppNotFoundText));
            }
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            activity.startActivity(intent);
        }
    }

}
