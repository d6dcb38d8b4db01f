/*
 * Serves SettingsReaderFragment in two roles. As the insets listener of the settings scroll view,
 * it pads the content to clear the system bars and display cutout. As the state listener of the
 * alternative controllers switch, it shows or hides the dependent option. Both roles read the
 * fragment's binding, so they must run only while the fragment's view exists.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import dev.renronex.redm.R;
import dev.renronex.redm.views.OnStateChangedListener;

import dev.renronex.redm.helpers.Util;

final class ReaderSettingsListener implements OnStateChangedListener, OnApplyWindowInsetsListener {
    private final SettingsReaderFragment fragment;

    ReaderSettingsListener(SettingsReaderFragment fragment) { this.fragment = fragment; }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // The bottom system bar inset goes on the inner content layout rather than on the scroll
        // view, so the last setting can be scrolled above the bar.
        fragment.binding.rootView.findViewById(R.id.content_settings_layout).setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

        // In landscape the side that may hold a display cutout takes the cutout inset
        switch (Util.getRotation(fragment.requireActivity())) {
            // Example: in ROTATION_90 with an 80 px left cutout and a 0 px right bar, the scroll
            // view gets left 80 and right 0. Any other rotation value leaves the padding
            // unchanged.
            case Surface.ROTATION_0, Surface.ROTATION_180 ->
                    v.setPadding(
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                            0,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, 0
                    );
            case Surface.ROTATION_270 ->
                    v.setPadding(
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                            0,
                            insets.getInsets(WindowInsetsCompat.Type.displayCutout()).right, 0
                    );
            case Surface.ROTATION_90 ->
                    v.setPadding(
                            insets.getInsets(WindowInsetsCompat.Type.displayCutout()).left,
                            0,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                            0
                    );
        }

        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    @Override
    public final void onChangeCheck(boolean isChecked) {
        if (isChecked) {
            fragment.binding.useControllersToListButton.setVisibility(View.VISIBLE);
        } else {
            fragment.binding.useControllersToListButton.setVisibility(View.GONE);
            // Unchecking when hiding means a hidden option is saved as off in onDestroyView.
            fragment.binding.useControllersToListButton.setChecked(false);
        }
    }
}
