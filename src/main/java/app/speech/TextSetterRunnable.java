/*
 * Sets a fixed text on a TextView from a posted task.
 */
package app.speech;

import android.widget.TextView;

public final class TextSetterRunnable implements Runnable {
    public final TextView view;
    public final String text;
    public final int kind;

    public TextSetterRunnable(TextView view, String text, int kind) {
        this.kind = kind;
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        // Both branches set the same text, so kind does not change the result.
        switch (kind) {
            case 0:
                view.setText(text); break;
            default:
                view.setText(text); break;
        }
    }

} // END of TextSetterRunnable
