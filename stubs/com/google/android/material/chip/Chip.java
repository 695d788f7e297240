// Stand-in for Material's Chip (Material's resources do not compile with aapt v1): only what
// ChipCheckedListener uses, a checkable TextView and the chip's own checked-change listener field v.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

public class Chip extends AppCompatCheckBox {
    public CompoundButton.OnCheckedChangeListener v;

    public Chip(Context context) {
        super(context);
    }

    /**
     * Chip attributes in attrs go unread here.
     */
    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
