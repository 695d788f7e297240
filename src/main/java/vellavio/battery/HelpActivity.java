package vellavio.battery;

import app.speech.ActionClickListener;
import app.speech.SpeechManager;
import app.speech.SpeakClickListener;
import app.speech.SpeechEngine;
import app.speech.SpeechStepRunnable;
import app.speech.SpeechTextUpdater;
import app.speech.UserActionTracker;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import app.remote.ViewUtils;

/**
 * Activity with tips or help.
 */
public class HelpActivity extends AppCompatActivity {

    public static final int DEFAULT_MODE = 0;
    /** List of help items. */
    public ArrayList<String[]> helpItems;
    /** Screen mode. */
    public int mode;

    /** Screen list layout. */
    public ConstraintLayout listLayout;
    /** Screen detail layout. */
    public ConstraintLayout detailLayout;

    /** Close image. */
    public ImageView closeButton;
    /** Header text view. */
    public TextView headerText;
    /** Footer text view. */
    public TextView footerText;

    /** Array of icon image views. */
    public ImageView[] iconViews;
    /** Array of title text views. */
    public TextView[] titleViews;
    /** Array of body text views. */
    public TextView[] bodyViews;

    /** Current speech setup controller. */
    public SpeechManager speechController;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("HelpActivity___", "activity onCreate: " + savedInstanceState);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        UserActionTracker.onActivityCreate(this);

        // enable edge-to-edge mode
        ViewUtils.enableEdgeToEdge(this);

        Resources res = this.getApplicationContext().getResources();

        // read screen mode from intent extra, help (3) by default
        Intent intent = this.getIntent();
        // Mode 3 means help and any other value means tips. It also picks the action bar title and
        // must match the mode a running SpeechManager carries.
        if (intent == null) {
            this.mode = 3;
        } else {
            this.mode = intent.getIntExtra("TAG_MODE", 3);
        }

        // get help or tips strings from the raw resource of the current language
        final String language = AppMain.getSpeechLanguageCode(res);
        // Each language has its own raw resource in help mode and another in tips mode. Unlisted
        // languages fall back to the default entry in each switch.
        int textsId;
        if (this.mode == 3) {
            Log.d("AppMain___", "buildSpeechLocalizedHelp: " + language);
            switch (language) {
                case "ar":
                    textsId = 2131689507;
                    break;
                case "bn":
                    textsId = 2131689508;
                    break;
                case "de":
                    textsId = 2131689509;
                    break;
                case "es":
                    textsId = 2131689511;
                    break;
                case "fr":
                    textsId = 2131689512;
                    break;
                case "hi":
                    textsId = 2131689513;
                    break;
                case "id":
                    textsId = 2131689514;
                    break;
                case "it":
                    textsId = 2131689515;
                    break;
                case "ja":
                    textsId = 2131689516;
                    break;
                case "ko":
                    textsId = 2131689517;
                    break;
                case "pl":
                    textsId = 2131689518;
                    break;
                case "pt":
                    textsId = 2131689519;
                    break;
                case "ru":
                    textsId = 2131689520;
                    break;
                case "th":
                    textsId = 2131689521;
                    break;
                case "tr":
                    textsId = 2131689522;
                    break;
                case "uk":
                    textsId = 2131689523;
                    break;
                case "ur":
                    textsId = 2131689524;
                    break;
                case "vi":
                    textsId = 2131689525;
                    break;
                case "zh":
                    textsId = 2131689526;
                    break;
                default:
                    textsId = 2131689510;
                    break;
            }
        } else {
            Log.d("AppMain___", "buildSpeechLocalizedTips: " + language);
            switch (language) {
                case "ar":
                    textsId = 2131689558;
                    break;
                case "bn":
                    textsId = 2131689559;
                    break;
                case "de":
                    textsId = 2131689560;
                    break;
                case "es":
                    textsId = 2131689562;
                    break;
                case "fr":
                    textsId = 2131689563;
                    break;
                case "hi":
                    textsId = 2131689564;
                    break;
                case "id":
                    textsId = 2131689565;
                    break;
                case "it":
                    textsId = 2131689566;
                    break;
                case "ja":
                    textsId = 2131689567;
                    break;
                case "ko":
                    textsId = 2131689568;
                    break;
                case "pl":
                    textsId = 2131689569;
                    break;
                case "pt":
                    textsId = 2131689570;
                    break;
                case "ru":
                    textsId = 2131689571;
                    break;
                case "th":
                    textsId = 2131689572;
                    break;
                case "tr":
                    textsId = 2131689573;
                    break;
                case "uk":
                    textsId = 2131689574;
                    break;
                case "ur":
                    textsId = 2131689575;
                    break;
                case "vi":
                    textsId = 2131689576;
                    break;
                case "zh":
                    textsId = 2131689577;
                    break;
                default:
                    textsId = 2131689561;
                    break;
            }
        }
        this.helpItems = ViewUtils.loadTextItems(res, textsId);
        // The number of view slots filled is taken from the loaded items, not from the layout, so
        // items beyond the list leave their views in the layout's own visibility.
        final int size = helpItems.size();

