/*
 * Keeps running statistics for a stream of integer samples: count, sum, first, last, minimum and
 * maximum, plus the times of the extremes. The statistics persist in SharedPreferences as one
 * string of ten semicolon-separated fields. The reading constructor restores that string and folds
 * in a new sample, while save writes it back, so both must keep the same field order. The static
 * helpers format summary lines for three statistic sets from BatteryMonitor: temperatures in
 * tenths of a degree and voltages in thousandths of a volt.
 */
package app.speech;

import android.content.SharedPreferences;

import app.remote.ViewUtils;

public final class BatteryAnalyzeProperty
{
    public long mCreateDate;
    public long mChangeDate;
    public boolean mDataSaved;
    public int mFirstValue;
    public int lastValue;
    public int minValue;
    public int maxValue;
    public int sizeValues;
    public long sumValues;
    public int avgValue;
    public long minDate;
    public long maxDate;

    /**
     * Starts a set holding one sample, so first, last, minimum, maximum and average all equal that
     * value.
     */
    public BatteryAnalyzeProperty(final int mFirstValue, final long mCreateDate) {
        this.mCreateDate = mCreateDate;
        this.mChangeDate = mCreateDate;
        this.minDate = mCreateDate;
        this.maxDate = mCreateDate;
        this.mDataSaved = false;
        this.mFirstValue = mFirstValue;
        this.lastValue = mFirstValue;
        this.minValue = mFirstValue;
        this.maxValue = mFirstValue;
        this.sizeValues = 1;
        this.sumValues = mFirstValue;
        this.avgValue = mFirstValue;
    }

    /**
     * If the key is absent or holds fewer than ten fields, the set starts fresh from date and
     * value. Otherwise it restores the stored fields, stamps date as the change date and adds
     * value as a new sample.
     */
    public BatteryAnalyzeProperty(final SharedPreferences sharedPreferences, final String key, final long date, final int value) {
        String[] parts = null;
        final String string = sharedPreferences.getString(key, null);
        if (string != null) {
            final char[] charArray = string.toCharArray();
            // The separator count sizes the split; a string with no separator becomes one field
            // and is later discarded as too short.
            int separators = 0;
            for (final char c : charArray) {
                if (';' == c) {
                    separators++;
                }
            }
            if (separators == 0) {
                parts = new String[] { string.trim() };
            }
            else {
                parts = ViewUtils.split(string, ';', separators);
            }
            int length = parts.length;
            // An 8-field record is widened to the 10-field layout; min and max dates take the change date
            if (8 == length) {
                final String[] widened = new String[10];
                widened[0] = parts[0];
                widened[1] = parts[1];
                widened[2] = parts[2];
                widened[3] = parts[3];
                // In the 8-field layout the minimum and maximum sit at 4 and 5 and the first and
                // last values at 6 and 7, so they are swapped into the 10-field slots.
                widened[4] = parts[6];
                widened[5] = parts[7];
                widened[6] = parts[4];
                widened[7] = parts[5];
                widened[8] = parts[1];
                widened[9] = parts[1];
                parts = widened;
                length = 10;
            }
            // Records of more than ten fields are accepted, and the extra fields are ignored.
            if (10 > length) {
                parts = null;
            }
        }
        if (parts == null) {
            this.mCreateDate = date;
            this.mChangeDate = date;
            this.minDate = date;
            this.maxDate = date;
            this.mDataSaved = false;
            this.mFirstValue = value;
            this.lastValue = value;
            this.minValue = value;
            this.maxValue = value;
            this.sizeValues = 1;
            this.sumValues = value;
            this.avgValue = value;
            return;
        }
        String field = parts[0];
        // A null field leaves its member at the Java default of zero.
        if (field != null) {
            this.mCreateDate = ViewUtils.parseLong(field);
        }
        field = parts[1];
        if (field != null) {
            this.mChangeDate = ViewUtils.parseLong(field);
        }
        field = parts[2];
        if (field != null) {
            this.sizeValues = ViewUtils.parseInt(field);
        }
        field = parts[3];
        if (field != null) {
            this.sumValues = ViewUtils.parseLong(field);
        }
        field = parts[4];
        if (field != null) {
            this.mFirstValue = ViewUtils.parseInt(field);
        }
        field = parts[5];
        if (field != null) {
            this.lastValue = ViewUtils.parseInt(field);
        }
        field = parts[6];
        if (field != null) {
            this.minValue = ViewUtils.parseInt(field);
        }
        field = parts[7];
        if (field != null) {
            this.maxValue = ViewUtils.parseInt(field);
        }
        field = parts[8];
        if (field != null) {
            this.minDate = ViewUtils.parseLong(field);
        }
        field = parts[9];
        if (field != null) {
            this.maxDate = ViewUtils.parseLong(field);
        }
        // The change date must be set before addValue, because a new minimum or maximum takes its
        // date from mChangeDate.
        this.mChangeDate = date;
        this.mDataSaved = false;
        this.addValue(value);
    }

