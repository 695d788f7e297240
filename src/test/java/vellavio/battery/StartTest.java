/*
 * Runs the app's start end to end under Robolectric with native graphics, so drawing produces real
 * pixels. A sticky battery reading is sent, the launcher activity from the manifest is started,
 * and a second reading is sent. The window is laid out at 480x800, its shown texts are printed, a
 * PNG screenshot is written, and the displayed values are checked.
 */
package vellavio.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import app.speech.BatteryEvent;
import app.speech.BatteryState;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: launcher screen from the manifest, a battery broadcast, its texts and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must name AppMain as the application class.
        assertEquals(AppMain.class, app.getClass());
        // The system always holds a sticky battery reading before an app starts.
        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 250, 3900));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is resolved through the manifest's launch intent; the cast below fails if
        // the launcher is not BatteryActivity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        BatteryActivity main = (BatteryActivity) Robolectric.buildActivity(type, launch).setup().get();

        app.sendStickyBroadcast(battery(76, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 312, 4123));
        // Two seconds of looper time let the broadcast receiver and any delayed view updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = main.getWindow().getDecorView();
        // Exact specs fix the view tree at the bitmap's size, so the drawing fills the 480x800
        // screenshot.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        print(root);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; if the target directory does not exist,
        // the stream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("76", main.percentText.getText().toString());
        assertEquals(BatteryEvent.getTypeTwoEvent(BatteryManager.BATTERY_STATUS_CHARGING).getDisplayText(), main.statusText.getText());
        assertEquals(BatteryEvent.getTypeThreeEvent(BatteryManager.BATTERY_HEALTH_GOOD).getDisplayText(), main.healthText.getText());
        assertEquals(BatteryEvent.getTypeFourEvent(BatteryManager.BATTERY_PLUGGED_AC).getDisplayText(), main.plugText.getText());
        // Temperature 312 is in tenths of a degree, so 31.2 °C; in Fahrenheit 31.2 × 9/5 + 32 =
        // 88.16, shown as 88.2.
        assertEquals(BatteryState.useFahrenheit ? "88.2 °F" : "31.2 °C", main.batteryTemperatureElementValue.getText());
        // Voltage 4123 is in millivolts, shown as 4.123 V.
        assertEquals("4.123 V", main.voltageView.getText());
        assertEquals("Li-ion", main.technologyView.getText());
    }

    /**
     * With scale 100 the level equals the percentage; health is always GOOD and technology is
     * always "Li-ion".
     */
    static Intent battery(int level, int status, int plugged, int temperature, int voltage) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /** Prints id and text of every shown text view. */
    private static void print(View view) {
        // Hidden and empty text views are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            // A view without an id prints "-", since getResourceEntryName cannot look up NO_ID.
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
