package app.speech;

import androidx.preference.Preference;

import java.io.Serializable;
import java.util.Calendar;

import app.remote.ViewUtils;
import log.LogUtils;
import vellavio.battery.SettingsActivity;

@SuppressWarnings("boxing")
public final class PrefChangeHandler implements e0.k_2, h2.y_2, w0.k_2 {

    /**
     * Kind 0 is the speak-time switch and any other value the changed-events list for a(); b()
     * routes kinds 5 to 8 to their own callback, and every other kind to g().
     */
    public final int kind;

    public PrefChangeHandler(final int kind) {
        this.kind = kind;
    }

    @Override
    public void a(Preference pref, Serializable newValue) {
        // Kind 0 gets a Boolean newValue, every other kind a String that is parsed as an int.
        if (kind == 0) {
            final boolean b = (((Boolean) newValue)).booleanValue();
            LogUtils.logBoolean("changePrefAddSpeakTime: ", "SettingsActivity___", b);

            BatteryMonitor.showClock = b;
            // When the option is turned on, the current time is spoken once right away, but only
            // if speech is available.
            if (b) {
                if (SpeechEngine.isSpeakAvailable()) {
                    final Calendar c = Calendar.getInstance();
                    // HOUR_OF_DAY gives the 24-hour value, e.g. 14 for 2 PM.
                    final int hours = c.get(Calendar.HOUR_OF_DAY);
                    final int minutes = c.get(Calendar.MINUTE);
                    SpeechEngine.speakText(SpeechEngine.hourUnit + "  :  " + ViewUtils.formatTime(hours, minutes));
                }
            }
        } else {
            final int newValue1 = SettingsActivity.parseIntSafe((String) newValue);
            LogUtils.logInt(newValue1, "changePrefChangedEvents: ", "SettingsActivity___");
            BatteryMonitor.lastChargeLevel = newValue1;
        }
    }

    @Override
    public void b(w0.j_2 listener, w0.l_2 event) {
        switch (kind) {
        case 5:
            listener.a(event);
            break;
        case 6:
            listener.b(event);
            break;
        case 7:
            listener.c(event);
            break;
        case 8:
            listener.e();
            break;
        default:
            listener.g();
        }
    }

}
