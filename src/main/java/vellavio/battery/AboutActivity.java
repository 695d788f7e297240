/*
 * Builds the about screen. onCreate reads labels from the app resources, and from speech-localized
 * resources when AppMain supplies them, then fills the views, wires their click listeners and
 * writes the diagnostic text once through showDiagnostics. That text always has device and display
 * sections. Build, density, monitor, network and activity-count sections are added only when
 * BatteryMonitor.verbose is set, and they read static state in BatteryMonitor, AppMain and
 * UserActionTracker. The static label fields are filled in onCreate and read later by the two
 * toggle helpers, so onCreate must run before them.
 */
package vellavio.battery;

import app.remote.ViewUtils;
import app.speech.AboutActionClickListener;
import app.speech.AboutClickListener;
import app.speech.AboutPanelClickListener;
import app.speech.ActionClickListener;
import app.speech.BatteryMonitor;
import app.speech.BatteryState;
import app.speech.ChipCheckedListener;
import app.speech.LongClickHandler;
import app.speech.UserActionTracker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import app.text.StringBuilderHelper;

public class AboutActivity extends AppCompatActivity {
  /**
   * All three are filled on each onCreate; primaryLabel and secondaryLabel are read by
   * setupFirstToggle and setupSecondToggle, so they are still null if a toggle runs before any
   * onCreate.
   */
  public static String appTitle;
  public static String primaryLabel;
  public static String secondaryLabel;
  /**
   * Kept as fields so onOptionsItemSelected can test the images' visibility after onCreate has
   * found the views.
   */
  public ImageView panelImageOne;
  public ImageView panelImageTwo;
  public TextView toggleLabel;

