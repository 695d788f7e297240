package app.speech;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.compat.ServiceCache;
import app.compat.ServiceLookup;
import app.remote.ViewUtils;
import vellavio.battery.R;

/**
 * Posted view action: 0 starts an animated background, 1 shows the keyboard hint, 2 enables the
 * view, anything else asks for the soft keyboard.
 */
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
                // Backgrounds of any other type are left alone.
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
                int sdk = Build.VERSION.SDK_INT;
                Object imm;
                // From M on the service is looked up by class; older releases go through the
                // cached service-name map.
                if (sdk >= Build.VERSION_CODES.M) {
                    imm = ServiceLookup.getSystemService(context1, InputMethodManager.class);
                } else {
                    String serviceName;
                    if (sdk >= Build.VERSION_CODES.M) {
                        serviceName = ServiceLookup.getSystemServiceName(context1, InputMethodManager.class);
                    } else {
                        serviceName = (String) ServiceCache.serviceNames.get(InputMethodManager.class);
                    }
                    // An unknown name gives null here, and the cast call below then throws.
                    imm = serviceName != null ? context1.getSystemService(serviceName) : null;
                }
                ((InputMethodManager) imm).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }

} // END of ViewActionRunnable
