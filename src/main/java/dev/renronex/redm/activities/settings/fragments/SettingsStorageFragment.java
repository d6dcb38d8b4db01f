/*
 * Builds the storage settings screen. It binds and checks the layout's views, sets the SD-card
 * switch from the saved "save_on_sd" preference, and creates the cache and data clear dialogs once
 * per view. Each clear follows the same path: a settings click resets and shows its dialog, the
 * dialog's checkbox gates the positive button, StorageClickListener starts the delete, and
 * ClearResultListener reports the result and dismisses. The public fields are the state these
 * helper classes share. They rely on onCreateView having run, and on onStart for
 * sdCardWarningBuilder.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.R;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.preferences.ApplicationSettingsManager;
import dev.renronex.redm.views.SettingsElement;
import dev.renronex.redm.views.storagebars.StorageBar;

import dev.renronex.redm.helpers.Helpers;


public class SettingsStorageFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks that use it outside that span
     * hit a null.
     */
    public SettingsStorageBinding binding;
    public View cacheClearView, dataClearView;
    /**
     * Built with a null positive listener; the real listener is put on the button after each
     * show().
     */
    public AlertDialog cacheClearDialog, dataClearDialog;
    /**
     * A builder rather than a dialog, so each show() creates a fresh warning dialog.
     */
    public MaterialAlertDialogBuilder sdCardWarningBuilder;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_storage, container, false);
        //bind views, failing on the first missing one
        SettingsElement clearAll = view.findViewById(R.id.clear_all);
        SettingsElement clearCache = view.findViewById(R.id.clear_cache);
        SettingsElement saveToSd = view.findViewById(R.id.save_to_sd_button);
        MaterialTextView aboutEe = view.findViewById(R.id.some_text_about_ee);
        MaterialDivider storageDivider = view.findViewById(R.id.storage_divider);
        StorageBar storageSd = view.findViewById(R.id.storage_usage_sd);
        // 0 means nothing is missing, since Android resource IDs are never 0. The chain stops at
        // the first absent view in this order: with clear_all present and clear_cache missing, the
        // message names clear_cache.
        int missingId = 0;
        if (clearAll == null) missingId = R.id.clear_all;
        else if (clearCache == null) missingId = R.id.clear_cache;
        else if (view.findViewById(R.id.content_settings_layout) == null) missingId = R.id.content_settings_layout;
        else if (saveToSd == null) missingId = R.id.save_to_sd_button;
        else if (aboutEe == null) missingId = R.id.some_text_about_ee;
        else if (storageDivider == null) missingId = R.id.storage_divider;
        else if (view.findViewById(R.id.storage_settings_tv) == null) missingId = R.id.storage_settings_tv;
        else if (view.findViewById(R.id.storage_usage_internal) == null) missingId = R.id.storage_usage_internal;
        else if (storageSd == null) missingId = R.id.storage_usage_sd;
        else if (view.findViewById(R.id.storage_usage_tv) == null) missingId = R.id.storage_usage_tv;
        if (missingId != 0) {
            // Fails early with the full resource name instead of crashing later on a null view.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        // The cast requires the layout's root to be a NestedScrollView.
        binding = new SettingsStorageBinding((NestedScrollView) view, clearAll, clearCache, saveToSd, aboutEe, storageDivider, storageSd);
        if (!ImprovedFolderManager.anyExternalAvailable) {
            storageSd.setVisibility(View.GONE);
            binding.sdDivider.setVisibility(View.GONE);
        }
        boolean save = ApplicationSettingsManager.settings.getBoolean("save_on_sd", false);
        if (ImprovedFolderManager.anyExternalAvailable) {
            if (binding.saveToSdButton.isChecked() != save) {
                binding.saveToSdButton.setChecked(save);
            }
        } else {
            // With no external storage the switch is disabled and hidden, and the stored
            // preference is left as it was.
            binding.saveToSdButton.setEnabled(false);
            binding.saveToSdButton.setVisibility(View.GONE);
        }
        // Inflated with a null parent because the dialog, not this fragment, hosts the view.
        cacheClearView = getLayoutInflater().inflate(R.layout.settings_clear_cache_dialog, null);
        // Not cancelable, so it closes only through its buttons or a dismiss from
        // ClearResultListener. The empty negative listener still closes the dialog, because
        // AlertDialog buttons dismiss after their listener runs.
        cacheClearDialog = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                .setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.delete_temp_icon))
                .setTitle(R.string.ttl_clear_cache)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_clear, null)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {})
                .setView(cacheClearView)
                .create();
        dataClearView = getLayoutInflater().inflate(R.layout.settings_clear_data_dialog, null);
        dataClearDialog = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                .setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.delete_data_icon))
                .setTitle(R.string.ttl_clear_all_dialog)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_clear, null)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {})
                .setView(dataClearView)
                .create();
        MaterialCheckBox cacheCheckbox = cacheClearView.findViewById(R.id.clear_cache_checkbox);
        // Unchecking disables the positive button again. These callbacks call getButton, which
        // works only once the dialog has been shown; the click handlers below call
        // setChecked(false) only after show().
        cacheCheckbox.addOnCheckedStateChangedListener((checkBox, state) -> {
            if (state == MaterialCheckBox.STATE_CHECKED) cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            else cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        });
        MaterialCheckBox dataCheckBox = dataClearView.findViewById(R.id.clear_data_checkbox);
        dataCheckBox.addOnCheckedStateChangedListener((checkBox, state) -> {
            if (state == MaterialCheckBox.STATE_CHECKED) dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            else dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        });
        //setup settings
        binding.clearCacheButton.setOnSettingClickListener(() -> { //cache
            cacheClearView.findViewById(R.id.clear_cache_checkbox).setVisibility(View.VISIBLE);
            cacheClearView.findViewById(R.id.clear_cache_progress).setVisibility(View.GONE);
            ((TextView)cacheClearView.findViewById(R.id.clear_cache_tv)).setText(R.string.desc_clear_cache_dialog);
            cacheClearDialog.show();
            cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            cacheClearDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            // A new StorageClickListener replaces the button's own handler, so the dialog stays
            // open to show progress.
            cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StorageClickListener(this, StorageClickListener.TYPE_CACHE)); //delete function
            ((MaterialCheckBox)cacheClearView.findViewById(R.id.clear_cache_checkbox)).setChecked(false);
        });
        binding.clearAllButton.setOnSettingClickListener(() -> { //data
            dataClearView.findViewById(R.id.clear_data_checkbox).setVisibility(View.VISIBLE);
            dataClearView.findViewById(R.id.clear_data_progress).setVisibility(View.GONE);
            ((TextView)dataClearView.findViewById(R.id.clear_data_tv)).setText(R.string.desc_clear_all_dialog);
            dataClearDialog.show();
            dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            dataClearDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StorageClickListener(this, StorageClickListener.TYPE_DATA)); //delete function
            ((MaterialCheckBox)dataClearView.findViewById(R.id.clear_data_checkbox)).setChecked(false);
        });
        // Tapping this text shows a random line from arr_storage_ee.
        binding.easterEggText.setOnClickListener(new StorageClickListener(this, StorageClickListener.TYPE_EASTER_EGG)); //easter egg

        ViewGroup scrollView = binding.rootView.findViewById(R.id.main_settings_scroll);
        // Insets are applied to the inner scroll view, found by ID. The callback pads the content
        // layout it looks up through binding.rootView.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, new SettingsStorageCallbacks(this, SettingsStorageCallbacks.TYPE_INSETS));

        return binding.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping binding releases the view tree; the dialogs and their views stay referenced in
        // the fields.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start. Its listeners read binding, which is set by then because
        // onCreateView runs before onStart.
        sdCardWarningBuilder = new MaterialAlertDialogBuilder(requireActivity(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                .setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.sd_card_alert))
                .setTitle(R.string.ttl_sd_card_usage_warn)
                .setMessage(R.string.desc_sd_card_usage_warn)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_continue, new SdCardWarningListener(this, SdCardWarningListener.TYPE_POSITIVE))
                .setNegativeButton(R.string.btn_cancel, new SdCardWarningListener(this, SdCardWarningListener.TYPE_NEGATIVE));
        // Attached here, after the preference sync in onCreateView, so that sync cannot open the
        // warning.
        binding.saveToSdButton.setOnStateChangedListener(new SettingsStorageCallbacks(this, SettingsStorageCallbacks.TYPE_ON_STATE_CHANGED));
    }

}