  /**
   * Builds the text in stages and calls setText once at the end. Without verbose, only device and
   * display lines appear, joined by a newline. With verbose, every later section is preceded by an
   * underscore rule.
   */
  public static void showDiagnostics(AboutActivity aboutActivity, TextView textView) {
    boolean is = BatteryMonitor.verbose;
    String info = getDeviceInfo();

    if (is) {
      info = info + "\n_______________________________\n" + ViewUtils.formatPairs(new Object[]{"Build Id", Build.ID, "Build User", Build.USER, "Build Type", Build.TYPE, "Build Board", Build.BOARD, "Build Host", Build.HOST, "Build Display", Build.DISPLAY, "Build Version Codename", Build.VERSION.CODENAME, "Build Version Incremental", Build.VERSION.INCREMENTAL});
    }

    DisplayMetrics dm = new DisplayMetrics();
    // getRealMetrics reports the full display in pixels, which getDisplayInfo compares with the dp
    // sizes held by the Configuration.
    aboutActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
    Configuration co = aboutActivity.getResources().getConfiguration();

    info = (is ? StringBuilderHelper.concat(info, "\n_______________________________\n") : info + "\n")
           + getDisplayInfo(co, dm);

    if (is) {
      float density = dm.density;
      info = info + "\n_______________________________\n"
             + ViewUtils.formatPairs(new Object[]{
      "Display density/scaledDensity/density160:",
      ViewUtils.join(" / ", density, dm.scaledDensity, (int) (density * 160f)),
      "Display 1dpi in pixels", TypedValue.applyDimension(1, 1f, dm),
      "Display 1px in dpi", 1f / (dm.densityDpi / 160f),
      "Screen widthDp/heightDp",
      ViewUtils.join(" / ", co.screenWidthDp, co.screenHeightDp) + " smallestSWDp:" + co.smallestScreenWidthDp,
      "Screen fontScale", co.fontScale, "Screen orientation", co.orientation, "Screen screenLayout", co.screenLayout, "Screen uiMode", co.uiMode, "Screen mcc mnc", ViewUtils.join(" / ", co.mcc, co.mnc)}
      );
    }

    if (is) {
      StringBuilder builder = new StringBuilder().append(info).append("\n_______________________________\n");
      ArrayList history = BatteryMonitor.history;
      // Uses the first history entry as the monitor start time, so verbose output needs
      // BatteryMonitor.history to be non-empty; on an empty list get(0) throws
      // IndexOutOfBoundsException.
      String PAYLOAD_STARTED = ViewUtils.formatDateTime(((BatteryState) history.get(0)).time);
      Locale locale = AppMain.usLocale;
      String NET;
      ConnectivityManager cm = (ConnectivityManager) aboutActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing ConnectivityManager is treated like having no active network and is reported as
      // networkInfo: null.
      NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();

      if (networkInfo == null) {
        NET = "networkInfo: null";
      } else {
        boolean isAvailable = networkInfo.isAvailable();
        boolean isConnectedOrConnecting = networkInfo.isConnectedOrConnecting();
        int type = networkInfo.getType();
        String typeName = "";

        // Maps the ConnectivityManager TYPE_* constants to readable names, e.g. 1 is wifi and 17
        // is vpn; any other value leaves typeName empty.
        switch (type) {
          case 0:
            typeName = "mobile";
            break;
          case 1:
            typeName = "wifi";
            break;
          case 2:
            typeName = "mobile MMS";
            break;
          case 3:
            typeName = "mobile SUPL";
            break;
          case 4:
            typeName = "mobile DUN";
            break;
          case 5:
            typeName = "mobile High Priority";
            break;
          case 6:
            typeName = "WiMAX";
            break;
          case 7:
            typeName = "bluetooth";
            break;
          case 8:
            typeName = "dummy";
            break;
          case 9:
            typeName = "ethernet";
            break;
          case 17:
            typeName = "vpn";
            break;
        }

        // Unlisted types are printed as their number, e.g. type 12 prints 12.
        if (typeName.length() == 0) {
          typeName = LogUtils.concat("", type);
        }

        NET = ViewUtils.formatPairs(new Object[]{"network.isAvailable", isAvailable,
                                                 "network.isConnectedOrConnecting", isConnectedOrConnecting, "network.type",
                                                 typeName});
      }

      StringBuilder sb = new StringBuilder();
      Integer myPid = Integer.valueOf(android.os.Process.myPid());
      String createTimeText = ViewUtils.formatTime(AppMain.createTime);
      String startTimeText = ViewUtils.formatTime(AppMain.startTime);
      Integer receiversSize = Integer.valueOf(BatteryMonitor.receivers.size());
      Integer HISTORY_SIZE = Integer.valueOf(history.size());
      Integer PENDING_STATES_SIZE = Integer.valueOf(BatteryMonitor.pendingStates.size());
      Boolean debugOn = AppMain.debugOn;
      Boolean keepScreenOn = AppMain.keepScreenOn;
      String temperature = BatteryState.useFahrenheit ? "°F" : "°C";
      char separatorChar = ViewUtils.decimalSeparator;
      String str;

      // Comma and dot are named and followed by the character itself. Carriage return and newline
      // are named only, so the pair stays on one line. Any other character is printed as is.
      switch (separatorChar) {
        case ',':
          str = "comma" + separatorChar;
          break;
        case '.':
          str = "dot" + separatorChar;
          break;
        case '\r':
          str = "carReturn";
          break;
        case '\n':
          str = "newLine";
          break;
        default:
          str = "" + separatorChar;
          break;
      }

      String sign = ViewUtils.formatNumber(separatorChar);
      String EXPORT_FILE_DIRECTORY = aboutActivity.getFilesDir().toString();
      // Always begins with the literal false, followed by an underscore and the current time as
      // formatted by ViewUtils.formatCalendar.
      String BATTERY_ACTIVITY = false + "_" + ViewUtils.formatCalendar(Calendar.getInstance());

      // The app-state pairs, the network text and the BatteryService.getDiagnostics pairs each
      // start on their own line. BUILD_TYPE and BUILD_DEBUG are fixed literals here.
      info = builder.append(sb.append(ViewUtils.formatPairs(new Object[]{"BUILD_TYPE", "release",
                                                        "BUILD_DEBUG",
                                                        Boolean.valueOf(false),
                                                        "processId", myPid, "app create time",
                                                        createTimeText, "app start time", startTimeText,
                                                        "bm receiversSize", receiversSize,
                                                        "bm started", PAYLOAD_STARTED,
                                                        "bm states", HISTORY_SIZE,
                                                        "bm analyzes", PENDING_STATES_SIZE,
                                                        "getAppLocale", AppMain.appLocale, "getDebugOn",
                                                        debugOn, "getKeepScreenOn", keepScreenOn,
                                                        "temperature", temperature,
                                                        "decimalSeparator",
                                                        new StringBuilder()
                                                          .append(str)
                                                          .append(' ')
                                                          .append(sign)
                                                          .toString(), "exportFileDirectory",
                                                        EXPORT_FILE_DIRECTORY, "BatteryActivity",
                                                        BATTERY_ACTIVITY})).append('\n')
         .append(NET).append('\n')
         .append(ViewUtils.formatPairs(BatteryService.getDiagnostics(aboutActivity)))
         .toString()).toString();
    }

    if (is) {
      StringBuilder builder = new StringBuilder().append(info)
        .append("\n_______________________________\nactivities all start count=").append(UserActionTracker.actionCount)
        .append('\n');
      // Start counts keyed by activity name; their total is already written in the header line
      // above.
      HashMap counts = UserActionTracker.actionCounts;
      String countsText;

      if (!counts.isEmpty()) {
        Set keys = counts.keySet();

        // A single entry needs no sorting and is written directly as name=count.
        if (keys.size() == 1) {
          String key = (String) ViewUtils.first(keys);
          countsText = key + "=" + counts.get(key);
        } else {
          // one sorted "name=count" line per activity
          ArrayList<String> list = new ArrayList<>(keys.size());
          list.addAll(keys);
          Collections.sort(list);
          // Stays null until the first key, so a newline goes only between entries; e.g. keys B
          // and A give A=1, a newline, then B=3.
          StringBuilder lines = null;

          for (String key : list) {
            if (lines == null) {
              lines = new StringBuilder();
            } else {
              lines.append('\n');
            }

            lines.append(key);
            lines.append('=');
            lines.append(counts.get(key));
          }

          countsText = lines != null ? lines.toString() : null;
        }
      } else {
        // With no recorded counts, countsText is null and StringBuilder.append writes the four
        // characters null after the header.
        countsText = null;
      }

      info = builder.append(countsText).toString();
    }

    textView.setText(info);
  }

