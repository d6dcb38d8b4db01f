/*
 * Shows the zoom settings: a zoom switch, a sub-switch for an older zoom mode, and sliders for
 * zoom power, animation speed and activation time, all seeded from
 * ApplicationSettingsManager.settings. The switch listeners show and hide dependent rows. The
 * speed and time sliders appear only under the old mode, and every row below the main switch is
 * hidden when it is off. Nothing is saved while editing; onDestroyView writes all five values in
 * one batch.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.renronex.redm.R;
import dev.renronex.redm.databinding.FragmentSettingsZoomBinding;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import dev.renronex.redm.helpers.Util;

public class SettingsZoomFragment extends Fragment {

    public FragmentSettingsZoomBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSettingsZoomBinding.inflate(inflater, container, false);

        TextInputEditText zoomAnimationInput = inflater.inflate(R.layout.dialog_settings_zoom_animation, null)
                .findViewById(R.id.zoom_multiple);
        TextInputEditText zoomAddInput = inflater.inflate(R.layout.settings_zoom_add_dialog, null)
                .findViewById(R.id.zoom_add);
        View zoomActivationDialog = inflater.inflate(R.layout.settings_zoom_activation_dialog, null);
        TextInputEditText zoomActivationTimeInput = zoomActivationDialog.findViewById(R.id.zoom_activation_time);
        TextInputLayout zoomActivationTimeLayout = zoomActivationDialog.findViewById(R.id.zoom_activation_time_layout);
        // The helper text is formatted with the system long-press timeout in milliseconds, the
        // same value used as the slider's minimum and default below.
        zoomActivationTimeLayout.setHelperText(getResources().getString(R.string.hpr_zoom_activation_time_et, ViewConfiguration.getLongPressTimeout()));

        binding.zoomAddButton.setSliderValue(ApplicationSettingsManager.settings.getFloat("zoom_power", 2.5f));
        binding.animationSpeedButton.setSliderValue(ApplicationSettingsManager.settings.getFloat("zoom_animation_multiple", 1f));
        // The minimum is set before the value, so the stored time, or the timeout itself when none
        // is stored, lands in a range that starts at the long-press timeout.
        binding.zoomActivationTimeButton.setSliderValueFrom(ViewConfiguration.getLongPressTimeout());
        binding.zoomActivationTimeButton.setSliderValue(ApplicationSettingsManager.settings.getInt("zoom_activation_time", ViewConfiguration.getLongPressTimeout()));

        // Listeners are attached before the saved states are set further down, so those setChecked
        // calls find them registered.
        binding.enableZoomButton.setOnStateChangedListener(isChecked -> {
            if (isChecked) {
                binding.switchToOldZoomButton.setVisibility(View.VISIBLE);
                binding.zoomValuesTv.setVisibility(View.VISIBLE);
                binding.zoomAddButton.setVisibility(View.VISIBLE);
            } else {
                binding.switchToOldZoomButton.setVisibility(View.GONE);
                // Switching zoom off also turns the old-zoom switch off, and it stays off in what
                // onDestroyView saves.
                binding.switchToOldZoomButton.setChecked(false);
                binding.zoomValuesTv.setVisibility(View.GONE);
                binding.zoomAddButton.setVisibility(View.GONE);
            }
        });

        binding.switchToOldZoomButton.setOnStateChangedListener(isChecked -> {
            if (isChecked) {
                binding.animationSpeedButton.setVisibility(View.VISIBLE);
                binding.zoomActivationTimeButton.setVisibility(View.VISIBLE);
            } else {
                binding.animationSpeedButton.setVisibility(View.GONE);
                binding.zoomActivationTimeButton.setVisibility(View.GONE);
            }
        });

        // Zoom is restored first and old zoom after it, so turning zoom off cannot clear the
        // old-zoom value that was just loaded.
        binding.enableZoomButton.setChecked(ApplicationSettingsManager.settings.getBoolean("enable_zoom", false));
        binding.switchToOldZoomButton.setChecked(ApplicationSettingsManager.settings.getBoolean("switch_to_old_zoom", false));

        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot().findViewById(R.id.main_settings_scroll), (view, windowInsets) -> {
            Insets barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

            binding.getRoot().findViewById(R.id.content_settings_layout).setPadding(0, 0, 0, barsInsets.bottom);

            // In landscape the display cutout side gets the cutout inset instead of the system bar one
            switch (Util.getRotation(requireActivity())) {
                case Surface.ROTATION_0, Surface.ROTATION_180 ->
                        view.setPadding(barsInsets.left, 0, barsInsets.right, 0);
                case Surface.ROTATION_90 ->
                        view.setPadding(cutoutInsets.left, 0, barsInsets.right, 0);
                case Surface.ROTATION_270 ->
                        view.setPadding(barsInsets.left, 0, cutoutInsets.right, 0);
            }
            return windowInsets;
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every value is persisted here in one apply(), which has to read the binding before it is
        // nulled below. The activation time is cast to int, dropping any fraction, so 612.8
        // becomes 612.
        ApplicationSettingsManager.settings.edit()
                .putBoolean("enable_zoom", binding.enableZoomButton.isChecked())
                .putBoolean("switch_to_old_zoom", binding.switchToOldZoomButton.isChecked())
                .putFloat("zoom_power", binding.zoomAddButton.getSliderValue())
                .putFloat("zoom_animation_multiple", binding.animationSpeedButton.getSliderValue())
                .putInt("zoom_activation_time", (int) binding.zoomActivationTimeButton.getSliderValue())
                .apply();

        binding = null;
    }

}
