/*
 * Builds one row of a settings screen as a ConstraintLayout that inflates its own child layout,
 * reads its setup from XML attributes, and shows a title, an optional description and icon, an
 * optional switch, and up to two sliders, each either single-value or range. The constructor does
 * all the setup: it stores attributes in public fields, shows or hides child views from them, then
 * registers the slider label formatters and the switch and click forwarding. Most fields are read
 * only there, so changing them later does not update the views. The exceptions are the listeners,
 * the two format resource ids read on every slider change, and the flags read again by
 * setOnSettingClickListener. The row saves its switch and slider state in a Bundle and stops its
 * children from saving their own.
 */
package dev.renronex.redm.views;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;

import dev.renronex.redm.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Each control is created by the inflated layout, and Binding gives typed handles to those
 * children.
 */
public class SettingsElement extends ConstraintLayout {
    /**
     * Set as the first step of the constructor, before any attribute is read, so every later step
     * can use the child views.
     */
    public SettingsElement.Binding binding = null;

    public String titleText = "Setting title";
    public String descriptionText = null;
    public Drawable icon = null;
    public Drawable actionIcon = null;
    public boolean removeActionIcon = false;
    public boolean hasSwitch = false;

    /**
     * Opaque white is the default and also acts as the "not set" marker: the tint step near the
     * end of the constructor runs only when this value differs from it, so an attribute of exactly
     * opaque white leaves the layout's own colors in place.
     */
    public int textAndIconsColorInt = 0xFFFFFFFF;

    public boolean hasSlider = false;
    public boolean sliderIsRange = false;
    public float sliderMinValue = 0f;
    public float sliderMaxValue = 0f;
    public float sliderStepSize = 0f;
    /**
     * A string resource id used as a format with the rendered number as its one argument; -1 means
     * the bare number is shown. The change listeners read it each time a value changes, so
     * assigning it after construction still takes effect.
     */
    public int sliderValueFormatString = -1;

    public String sliderDescriptionString = "";

    public boolean hasExtraSlider = false;
    public boolean extraSliderIsRange = false;
    public float extraSliderMinValue = 0f;
    public float extraSliderMaxValue = 0f;
    public float extraSliderStepSize = 0f;
    public int extraSliderValueFormatString = -1;

    public String extraSliderDescriptionString = "";

    /**
     * Notified by switchChangesListener with the switch's new state; null means switch changes are
     * ignored.
     */
    public OnStateChangedListener stateListener = null;
    /**
     * Called when the row itself is tapped; set through setOnSettingClickListener, which also
     * decides whether the action icon shows.
     */
    public OnSettingClickedListener clickListener = null;

    /**
     * Kept as a field so onRestoreInstanceState can detach it and reattach the same instance. It
     * reads the state back from the switch rather than using isChecked, and gets the same value
     * either way.
     */
    public final CompoundButton.OnCheckedChangeListener switchChangesListener = (buttonView, isChecked) -> {
        if (stateListener != null)
            stateListener.onChangeCheck(binding.settingSwitch.isChecked());
    };