  /**
   * Recomputes dp sizes from real pixel counts and the physical diagonal from pixels per inch,
   * then formats three label/value pairs.
   */
  public static String getDisplayInfo(Configuration co, DisplayMetrics dm) {
    int configWidthDp = co.screenWidthDp;
    int configHeightDp = co.screenHeightDp;
    int widthPx = dm.widthPixels;
    int heightPx = dm.heightPixels;
    int densityDpi = dm.densityDpi;
    float xdpi = dm.xdpi;
    float ydpi = dm.ydpi;
    // Pixels per dp (unit 1 is dip). Dividing real pixels by it gives dp, e.g. 1080 px at 2.75
    // gives 392.7, rounded to 393.
    float scale = TypedValue.applyDimension(1, 1f, dm);
    int widthDp = Math.round((float) widthPx / scale);
    int heightDp = Math.round((float) heightPx / scale);
    // Diagonal in inches, rounded to two decimals. For example, 1080 × 2400 px at 400 dpi on both
    // axes gives 2.7 and 6.0 inches; sqrt(43.29) ≈ 6.5795, printed as 6.58.
    float screenInches =
      Math.round(Math.sqrt(
          Math.pow((double) widthPx / xdpi, 2.0) +
          Math.pow((double) heightPx / ydpi, 2.0)) * 100.0) /
      100.0F;
    String DISPLAY_INFO = LogUtils.concat("", densityDpi);

    // When densityDpi equals both physical dpis, only it is printed. Otherwise the text becomes
    // densityDpi / xdpi / ydpi, e.g. 440 / 397.565 / 398.5.
    if ((float) densityDpi != xdpi ||
        (float) densityDpi != ydpi) {
      DISPLAY_INFO = DISPLAY_INFO + " / " + xdpi + " / " + ydpi;
    }

    String configurationDimensions = "";

    // The Configuration dp sizes are appended in parentheses only when they differ from the dp
    // computed from real pixels.
    if (widthDp != configWidthDp ||
        heightDp != configHeightDp) {
      configurationDimensions =
        " (" + ViewUtils.join(" / ", Integer.valueOf(configWidthDp), Integer.valueOf(configHeightDp)) + ")";
    }

    String DISPLAY_METRICS =
      ViewUtils.formatPairs(new Object[]{"Display widthDp/heightDp",
                                ViewUtils.join(" / ", widthDp, heightDp) + configurationDimensions,
                                "Display widthPx/heightPx", ViewUtils
                                                            .join(" / ",
                                      widthPx, heightPx), "Display screen inches/density dpi",
                                (ViewUtils.formatDecimal(screenInches) + " / " + DISPLAY_INFO)});
    return DISPLAY_METRICS;
  }