        // get highlighting color resource
        SpeechManager.highlightColor = res.getColor(2131099763);

        AppMain.setupWindowInsets(this.findViewById(R.id.actionLayout));

        // receive screen layouts
        this.listLayout = this.findViewById(R.id.list_layout);
        this.detailLayout = this.findViewById(R.id.detail_layout);

        this.headerText = this.findViewById(R.id.textHeader);
        this.footerText = this.findViewById(R.id.textFooter);
        this.closeButton = this.findViewById(R.id.close);

        // receive list of views
        this.iconViews = new ImageView[size];
        this.titleViews = new TextView[size];
        this.bodyViews = new TextView[size];
        final int[] iconRids = new int[] {
                R.id.item1_icon, R.id.item2_icon, R.id.item3_icon,
                R.id.item4_icon, R.id.item5_icon, R.id.item6_icon,
                R.id.item7_icon, R.id.item8_icon,
                R.id.item9_icon, R.id.item10_icon};
        // Only the first size entries of each id table are used, so every loop here assumes the
        // raw resource holds at most 10 items; an 11th item would run past the 10 listed ids.
        for (int i = 0; i < size; i++) {
            this.iconViews[i] = this.findViewById(iconRids[i]);
        }
        final int[] titleRids = new int[]{
                R.id.item1_title, R.id.item2_title, R.id.item3_title,
                R.id.item4_title, R.id.item5_title, R.id.item6_title,
                R.id.item7_title, R.id.item8_title,
                R.id.item9_title, R.id.item10_title};
        for (int i = 0; i < size; i++) {
            this.titleViews[i] = this.findViewById(titleRids[i]);
        }
        final int[] bodyRids = new int[] {R.id.item1_body, R.id.item2_body,
                R.id.item3_body, R.id.item4_body, R.id.item5_body,
                R.id.item6_body, R.id.item7_body, R.id.item8_body,
                R.id.item9_body, R.id.item10_body};
        for (int i = 0; i < size; i++) {
            this.bodyViews[i] = this.findViewById(bodyRids[i]);
        }

