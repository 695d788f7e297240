/*
 * Performs one view action from a posted task, chosen by kind: start an animated background, toast
 * the keyboard-dialog message, re-enable the view, or show the soft keyboard for it.
 */
package app.speech;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import app.remote.ViewUtils;
import vellavio.battery.R;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewActionRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        View view = this.view;
        switch (kind) {
            case 0:
                Drawable background = view.getBackground();
                // Any other kind of background is left alone.
                if (background instanceof AnimatedVectorDrawable) {
                    ((AnimatedVectorDrawable) background).start();
                }
                break;
            case 1:
                final Context context = view.getContext();
                ViewUtils.showToast(context, context.getString(R.string.msg_keyboard_dialog));
                break;
            case 2:
                view.setEnabled(true);
                break;
            default:
                final Context context1 = view.getContext();
                // Looks up the InputMethodManager through the view's own context. SHOW_IMPLICIT
                // marks the request as not made explicitly by the user.
                Object imm = ContextCompat.getSystemService(context1, InputMethodManager.class);
                ((InputMethodManager) imm).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }

} // END of ViewActionRunnable