  public static String getDeviceInfo() {
    // Joins the Android release name and the formatted SDK level with a space.
    String androidInfo = Build.VERSION.RELEASE + " " + ViewUtils.formatNumber(Build.VERSION.SDK_INT);
    String deviceManufacturer = "Device Manufacturer";
    String deviceBrand = "Device Brand";
    String deviceModel = "Device Model";
    String deviceDesign = "Device Design";
    String deviceAndroid = "Device Android";
    String deviceInfo =
      ViewUtils.formatPairs(new Object[]{deviceManufacturer, Build.MANUFACTURER, deviceBrand, Build.BRAND, deviceModel, Build.MODEL, deviceDesign, Build.DEVICE, deviceAndroid, androidInfo});
    return deviceInfo;
  }

  /**
   * Sizes the panel images from the shorter configured screen side. applyDimension converts dp to
   * pixels, so widthInDp and heightInDp actually hold pixels.
   */
  public static void adjustImageSizes(Resources res, boolean gone, ImageView imageView1, ImageView imageView2) {
    Configuration co = res.getConfiguration();
    DisplayMetrics dm = res.getDisplayMetrics();
    int width = co.screenWidthDp;
    int height = co.screenHeightDp;
    boolean landscape = (width > height);
    float widthInDp = TypedValue.applyDimension(1, width, dm);
    float heightInDp = TypedValue.applyDimension(1, height, dm);
    // Landscape uses the height and portrait the width, so the base is always the shorter side;
    // e.g. 360 dp at density 3 gives 1080 px.
    int size = (int) (float) (landscape ? heightInDp : widthInDp);
    int width1 = 0;

    // When gone is set, the first image is hidden and only the second is resized, to three
    // quarters of the base. For example, 1080 - 270 = 810 px; integer division drops any
    // remainder.
    if (gone) {
      width1 = size - size / 4;
      imageView1.setVisibility(View.GONE);
    } else {
      // Otherwise both images get one third of the base, e.g. 360 px, and the first image is made
      // visible again.
      width1 = size / 3;
      ViewUtils.setSize(imageView1, width1);
      imageView1.setVisibility(View.VISIBLE);
    }

    ViewUtils.setSize(imageView2, width1);
  }

  /**
   * If imageView1 is visible, it is hidden, imageView2 is enlarged, and the label shows
   * primaryLabel with an AboutClickListener for index 0. If imageView1 is hidden, it is shown
   * again at one third size and the label is hidden.
   */
  public static void setupFirstToggle(AboutActivity aboutActivity, ImageView imageView1, ImageView imageView2, TextView textView) {
    Resources res = aboutActivity.getResources();
    boolean param = ViewUtils.isVisible(imageView1);

    if (param) {
      textView.setText(primaryLabel);
      textView.setOnClickListener(new AboutClickListener(aboutActivity, 0));
    }

    ViewUtils.setVisible(textView, param);
    adjustImageSizes(res, param, imageView1, imageView2);
  }