    public SettingsElement(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater returns the given root, so Binding.rootView is this
        // element itself and the click listener set later covers the whole row.
        binding = new SettingsElement.Binding(inflater.inflate(R.layout.settings_element_layout, this, true));
        // Attribute indices within R.styleable.SettingsElement
        try (TypedArray props = context.obtainStyledAttributes(attrs, R.styleable.SettingsElement)) {
            // Each hasValue guard keeps the field's initializer when the attribute is absent,
            // rather than overwriting it with the getter's fallback.
            if (props.hasValue(21))
                titleText = props.getString(21);
            if (props.hasValue(1))
                descriptionText = props.getString(1);
            if (props.hasValue(13))
                icon = props.getDrawable(13);
            if (props.hasValue(11))
                hasSwitch = props.getBoolean(11, false);
            if (props.hasValue(0))
                actionIcon = props.getDrawable(0);
            if (props.hasValue(12))
                removeActionIcon = props.getBoolean(12, false);
            if (props.hasValue(20))
                textAndIconsColorInt = props.getColor(20, 0xFFFFFFFF);
            if (props.hasValue(10))
                hasSlider = props.getBoolean(10, false);
            if (props.hasValue(16))
                sliderMaxValue = props.getFloat(16, 0f);
            if (props.hasValue(17))
                sliderMinValue = props.getFloat(17, 0f);
            if (props.hasValue(18))
                sliderStepSize = props.getFloat(18, 0f);
            if (props.hasValue(15))
                sliderIsRange = props.getBoolean(15, false);
            if (props.hasValue(19))
                sliderValueFormatString = props.getResourceId(19, -1);
            if (props.hasValue(14))
                sliderDescriptionString = props.getString(14);
            if (props.hasValue(9))
                hasExtraSlider = props.getBoolean(9, false);
            if (props.hasValue(4))
                extraSliderMaxValue = props.getFloat(4, 0f);
            if (props.hasValue(5))
                extraSliderMinValue = props.getFloat(5, 0f);
            if (props.hasValue(6))
                extraSliderStepSize = props.getFloat(6, 0f);
            if (props.hasValue(3))
                extraSliderIsRange = props.getBoolean(3, false);
            if (props.hasValue(7))
                extraSliderValueFormatString = props.getResourceId(7, -1);
            if (props.hasValue(2))
                extraSliderDescriptionString = props.getString(2);
        } catch (Exception e) {
            // Any failure while reading attributes is only logged: fields read before the failure
            // keep their values, the rest keep their defaults, and construction continues.
            Log.wtf("Settings element", "Huh?", e);
        }

        // Title, description and icon are applied from the fields read above. A null description
        // or icon hides its view completely (GONE), so it takes no space.
        binding.settingTitle.setText(titleText);
        if (descriptionText != null) {
            binding.settingDescription.setVisibility(VISIBLE);
            binding.settingDescription.setText(descriptionText);
        } else {
            binding.settingDescription.setVisibility(GONE);
        }
        if (icon != null) {
            binding.iconView.setVisibility(VISIBLE);
            binding.iconView.setImageDrawable(icon);
        } else {
            binding.iconView.setVisibility(GONE);
        }

        if (hasSwitch) {
            binding.settingSwitch.setVisibility(VISIBLE);
        } else {
            binding.settingSwitch.setVisibility(GONE);
        }

        // The listeners are registered before the sliders get their bounds and start values below,
        // so the setValue calls there already fill the value labels. Material sliders report
        // programmatic changes with fromUser false.
        binding.settingSlider.addOnChangeListener((slider, value, fromUser) -> {
            @SuppressLint("DefaultLocale")
            DecimalFormat decimalFormat;
            // Chooses the decimals from the step size: a nonzero whole step such as 1 or 5 gives
            // "#", so 3.0 shows as "3"; a step of 0.5, or of 0 (continuous), gives "#.00", so 2.5
            // shows as "2.50". HALF_UP rounds 2.5 to "3" under "#".
            if (Math.round(slider.getStepSize()) == slider.getStepSize() && slider.getStepSize() != 0)
                decimalFormat = new DecimalFormat("#");
            else
                decimalFormat = new DecimalFormat("#.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if (sliderValueFormatString == -1)
                binding.settingSliderValue.setText(decimalFormat.format(value));
            else
                binding.settingSliderValue.setText(context.getString(sliderValueFormatString, decimalFormat.format(value)));
        });

        // The range slider writes to the same label as the single slider, and value is the thumb
        // that just moved, so the label shows only the most recently changed end of the range.
        binding.settingRangeSlider.addOnChangeListener((slider, value, fromUser) -> {
            @SuppressLint("DefaultLocale")
            DecimalFormat decimalFormat;
            if (Math.round(slider.getStepSize()) == slider.getStepSize() && slider.getStepSize() != 0)
                decimalFormat = new DecimalFormat("#");
            else
                decimalFormat = new DecimalFormat("#.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if (sliderValueFormatString == -1)
                binding.settingSliderValue.setText(decimalFormat.format(value));
            else
                binding.settingSliderValue.setText(context.getString(sliderValueFormatString, decimalFormat.format(value)));
        });

        // Same formatting as the main slider, but it uses the extra slider's own format id and
        // label.
        binding.settingExtraSlider.addOnChangeListener((slider, value, fromUser) -> {
            @SuppressLint("DefaultLocale")
            DecimalFormat decimalFormat;
            if (Math.round(slider.getStepSize()) == slider.getStepSize() && slider.getStepSize() != 0)
                decimalFormat = new DecimalFormat("#");
            else
                decimalFormat = new DecimalFormat("#.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if (extraSliderValueFormatString == -1)
                binding.settingExtraSliderValue.setText(decimalFormat.format(value));
            else
                binding.settingExtraSliderValue.setText(context.getString(extraSliderValueFormatString, decimalFormat.format(value)));
        });

        // Like the main range slider, it reports only the moved thumb, into the extra slider's
        // label.
        binding.settingExtraRangeSlider.addOnChangeListener((slider, value, fromUser) -> {
            @SuppressLint("DefaultLocale")
            DecimalFormat decimalFormat;
            if (Math.round(slider.getStepSize()) == slider.getStepSize() && slider.getStepSize() != 0)
                decimalFormat = new DecimalFormat("#");
            else
                decimalFormat = new DecimalFormat("#.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if (extraSliderValueFormatString == -1)
                binding.settingExtraSliderValue.setText(decimalFormat.format(value));
            else
                binding.settingExtraSliderValue.setText(context.getString(extraSliderValueFormatString, decimalFormat.format(value)));
        });

        // Only one of each slider pair is shown, chosen by the matching IsRange flag, and the
        // extra pair is considered only when the main slider is enabled. Bounds and step go only
        // to the visible member of the pair.
        if (hasSlider) {
            if (sliderIsRange) {
                binding.settingRangeSlider.setVisibility(VISIBLE);
                binding.settingSlider.setVisibility(GONE);
                binding.settingRangeSlider.setValueFrom(sliderMinValue);
                binding.settingRangeSlider.setValueTo(sliderMaxValue);
                binding.settingRangeSlider.setStepSize(sliderStepSize);
            } else {
                binding.settingRangeSlider.setVisibility(GONE);
                binding.settingSlider.setVisibility(VISIBLE);
                binding.settingSlider.setValueFrom(sliderMinValue);
                binding.settingSlider.setValueTo(sliderMaxValue);
                binding.settingSlider.setStepSize(sliderStepSize);
                // The start value is the larger of step and minimum: min 0 with step 5 starts at
                // 5, min 10 with step 5 starts at 10. Range sliders get no start values here.
                binding.settingSlider.setValue(Math.max(sliderStepSize, sliderMinValue));
            }
            binding.settingSliderValue.setVisibility(VISIBLE);

            if (hasExtraSlider) {
                if (extraSliderIsRange) {
                    binding.settingExtraRangeSlider.setVisibility(VISIBLE);
                    binding.settingExtraSlider.setVisibility(GONE);
                    binding.settingExtraRangeSlider.setValueFrom(extraSliderMinValue);
                    binding.settingExtraRangeSlider.setValueTo(extraSliderMaxValue);
                    binding.settingExtraRangeSlider.setStepSize(extraSliderStepSize);
                } else {
                    binding.settingExtraRangeSlider.setVisibility(GONE);
                    binding.settingExtraSlider.setVisibility(VISIBLE);
                    binding.settingExtraSlider.setValueFrom(extraSliderMinValue);
                    binding.settingExtraSlider.setValueTo(extraSliderMaxValue);
                    binding.settingExtraSlider.setStepSize(extraSliderStepSize);
                    // The extra slider starts at the larger of its step size and minimum.
                    binding.settingExtraSlider.setValue(Math.max(extraSliderStepSize, extraSliderMinValue));
                }
                binding.settingExtraSliderValue.setVisibility(VISIBLE);

                // Both slider captions are shown only when two sliders are present. With a single
                // slider, the main caption keeps whatever visibility the layout gives it.
                binding.settingSliderDescription.setVisibility(VISIBLE);
                binding.settingSliderDescription.setText(sliderDescriptionString);
                binding.settingExtraSliderDescription.setVisibility(VISIBLE);
                binding.settingExtraSliderDescription.setText(extraSliderDescriptionString);
            } else {
                binding.settingExtraRangeSlider.setVisibility(GONE);
                binding.settingExtraSlider.setVisibility(GONE);
                binding.settingExtraSliderValue.setVisibility(GONE);
                binding.settingExtraSliderDescription.setVisibility(GONE);
            }
        } else {
            // With no main slider, every slider-related view is hidden, whatever the extra-slider
            // attributes say.
            binding.settingRangeSlider.setVisibility(GONE);
            binding.settingSlider.setVisibility(GONE);
            binding.settingSliderValue.setVisibility(GONE);
            binding.settingSliderDescription.setVisibility(GONE);
            binding.settingExtraRangeSlider.setVisibility(GONE);
            binding.settingExtraSlider.setVisibility(GONE);
            binding.settingExtraSliderValue.setVisibility(GONE);
            binding.settingExtraSliderDescription.setVisibility(GONE);
        }

        // Only the image is set here. Whether the action icon is visible is decided in
        // setOnSettingClickListener.
        if (actionIcon != null) {
            binding.actionIconView.setImageDrawable(actionIcon);
        }

        binding.settingSwitch.setOnCheckedChangeListener(switchChangesListener);

        binding.rootView.setOnClickListener(pv -> {
            if (clickListener != null)
                clickListener.onClick();
        });

        // SRC_ATOP recolors the opaque pixels of both icons with the tint while keeping their
        // shapes. The same color is applied to every text view so the row stays uniform.
        if (textAndIconsColorInt != 0xFFFFFFFF) {
            binding.iconView.setColorFilter(textAndIconsColorInt, PorterDuff.Mode.SRC_ATOP);
            binding.settingTitle.setTextColor(textAndIconsColorInt);
            binding.settingDescription.setTextColor(textAndIconsColorInt);
            binding.settingSliderDescription.setTextColor(textAndIconsColorInt);
            binding.settingSliderValue.setTextColor(textAndIconsColorInt);
            binding.settingExtraSliderDescription.setTextColor(textAndIconsColorInt);
            binding.settingExtraSliderValue.setTextColor(textAndIconsColorInt);
            binding.actionIconView.setColorFilter(textAndIconsColorInt, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final boolean isChecked() {
        return binding.settingSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        binding.settingSwitch.setChecked(checked);
    }

    /**
     * Only the single slider is affected. A value outside [valueFrom, valueTo] falls back to the
     * minimum instead of being clamped to the nearest end: with bounds 0..10, 12 gives 0 and 7
     * gives 7. Alignment to the step size is not checked.
     */
    public void setSliderValue(float val) {
        if (val <= binding.settingSlider.getValueTo() && val >= binding.settingSlider.getValueFrom()) {
            binding.settingSlider.setValue(val);
        } else {
            binding.settingSlider.setValue(binding.settingSlider.getValueFrom());
        }
    }

    public float getSliderValue() {
        return binding.settingSlider.getValue();
    }

    /**
     * Same out-of-range fallback as setSliderValue, applied to the extra single slider.
     */
    public void setExtraSliderValue(float val) {
        if (val <= binding.settingExtraSlider.getValueTo() && val >= binding.settingExtraSlider.getValueFrom()) {
            binding.settingExtraSlider.setValue(val);
        } else {
            binding.settingExtraSlider.setValue(binding.settingExtraSlider.getValueFrom());
        }
    }

    public float getExtraSliderValue() {
        return binding.settingExtraSlider.getValue();
    }

    /**
     * Returns the range slider's thumb values as the slider reports them; each thumb is one entry.
     */
    public List<Float> getRangeSliderValues() {
        return binding.settingRangeSlider.getValues();
    }

    public void setRangeSliderValues(List<Float> values) {
        binding.settingRangeSlider.setValues(values);
    }

    public List<Float> getExtraRangeSliderValues() {
        return binding.settingExtraRangeSlider.getValues();
    }

    public void setExtraRangeSliderValues(List<Float> values) {
        binding.settingExtraRangeSlider.setValues(values);
    }

    // Default functions
    @Override
    public void setEnabled(boolean enabled) {
        // Only the interactive children are disabled. Title, description and icons keep their
        // look, and the row's own state goes through super.
        binding.settingSwitch.setEnabled(enabled);
        binding.settingSlider.setEnabled(enabled);
        binding.settingRangeSlider.setEnabled(enabled);
        binding.settingExtraSlider.setEnabled(enabled);
        binding.settingExtraRangeSlider.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    // The rows share child ids (settings_switch ...), so only the row's own state below is kept.
    @Override
    protected void dispatchSaveInstanceState(android.util.SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(android.util.SparseArray<Parcelable> container) {
        // Matches the save side: children are not restored from the shared container, so the
        // states they would read are the ones onRestoreInstanceState sets.
        dispatchThawSelfOnly(container);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // Everything is packed into a Bundle around the parent's state, and the keys here must
        // match those read in onRestoreInstanceState. Range-slider thumb values are not stored,
        // only the bounds and step of the single sliders.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("checked", binding.settingSwitch.isChecked());
        bundle.putFloat("sliderValue", binding.settingSlider.getValue());
        bundle.putFloat("sliderFrom", binding.settingSlider.getValueFrom());
        bundle.putFloat("sliderTo", binding.settingSlider.getValueTo());
        bundle.putFloat("sliderStep", binding.settingSlider.getStepSize());
        bundle.putFloat("extraSliderValue", binding.settingExtraSlider.getValue());
        bundle.putFloat("extraSliderFrom", binding.settingExtraSlider.getValueFrom());
        bundle.putFloat("extraSliderTo", binding.settingExtraSlider.getValueTo());
        bundle.putFloat("extraSliderStep", binding.settingExtraSlider.getStepSize());
        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The switch listener is detached while the saved state is applied, so restoring does
            // not report a change to stateListener, and then the same instance is reattached.
            binding.settingSwitch.setOnCheckedChangeListener(null);
            binding.settingSwitch.setChecked(bundle.getBoolean("checked"));
            binding.settingSwitch.setOnCheckedChangeListener(switchChangesListener);
            binding.settingSlider.setValue(bundle.getFloat("sliderValue"));
            binding.settingSlider.setValueFrom(bundle.getFloat("sliderFrom"));
            binding.settingSlider.setValueTo(bundle.getFloat("sliderTo"));
            binding.settingSlider.setStepSize(bundle.getFloat("sliderStep"));
            // Each range slider gets the bounds and step saved from its single-slider partner,
            // matching the paired setters below that keep both in step.
            binding.settingRangeSlider.setValueFrom(bundle.getFloat("sliderFrom"));
            binding.settingRangeSlider.setValueTo(bundle.getFloat("sliderTo"));
            binding.settingRangeSlider.setStepSize(bundle.getFloat("sliderStep"));
            binding.settingExtraSlider.setValue(bundle.getFloat("extraSliderValue"));
            binding.settingExtraSlider.setValueFrom(bundle.getFloat("extraSliderFrom"));
            binding.settingExtraSlider.setValueTo(bundle.getFloat("extraSliderTo"));
            binding.settingExtraSlider.setStepSize(bundle.getFloat("extraSliderStep"));
            binding.settingExtraRangeSlider.setValueFrom(bundle.getFloat("extraSliderFrom"));
            binding.settingExtraRangeSlider.setValueTo(bundle.getFloat("extraSliderTo"));
            binding.settingExtraRangeSlider.setStepSize(bundle.getFloat("extraSliderStep"));
            // Typed getParcelable exists only from API 33, so older versions use the untyped call.
            // The unwrapped parent state replaces the Bundle before it goes to super.
            state = Build.VERSION.SDK_INT >= 33 ? bundle.getParcelable("superState", Parcelable.class) : bundle.getParcelable("superState");
        }
        // A state that is not a Bundle goes to the parent unchanged.
        super.onRestoreInstanceState(state);
    }

    public void setOnStateChangedListener(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Also sets whether the action icon shows. It appears only when a listener is given and the
     * row has no switch, no slider and removeActionIcon is false. For example, a plain row with a
     * listener shows it, and passing null hides it again.
     */
    public void setOnSettingClickListener(OnSettingClickedListener clickListener) {
        this.clickListener = clickListener;
        if (this.clickListener == null || hasSwitch || hasSlider || removeActionIcon) {
            binding.actionIconView.setVisibility(GONE);
        } else {
            binding.actionIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Each setter here writes to both members of a slider pair, so a later switch between single
     * and range mode, and the bounds copied on restore, stay consistent.
     */
    public void setExtraSliderStepSize(float sliderStepSize) {
        binding.settingExtraSlider.setStepSize(sliderStepSize);
        binding.settingExtraRangeSlider.setStepSize(sliderStepSize);
    }

    public void setExtraSliderValueTo(float sliderMaxValue) {
        binding.settingExtraSlider.setValueTo(sliderMaxValue);
        binding.settingExtraRangeSlider.setValueTo(sliderMaxValue);
    }

    public void setExtraSliderValueFrom(float sliderMinValue) {
        binding.settingExtraSlider.setValueFrom(sliderMinValue);
        binding.settingExtraRangeSlider.setValueFrom(sliderMinValue);
    }

    public void setSliderStepSize(float sliderStepSize) {
        binding.settingSlider.setStepSize(sliderStepSize);
        binding.settingRangeSlider.setStepSize(sliderStepSize);
    }

    public void setSliderValueTo(float sliderMaxValue) {
        binding.settingSlider.setValueTo(sliderMaxValue);
        binding.settingRangeSlider.setValueTo(sliderMaxValue);
    }

    public void setSliderValueFrom(float sliderMinValue) {
        binding.settingSlider.setValueFrom(sliderMinValue);
        binding.settingRangeSlider.setValueFrom(sliderMinValue);
    }

    /**
     * Holds one lookup per child view, done once so later code does not repeat findViewById. The
     * ids must exist in the inflated layout for these fields to refer to real views.
     */
    public static final class Binding {
        public final View rootView;

        public final ImageView iconView, actionIconView;
        public final TextView settingTitle, settingDescription, settingSliderValue, settingSliderDescription, settingExtraSliderValue, settingExtraSliderDescription;
        public final MaterialSwitch settingSwitch;
        public final RangeSlider settingRangeSlider, settingExtraRangeSlider;
        public final Slider settingSlider, settingExtraSlider;

        public Binding(View root) {
            this.rootView = root;

            iconView = root.findViewById(R.id.settings_icon);
            actionIconView = root.findViewById(R.id.settings_action_icon);

            settingTitle = root.findViewById(R.id.settings_title);
            settingDescription = root.findViewById(R.id.settings_desc);
            settingSwitch = root.findViewById(R.id.settings_switch);
            settingRangeSlider = root.findViewById(R.id.settings_range_slider);
            settingSlider = root.findViewById(R.id.settings_slider);
            settingSliderValue = root.findViewById(R.id.settings_slider_value);
            settingSliderDescription = root.findViewById(R.id.settings_slider_desc);
            settingExtraRangeSlider = root.findViewById(R.id.settings_extra_range_slider);
            settingExtraSlider = root.findViewById(R.id.settings_extra_slider);
            settingExtraSliderValue = root.findViewById(R.id.settings_extra_slider_value);
            settingExtraSliderDescription = root.findViewById(R.id.settings_extra_slider_desc);
        }
    }
}
