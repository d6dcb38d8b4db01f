/*
 * Builds the main settings page. Each of the five switches is loaded from the shared settings when
 * the view is created, and all are written back in one edit when it is destroyed. The ad-filter
 * dialog edits ImprovedFolderManager.ads in place under edit mode: the add button appends words
 * and Save joins the list into the ad_filter_words setting. Export and import only launch the
 * system document picker with request codes 2 and 3; the host activity receives the result.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dev.renronex.redm.R;
import dev.renronex.redm.adapters.AdsAdapter;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.ImprovedFolderManagerDialogClickListener;
import dev.renronex.redm.preferences.ApplicationSettingsManager;
import dev.renronex.redm.views.SettingsElement;

/**
 * Main settings page: interface type, ad and title-name filters, delete confirmation, chapter
 * icons, the ad-filter word list and export / import of the settings XML (requests 2 and 3, whose
 * results SettingsActivity handles).
 */
public class SettingsMainFragment extends Fragment {
    public AlertDialog adFilterDialog;
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_settings_main, container, false);
        // interface_type is stored as an int. The switch shows on for 1 and off for any other
        // value.
        element(R.id.interface_type_button).setChecked(ApplicationSettingsManager.settings.getInt("interface_type", 0) == 1);
        element(R.id.remove_ad_button).setChecked(ApplicationSettingsManager.settings.getBoolean("remove_ad", true));
        element(R.id.remove_title_name_button).setChecked(ApplicationSettingsManager.settings.getBoolean("remove_title_name", true));
        element(R.id.do_not_show_delete_button).setChecked(ApplicationSettingsManager.settings.getBoolean("do_not_show_delete", false));
        element(R.id.remove_chapters_icons_button).setChecked(ApplicationSettingsManager.settings.getBoolean("remove_chapters_icons", false));

        // Inflated without a parent because the dialog, not the page, hosts it.
        View adFilterView = inflater.inflate(R.layout.dialog_ad_filter, null);
        RecyclerView adsRv = adFilterView.findViewById(R.id.ad_filter_rv);
        adsRv.setLayoutManager(new LinearLayoutManager(requireContext()));
        adsRv.setAdapter(new AdsAdapter());
        adFilterView.findViewById(R.id.ad_filter_add).setOnClickListener(v -> {
            EditText word = adFilterView.findViewById(R.id.ad_filter_new);
            // Semicolons are stripped because Save stores the list joined with them; e.g. " a;b "
            // becomes "ab".
            String text = word.getText().toString().trim().replace(";", "");
            if (text.isEmpty()) return;
            ImprovedFolderManager.ads.add(text);
            // The new word is announced at the last index, matching an append.
            adsRv.getAdapter().notifyItemInserted(ImprovedFolderManager.ads.size() - 1);
            word.setText("");
        });
        // Cancel restores the cached words (ImprovedFolderManagerDialogClickListener kind 1); Save stores them.
        adFilterDialog = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                .setTitle(R.string.ttl_ad_filter_dialog)
                .setView(adFilterView)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_save, (dialog, which) -> {
                    // Each word is followed by a semicolon; e.g. the words x and y are stored as
                    // "x;y;".
                    ApplicationSettingsManager.settings.edit().putString("ad_filter_words", String.join(";", ImprovedFolderManager.ads) + ";").apply();
                    ImprovedFolderManager.disableEditMode(0, true);
                })
                .setNegativeButton(R.string.btn_cancel, new ImprovedFolderManagerDialogClickListener(1, this))
                .create();
        // Edit mode is entered and the list is refreshed before each show, so the dialog reflects
        // the current words.
        element(R.id.ad_filter_button).setOnSettingClickListener(() -> {
            ImprovedFolderManager.enableEditMode();
            adsRv.getAdapter().notifyDataSetChanged();
            adFilterDialog.show();
        });

        // Request code 2 means export and 3 means import; the activity's result handling tells
        // them apart by these codes.
        element(R.id.export_settings_button).setOnSettingClickListener(() -> requireActivity().startActivityForResult(
                new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/xml").putExtra(Intent.EXTRA_TITLE, "rm-config.xml"), 2));
        element(R.id.import_settings_button).setOnSettingClickListener(() -> requireActivity().startActivityForResult(
                new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/xml"), 3));
        return root;
    }

    /**
     * Valid only between onCreateView and onDestroyView, since root is null outside that span.
     */
    private SettingsElement element(int id) {
        return root.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // Switches are saved once here, not on each toggle. This must run before root is cleared,
        // because element() reads from root.
        ApplicationSettingsManager.settings.edit()
                .putInt("interface_type", element(R.id.interface_type_button).isChecked() ? 1 : 0)
                .putBoolean("remove_ad", element(R.id.remove_ad_button).isChecked())
                .putBoolean("remove_title_name", element(R.id.remove_title_name_button).isChecked())
                .putBoolean("do_not_show_delete", element(R.id.do_not_show_delete_button).isChecked())
                .putBoolean("remove_chapters_icons", element(R.id.remove_chapters_icons_button).isChecked())
                .apply();
        super.onDestroyView();
        root = null;
    }
}