  /**
   * Works like setupFirstToggle, but with secondaryLabel and listener index 1.
   */
  public static void setupSecondToggle(AboutActivity aboutActivity, ImageView imageView1, ImageView imageView2, TextView textView) {
    Resources res = aboutActivity.getResources();
    boolean param = ViewUtils.isVisible(imageView1);

    if (param) {
      textView.setText(secondaryLabel);
      textView.setOnClickListener(new AboutClickListener(aboutActivity, 1));
    }

    ViewUtils.setVisible(textView, param);
    adjustImageSizes(res, param, imageView1, imageView2);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    Log.d("AboutActivity___", "activity onCreate: " + savedInstanceState);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_about);
    // Registers the activity with UserActionTracker before any view is wired; onPause and onResume
    // report the later lifecycle steps.
    UserActionTracker.onActivityCreate(this);
    ViewUtils.setupActivity(this);
    Context view = getApplicationContext();
    Resources res = view.getResources();
    // The localized resources supply only the action texts handed to listeners; when AppMain
    // returns null, the app resources are used instead.
    Resources localizedResources = AppMain.getSpeechLocalizedResources(view);

    if (localizedResources == null) {
      localizedResources = res;
    }

    View mainLayout = findViewById(R.id.mainLayout);
    AppMain.setupWindowInsets(mainLayout);
    this.panelImageOne = (ImageView) findViewById(R.id.imageOne);
    this.panelImageTwo = (ImageView) findViewById(R.id.imageTwo);

    ConstraintLayout mainContainer = findViewById(R.id.mainContainer);
    this.toggleLabel = (TextView) findViewById(R.id.toggleLabel);
    ViewUtils.setUnderlined(this.toggleLabel, true);

    TextView actionLabel = (TextView) findViewById(R.id.actionLabel);
    TextView appTitleText = (TextView) findViewById(R.id.appTitle);
    TextView appNameText = (TextView) findViewById(R.id.appName);
    ImageButton shareButton = (ImageButton) findViewById(R.id.shareButton);
    CheckBox diagnosticsToggle = (CheckBox) findViewById(R.id.diagnosticToggle);
    TextView diagnosticsText = (TextView) findViewById(R.id.diagnosticInfo);
    TextView supportText = (TextView) findViewById(R.id.supportText);

    // These must be set before any toggle helper runs, because the helpers read primaryLabel and
    // secondaryLabel.
    appTitle = res.getString(2131755047);
    primaryLabel = res.getString(2131755134) + " " + res.getString(2131755467);
    secondaryLabel = res.getString(2131755134) + " " + res.getString(2131755458);

    String supportContentText =
      ViewUtils.joinStrings(res, 2131755055, 2131755056, 2131755054);
    String actionText = res.getString(2131755187);

    String actionTextLower = actionText;
    // Makes the label end with a colon. A text already ending in ':' is kept as is, any other text
    // gains one, and an empty text (len is -1) becomes ':'.
    int len = actionText.length() - 1;

    if (len < 0 || actionText.charAt(len) != ':') {
      actionTextLower = actionText + ":";
    }

    String localizedActionText = localizedResources.getString(2131755187);
    String clickLabel = localizedResources.getString(2131755047);
    // Four localized texts, the first two formatted as label : value, handed to the
    // ActionClickListener on the icon and the title.
    String[] actions = new String[]
    {
      localizedResources.getString(2131755037) + " : " + clickLabel,
      localizedResources.getString(2131755038) + " : " + "Northwind Apps",
      localizedResources.getString(2131755054),
      localizedResources.getString(2131755187)
    };

    ViewUtils.setImage(R.drawable.ic_info_outline_white_48dp, this.panelImageOne);
    ViewUtils.setImage(R.drawable.ic_projects_white_48dp, this.panelImageTwo);

