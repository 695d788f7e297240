/*
 * Applies an image resource, a background resource or a visibility value to an ImageView from a
 * posted task: kind 0 sets the image, 1 sets the background, and any other kind passes the int to
 * ViewUtils.setVisibility.
 */
package app.speech;

import android.widget.ImageView;

import app.remote.ViewUtils;

public final class ImageSetterRunnable implements Runnable {
    public final int kind;
    public final int resourceId;
    public final ImageView view;

    /**
     * This form sets kind 2, so the int is treated as a visibility value, not a resource id.
     */
    public ImageSetterRunnable(int resourceId, ImageView view) {
        this.kind = 2;
        this.resourceId = resourceId;
        this.view = view;
    }
    public ImageSetterRunnable(ImageView view, int resourceId, int kind) {
        this.kind = kind;
        this.view = view;
        this.resourceId = resourceId;
    }

    @Override
    public void run() {
        int resourceId = this.resourceId;
        ImageView view = this.view;
        switch (kind) {
            case 0:
                view.setImageResource(resourceId); break;
            case 1:
                view.setBackgroundResource(resourceId); break;
            default:
                ViewUtils.setVisibility(resourceId, view); break;
        }
    }

} // END of ImageSetterRunnable