        // setup app action bar
        String title = res.getString(
                mode == 3 ? R.string.help_full : R.string.tips_full);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }

        // finally, fill text views with help or tips (custom)
        final boolean speakEnabled = SpeechEngine.isSpeakAvailable();
        for (int p = 0; p < size; p++) {
            String[] texts = helpItems.get(p);
            final int len = texts.length;
            String title1 = texts[0];
            final TextView titleView = this.titleViews[p];
            final TextView bodyView = bodyViews[p];

            // Items are numbered from 1, so the third item's title "Tips" becomes "3. Tips". The
            // numbered title is written back into texts, so the speak listener and any later
            // watcher see the same string.
            texts[0] = (p + 1) + ". " + title1;
            for (int i = 1; i < len; i++) {
                // Every line after the title must be non-empty, because charAt(0) is read
                // unguarded. A line starting with '*' becomes a bullet and ends the body line before
                // it with a newline, so ["T", "a", "*b"] gives "a\n" followed by "•b".
                char c = texts[i].charAt(0);
                if (c == '*') {
                    texts[i] = '\u2022' + texts[i].substring(1);
                    if (i > 1) texts[i-1] += '\n';
                }
            }
            title1 = texts[0];
            titleView.setText(title1);
            bodyView.setText(SpeechManager.joinAfterFirst(texts));

            final ImageView iconView = this.iconViews[p];
            ViewUtils.setContentDescription(iconView, title1);
            // Without speech the icon shows a muted image and gets no click listener, so tapping
            // it does nothing.
            if (speakEnabled) {
                ViewUtils.setImageResourceId(
                        R.drawable.icon_action_speak_dark, iconView);
            } else {
                ViewUtils.setImageResourceId(
                        R.drawable.icon_action_volume_off_dark, iconView);
            }
            if (speakEnabled) {
                iconView.setOnClickListener(new SpeakClickListener(
                        this, this, p, texts));
            }

            // Only rows that received an item are made visible here.
            titleView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }

        // setup control buttons
        this.closeButton.setOnClickListener(
                new ActionClickListener(this, 2));
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // handle default back button with return to list if details visible
        if (ViewUtils.isVisible(this.detailLayout)) {
            this.listLayout.setVisibility(View.VISIBLE);
            this.detailLayout.setVisibility(View.GONE);
        } else {
            // back button from toolbar will be handled by parent activity
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /** {@inheritDoc} Disable any further changes from other instance. */
    @Override
    public final void onPause() {
        UserActionTracker.onActivityPause(this);
        // detach view updates from the speech controller
        if (this.speechController != null) {
            // The pending references point at views of this instance. Clearing them on pause stops
            // speech callbacks from writing into a screen that is no longer shown, and onResume
            // attaches fresh ones.
            this.speechController.onStartAction = null;
            this.speechController.viewUpdater = null;
            this.speechController.onDoneAction = null;
            this.speechController.onStopAction = null;
        }

        super.onPause();
    }

    /** {@inheritDoc} Renew other instance and show current data. */
    @Override
    public final void onResume() {
        UserActionTracker.onActivityResume(this);
        // The mode is copied to a local before comparing it with the controller's mode.
        final int _mode = this.mode;

        // get running speech controller for the same mode
        SpeechManager controller = SpeechManager.current;
        // A running controller is reused only if it was started for the same mode. Help and tips
        // hold different item lists, so its index would point at the wrong texts.
        if (controller == null || controller.sessionId != _mode) {
            controller = null;
        }
        this.speechController = controller;

        // prepare updating of items from speech
        if (controller != null) {
            final List<String[]> _helpItems = this.helpItems;
            final int index = controller.itemIndex;

            // This assumes controller.itemIndex is within this instance's item count, which holds
            // when the item list was built from the same mode and language.
            final String[] texts = _helpItems.get(index);
            final ImageView iconView = this.iconViews[index];
            final TextView titleView = this.titleViews[index];
            final TextView bodyView = this.bodyViews[index];

            final SpeechTextUpdater watcher;
            watcher = new SpeechTextUpdater(iconView, titleView, bodyView, texts);
            final SpeechStepRunnable callback;
            callback = new SpeechStepRunnable(
                    iconView, titleView, bodyView, texts, 0);

            // set temp highlighter on this instance
            controller.viewUpdater = watcher;
            controller.onDoneAction = callback;
            // apply the current state of the speech controller
            controller = this.speechController;
            // When the controller is ready, the last pending value is pushed to the view at once
            // and any pending task is resumed. Otherwise the callback is run once, with start
            // value 0.
            if (controller.isActive()) {
                // get pending consumer and value and send them to view directly
                if (controller.viewUpdater != null) {
                    controller.viewUpdater.accept(
                            Integer.valueOf(controller.index));
                }
                // get pending task and run it
                if (controller.onStartAction != null) {
                    controller.onStartAction.run();
                }
            } else {
                // get pending callback and run it
                if (controller.onDoneAction != null) {
                    controller.onDoneAction.run();
                }
            }
        }

        // The superclass resume is called only after the controller is re-bound.
        super.onResume();
    }

}