    public static String appendTemperature(final String s, final BatteryAnalyzeProperty batteryAnalyzeProperty) {
        if (batteryAnalyzeProperty == null) {
            return s;
        }
        // avgValue is refreshed only by updateAverage, so it is recomputed before it is printed.
        batteryAnalyzeProperty.updateAverage();
        // Fahrenheit is computed in the same 0.1 scale as the stored values
        return s + '\n' + ViewUtils.formatLine(new StringBuilder(ViewUtils.formatDate(batteryAnalyzeProperty.mCreateDate)).append(' ').append(BatteryState.formatTemperature(batteryAnalyzeProperty.minValue)).append('/').append(BatteryState.formatTemperature(batteryAnalyzeProperty.avgValue)).append('/').append(BatteryState.useFahrenheit ? (ViewUtils.formatScaled(Math.round(batteryAnalyzeProperty.maxValue * 9.0f / 5.0f + ViewUtils.inverseScale(0.1f) * 32), 0.1f) + "°F") : (ViewUtils.formatScaled(batteryAnalyzeProperty.maxValue, 0.1f) + "°C")).toString());
    }

    /**
     * Only entries 1 to 3 are changed, so the array needs at least four slots; a null statistic
     * set leaves its entry as it was.
     */
    public static void appendTemperatures(final String[] array) {
        final BatteryAnalyzeProperty[] array2 = { BatteryMonitor.temperatureAverageData, BatteryMonitor.temperatureAverage, BatteryMonitor.plugTemperatureAverage };
        array[1] = appendTemperature(array[1], array2[0]);
        array[2] = appendTemperature(array[2], array2[1]);
        array[3] = appendTemperature(array[3], array2[2]);
    }

    public static String appendVoltage(final String s, final BatteryAnalyzeProperty batteryAnalyzeProperty) {
        if (batteryAnalyzeProperty == null) {
            return s;
        }
        batteryAnalyzeProperty.updateAverage();
        final String createDate = ViewUtils.formatDate(batteryAnalyzeProperty.mCreateDate);
        final int minValue = batteryAnalyzeProperty.minValue;
        final int avgValue = batteryAnalyzeProperty.avgValue;
        final int maxValue = batteryAnalyzeProperty.maxValue;
        // The line reads date, then minimum/average/maximum, with each value scaled by 0.001 and a
        // V after the last.
        return s + '\n' + ViewUtils.formatLine(createDate + ' ' + (ViewUtils.formatScaled(minValue, 0.001f) + '/' + ViewUtils.formatScaled(avgValue, 0.001f) + '/' + (ViewUtils.formatScaled(maxValue, 0.001f) + 'V')));
    }

    public static void appendVoltages(final String[] array) {
        final BatteryAnalyzeProperty[] array2 = { BatteryMonitor.voltageAverageData, BatteryMonitor.voltageAverage, BatteryMonitor.plugVoltageAverage };
        array[1] = appendVoltage(array[1], array2[0]);
        array[2] = appendVoltage(array[2], array2[1]);
        array[3] = appendVoltage(array[3], array2[2]);
    }

    /**
     * An empty set averages to 0 instead of dividing by zero; the division truncates, so a sum of
     * 95 over 10 samples gives 9.
     */
    public final void updateAverage() {
        if (this.sizeValues == 0) {
            this.avgValue = 0;
            return;
        }
        this.avgValue = (int)(this.sumValues / this.sizeValues);
    }

    public final void addValue(final int lastValue) {
        // Shrink count and sum by a tenth before the count overflows
        if (this.sizeValues == Integer.MAX_VALUE) {
            // At Integer.MAX_VALUE, the reduction is 214748364 and the count becomes 1932735283;
            // the sum also drops by a tenth, so the average stays about the same.
            final int reduction = this.sizeValues / 10;
            this.sizeValues -= reduction;
            this.sumValues -= this.sumValues / 10L;
        }
        this.lastValue = lastValue;
        this.sumValues += lastValue;
        ++this.sizeValues;
        // A new maximum returns early, so the minimum check runs only when the value does not
        // raise the maximum.
        if (lastValue > this.maxValue) {
            this.maxValue = lastValue;
            this.maxDate = this.mChangeDate;
            return;
        }
        if (lastValue < this.minValue) {
            this.minValue = lastValue;
            this.minDate = this.mChangeDate;
        }
    }

    public final void save(final SharedPreferences sharedPreferences, final String s) {
        // The field order must match the indices read by the SharedPreferences constructor.
        final String serialized = ViewUtils.join(';', this.mCreateDate, this.mChangeDate, this.sizeValues, this.sumValues, this.mFirstValue, this.lastValue, this.minValue, this.maxValue, this.minDate, this.maxDate);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(s, serialized);
        // commit writes synchronously, and mDataSaved is set only after it returns.
        edit.commit();
        this.mDataSaved = true;
    }

    @Override
    public final String toString() {
        return "BatteryAnalyzeProperty{mCreateDate=" + ViewUtils.formatDateTime(this.mCreateDate) + ", mChangeDate=" + ViewUtils.formatDateTime(this.mChangeDate) + ", mDataSaved=" + this.mDataSaved + ", sizeValues=" + this.sizeValues + ", sumValues=" + this.sumValues + ", mFirstValue=" + this.mFirstValue + ", lastValue=" + this.lastValue + ", minValue=" + this.minValue + ", maxValue=" + this.maxValue + ", minDate=" + this.minDate + ", maxDate=" + this.maxDate + ", avgValue=" + this.avgValue + '}';
    }
}