    TextView diamondIcon = (TextView) findViewById(R.id.aboutIcon);
    TextView diamondLabel = (TextView) findViewById(R.id.diamondTextLabel);
    diamondLabel.setText(appTitle);

    TextView versionLabel = (TextView) findViewById(R.id.diamondTextVersionLabel);
    versionLabel.setText("1.10.77r1-free");

    TextView brandLabel = (TextView) findViewById(R.id.diamondTextBrandLabel);
    TextView brandText = (TextView) findViewById(R.id.diamondTextBrand);
    brandText.setText("Northwind Apps");

    ImageView infoIcon = (ImageView) findViewById(R.id.InfoFAB);
    supportText.setText(supportContentText);
    actionLabel.setText(actionTextLower);

    String appNameString = res.getString(2131755058);
    appNameText.setText(appNameString);

    // Diagnostics are computed once here and are not refreshed on resume.
    showDiagnostics(this, diagnosticsText);
    // The screen starts with both panel images visible, each at one third of the shorter screen
    // side.
    adjustImageSizes(res, false, this.panelImageOne, this.panelImageTwo);

    this.panelImageOne.setOnLongClickListener(new LongClickHandler(this, 0));
    this.panelImageOne.setOnClickListener(new AboutPanelClickListener(this, this, 0));
    this.panelImageTwo.setOnLongClickListener(new LongClickHandler(this, 1));
    this.panelImageTwo.setOnClickListener(new AboutPanelClickListener(this, this, 1));

    mainContainer.setOnClickListener(new AboutClickListener(this, 2));

    // One listener instance, built with appNameString and 2, serves the share button, the app name
    // and the app title.
    AboutActionClickListener aboutClickListener = new AboutActionClickListener(this, appNameString, 2);

    shareButton.setOnClickListener(aboutClickListener);
    appNameText.setOnClickListener(aboutClickListener);
    appTitleText.setOnClickListener(aboutClickListener);

    diagnosticsToggle.setOnCheckedChangeListener(new ChipCheckedListener(diagnosticsText, 0));
    diagnosticsText.setOnClickListener(new AboutPanelClickListener(this, this, diagnosticsText));

    ActionClickListener actionClickListener = new ActionClickListener(actions, 0);
    diamondIcon.setOnClickListener(actionClickListener);
    diamondLabel.setOnClickListener(actionClickListener);

    // brandText and brandLabel share one listener built with createStringText and 0; the info icon
    // gets a separate one built with websiteString and 1.
    String createStringText = res.getString(2131755060);
    ViewUtils.setUnderlined(brandText, true);

    AboutActionClickListener aboutActionClickListener2 = new AboutActionClickListener(this, createStringText, 0);
    brandText.setOnClickListener(aboutActionClickListener2);
    brandLabel.setOnClickListener(aboutActionClickListener2);

    ActionClickListener actionClickListener2 = new ActionClickListener(localizedActionText, 1);
    actionLabel.setOnClickListener(actionClickListener2);

    String websiteString = res.getString(2131755061);
    infoIcon.setOnClickListener(new AboutActionClickListener(this, websiteString, 1));
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // If both images are visible, the menu item goes back. Otherwise the non-visible image is
    // passed as imageView1 to a toggle helper. The helper makes it visible, sizes both images to
    // one third and hides the label.
    if (ViewUtils.isVisible(this.panelImageOne) && ViewUtils.isVisible(this.panelImageTwo)) {
      super.onBackPressed();
    } else if (ViewUtils.isVisible(this.panelImageTwo)) {
      setupSecondToggle(this, this.panelImageOne, this.panelImageTwo, this.toggleLabel);
    } else {
      setupFirstToggle(this, this.panelImageTwo, this.panelImageOne, this.toggleLabel);
    }

    // The superclass handler still runs after onBackPressed, and its result is returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onPause() {
    // Pause and resume are reported to UserActionTracker before the superclass handler runs.
    UserActionTracker.onActivityPause(this);
    super.onPause();
  }

  @Override
  public final void onResume() {
    UserActionTracker.onActivityResume(this);
    super.onResume();
  }
}
