/*
 * Groups three storage-screen callbacks in one class: window-inset padding, the save-to-SD switch
 * and the two clear-dialog openers. Only onClick looks at listenerType. The insets and switch
 * callbacks act the same whatever type was passed. Every callback reaches the shared views and
 * dialogs through SettingsStorageFragment's fields, so it must run while the fragment's view
 * exists and binding is non-null.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.DialogInterface;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.checkbox.MaterialCheckBox;

import dev.renronex.redm.R;
import dev.renronex.redm.preferences.ApplicationSettingsManager;
import dev.renronex.redm.views.OnSettingClickedListener;
import dev.renronex.redm.views.OnStateChangedListener;

import dev.renronex.redm.helpers.Util;

public final class SettingsStorageCallbacks implements OnApplyWindowInsetsListener, OnStateChangedListener, OnSettingClickedListener {

    public static final int TYPE_ON_STATE_CHANGED = 0, TYPE_INSETS = 1, TYPE_CACHE = 2, TYPE_DATA = 3;
    private final int listenerType;
    private final SettingsStorageFragment storageFragment;

    public SettingsStorageCallbacks(SettingsStorageFragment fragment, int listenerType) {
        this.listenerType = listenerType;
        storageFragment = fragment;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        Insets sbars = insets.getInsets(WindowInsetsCompat.Type.systemBars()), dcut = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
        NestedScrollView scrollView = storageFragment.binding.rootView;
        ((ConstraintLayout)scrollView.findViewById(R.id.content_settings_layout)).setPadding(0, 0, 0, sbars.bottom);
        // In ROTATION_90 the left padding comes from the display cutout and the right from the
        // system bars, and ROTATION_270 swaps this. For example, rotation 90 with sbars.left 0,
        // sbars.right 48 and dcut.left 80 gives padding 80, 0, 48, 0. Upright rotations use the
        // system bars on both sides, and the top padding is always 0.
        switch (Util.getRotation(storageFragment.requireActivity())) {
            case Surface.ROTATION_0, Surface.ROTATION_180 ->  v.setPadding(sbars.left, 0, sbars.right, 0);
            case Surface.ROTATION_90 ->  v.setPadding(dcut.left, 0, sbars.right, 0);
            case Surface.ROTATION_270 ->  v.setPadding(sbars.left, 0, dcut.right, 0);
        }
        // Insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    @Override
    public void onChangeCheck(boolean newState) {
        // Turning the switch on only shows the warning; the preference is written by
        // SdCardWarningListener when the user confirms. Turning it off writes at once, reading
        // isChecked rather than newState.
        if (newState) storageFragment.sdCardWarningBuilder.show();
        else {
            ApplicationSettingsManager.settings.edit().putBoolean("save_on_sd", storageFragment.binding.saveToSdButton.isChecked()).apply();
        }
    }

    @Override
    public void onClick() {
        switch (listenerType) {
            case TYPE_CACHE -> {
                storageFragment.cacheClearView.findViewById(R.id.clear_cache_checkbox).setVisibility(View.VISIBLE);
                storageFragment.cacheClearView.findViewById(R.id.clear_cache_progress).setVisibility(View.GONE);
                ((TextView)storageFragment.cacheClearView.findViewById(R.id.clear_cache_tv)).setText(R.string.desc_clear_cache_dialog);
                // getButton returns null until the dialog has been shown, so the buttons are
                // configured after show().
                storageFragment.cacheClearDialog.show();
                storageFragment.cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                storageFragment.cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                storageFragment.cacheClearDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                // Replacing the button's own click listener keeps the dialog open after the click.
                // It can then show progress until ClearResultListener dismisses it.
                storageFragment.cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StorageClickListener(storageFragment, StorageClickListener.TYPE_CACHE)); //delete function
                ((MaterialCheckBox) storageFragment.cacheClearView.findViewById(R.id.clear_cache_checkbox)).setChecked(false);
            }
            case TYPE_DATA -> {
                storageFragment.dataClearView.findViewById(R.id.clear_data_checkbox).setVisibility(View.VISIBLE);
                storageFragment.dataClearView.findViewById(R.id.clear_data_progress).setVisibility(View.GONE);
                ((TextView)storageFragment.dataClearView.findViewById(R.id.clear_data_tv)).setText(R.string.desc_clear_all_dialog);
                storageFragment.dataClearDialog.show();
                storageFragment.dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                storageFragment.dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                storageFragment.dataClearDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                storageFragment.dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StorageClickListener(storageFragment, StorageClickListener.TYPE_DATA)); //delete function
                ((MaterialCheckBox)storageFragment.dataClearView.findViewById(R.id.clear_data_checkbox)).setChecked(false);
            }

        }
    }
}
