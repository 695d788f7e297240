/*
 * Shows three text lines with three icons. Text given before the view exists is kept in the line
 * fields and applied in onViewCreated; text given later goes straight to the TextViews. An
 * optional resize scales the container, the icons and the text from one base height.
 */
package app.speech;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.remote.ViewUtils;

public class BatteryInfoFragment extends Fragment {
    /**
     * enableResize and height are read only in onViewCreated, so they must be set before the view
     * is created to take effect.
     */
    public boolean enableResize;
    public int height;
    public String firstLine;
    public String secondLine;
    public String thirdLine;
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;
    public ViewGroup container;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The container is kept for resizeViews and setResizeEnabled.
        this.container = container;
        return layoutInflater.inflate(2131492920, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        this.secondText = view.findViewById(2131296930);
        this.firstText = view.findViewById(2131296932);
        this.thirdText = view.findViewById(2131296931);
        this.firstIcon = view.findViewById(2131296598);
        this.secondIcon = view.findViewById(2131296600);
        this.thirdIcon = view.findViewById(2131296599);
        this.secondText.setText(this.secondLine);
        this.firstText.setText(this.firstLine);
        this.thirdText.setText(this.thirdLine);
        // Resizing happens only when it is enabled and a positive height was given.
        if (this.enableResize && this.height > 0) {
            this.resizeViews(this.height);
        }
        ViewUtils.setResizeEnabled(this.enableResize, view, this.container);
    }

    /**
     * Requires the views from onViewCreated and a non-null container. For n2 = 50, the container
     * becomes 80 px high, each icon 40 by 40, and each text 50 px, since text size unit 0 is
     * pixels.
     */
    public final void resizeViews(final int n2) {
        final float n3 = n2;
        final ViewGroup container = this.container;
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = (int)(n3 * 1.6f);
        container.setLayoutParams(layoutParams);
        final int n4 = (int)(n3 * 0.8f);
        final ImageView imageView = this.firstIcon;
        final ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
        layoutParams2.height = n4;
        layoutParams2.width = n4;
        imageView.setLayoutParams(layoutParams2);
        final ImageView imageView2 = this.secondIcon;
        final ViewGroup.LayoutParams layoutParams3 = imageView2.getLayoutParams();
        layoutParams3.height = n4;
        layoutParams3.width = n4;
        imageView2.setLayoutParams(layoutParams3);
        final ImageView imageView3 = this.thirdIcon;
        final ViewGroup.LayoutParams layoutParams4 = imageView3.getLayoutParams();
        layoutParams4.height = n4;
        layoutParams4.width = n4;
        imageView3.setLayoutParams(layoutParams4);
        this.secondText.setTextSize(0, n3);
        this.firstText.setTextSize(0, n3);
        this.thirdText.setTextSize(0, n3);
    }

    /**
     * Needs at least three entries. Before onViewCreated the TextViews are null, so only the
     * strings are stored and shown later.
     */
    public final void setTexts(final String[] array) {
        this.firstLine = array[0];
        final TextView firstText = this.firstText;
        if (firstText != null) {
            firstText.setText(this.firstLine);
        }
        this.secondLine = array[1];
        final TextView secondText = this.secondText;
        if (secondText != null) {
            secondText.setText(this.secondLine);
        }
        this.thirdLine = array[2];
        final TextView thirdText = this.thirdText;
        if (thirdText != null) {
            thirdText.setText(this.thirdLine);
        }
    }
}
