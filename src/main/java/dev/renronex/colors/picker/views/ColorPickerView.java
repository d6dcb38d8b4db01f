/*
 * Compound view that inflates a layout holding three sliders and keeps their number readouts and
 * swatches in step with them. A single change listener is shared by all three sliders, so any move
 * runs update, which re-reads every value, writes it as text and recolours four ColorIconViews:
 * one per pure channel and one for the mix. getColor and setColor convert between the sliders and
 * a ColorCompat, and setColor reaches update through the same listeners.
 */
package dev.renronex.colors.picker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import dev.renronex.colors.picker.compat.ColorCompat;
import dev.renronex.redm.R;

/**
 * Three sliders for red, green and blue with their values, a swatch per component and one for the
 * resulting colour.
 */
public class ColorPickerView extends LinearLayout {
    private final Slider red, green, blue;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this with attachToRoot true makes the inflated views children of this layout,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.color_picker_view, this, true);
        red = findViewById(R.id.color_picker_slider_red);
        green = findViewById(R.id.color_picker_slider_green);
        blue = findViewById(R.id.color_picker_slider_blue);
        Slider.OnChangeListener listener = (slider, value, fromUser) -> update();
        red.addOnChangeListener(listener);
        green.addOnChangeListener(listener);
        blue.addOnChangeListener(listener);
        // Runs once here so the readouts and swatches match the sliders' starting values before
        // any change event arrives.
        update();
    }

    private void update() {
        // Slider values are floats; the casts truncate them, so 127.9 is shown and painted as 127.
        int r = (int) red.getValue(), g = (int) green.getValue(), b = (int) blue.getValue();
        ((TextView) findViewById(R.id.color_picker_slider_red_value)).setText(String.valueOf(r));
        ((TextView) findViewById(R.id.color_picker_slider_green_value)).setText(String.valueOf(g));
        ((TextView) findViewById(R.id.color_picker_slider_blue_value)).setText(String.valueOf(b));
        ((ColorIconView) findViewById(R.id.color_picker_equals_red)).setColor(Color.rgb(r, 0, 0));
        ((ColorIconView) findViewById(R.id.color_picker_equals_green)).setColor(Color.rgb(0, g, 0));
        ((ColorIconView) findViewById(R.id.color_picker_equals_blue)).setColor(Color.rgb(0, 0, b));
        ((ColorIconView) findViewById(R.id.color_picker_equals_sum)).setColor(Color.rgb(r, g, b));
    }

    public ColorCompat getColor() {
        return ColorCompat.valueOf((int) red.getValue(), (int) green.getValue(), (int) blue.getValue());
    }

    public void setColor(ColorCompat color) {
        red.setValue(color.red);
        green.setValue(color.green);
        blue.setValue(color.blue);
    }
}
