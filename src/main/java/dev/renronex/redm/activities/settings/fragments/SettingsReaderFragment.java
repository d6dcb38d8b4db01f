/*
 * Reader settings screen. onCreateView loads stored values into the switches and sliders, builds
 * six dialogs and attaches opener listeners to their rows. onDestroyView writes the widget values
 * back and shifts each title's preview page by the change in pages skipped at the start. The four
 * radio-choice dialogs save themselves through DialogSaveListener when Set is pressed, while the
 * switches, sliders and both colors are saved only in onDestroyView. The two color strings are
 * shared with ColorDialogOpener, which reads them, and ColorConfirmListener, which replaces them,
 * so a color change reaches the settings only when the view is destroyed.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainDialogClickListener;
import dev.renronex.redm.databinding.FragmentSettingsReaderBinding;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.models.ImprovedChapterInfo;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import dev.renronex.redm.helpers.Helpers;

public class SettingsReaderFragment extends Fragment {
    /**
     * Public so that ReaderSettingsListener can reach the views; it is null before onCreateView
     * and after onDestroyView.
     */
    public FragmentSettingsReaderBinding binding;
    /**
     * Holds a color as "rgb;R;G;B", for example "rgb;0;0;0", edited in memory while the screen is
     * open and persisted in onDestroyView.
     */
    public String fullscreenBackgroundColorString;
    public String fullscreenTextColorString;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_settings_reader, container, false);

        binding = FragmentSettingsReaderBinding.bind(fragmentView);

        {
            // The fallbacks are a black background and white text, the same colors
            // ColorResetListener puts back.
            fullscreenBackgroundColorString = ApplicationSettingsManager.settings.getString("fullscreen_background_color", "rgb;0;0;0");
            fullscreenTextColorString = ApplicationSettingsManager.settings.getString("fullscreen_text_color", "rgb;255;255;255");

            binding.autoAddBookmarkButton.setChecked(ApplicationSettingsManager.settings.getBoolean("auto_save_pages", true));
            binding.inverseControllersButton.setChecked(ApplicationSettingsManager.settings.getBoolean("inverse_page_controllers", false));
            // ReaderSettingsListener hides useControllersToListButton and unchecks it whenever
            // this switch turns off.
            binding.alternativeControllersButton.setOnStateChangedListener(new ReaderSettingsListener(this));
            binding.alternativeControllersButton.setChecked(ApplicationSettingsManager.settings.getBoolean("alternative_page_controllers", false));
            binding.useControllersToListButton.setChecked(ApplicationSettingsManager.settings.getBoolean("touch_swipe_long_pages", false));

            binding.pageTimerButton.setSliderValue(ApplicationSettingsManager.settings.getInt("page_timer", 0));
            binding.skipPagesButton.setSliderValue(ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0));
            binding.skipPagesButton.setExtraSliderValue(ApplicationSettingsManager.settings.getInt("skip_pages_end", 0));
            // Both click limits are capped at the system long-press timeout, and their defaults
            // are clamped to it. With a 200 ms timeout the short limit defaults to 150 and the
            // long one to 200; with 400 ms they default to 150 and 250.
            binding.clickLimitsButton.setSliderValueTo(ViewConfiguration.getLongPressTimeout());
            binding.clickLimitsButton.setSliderValue(ApplicationSettingsManager.settings.getInt("short_click_duration_limit", Math.min(150, ViewConfiguration.getLongPressTimeout())));
            binding.clickLimitsButton.setExtraSliderValueTo(ViewConfiguration.getLongPressTimeout());
            binding.clickLimitsButton.setExtraSliderValue(ApplicationSettingsManager.settings.getInt("long_click_duration_limit", Math.min(250, ViewConfiguration.getLongPressTimeout())));

            binding.loadHighQualityPdfButton.setChecked(ApplicationSettingsManager.settings.getBoolean("render_pdf_pages_in_hq", false));
            binding.swipeControllersButton.setChecked(ApplicationSettingsManager.settings.getBoolean("swipe_controllers", false));
        }

        // Inflated with no parent so that BehaviorDialogOpener can attach it to each new dialog.
        // The same instance goes to DialogSaveListener, which reads the checked button from it.
        final View showProgressbarDialogLayout = inflater.inflate(R.layout.settings_show_progressbar, null);

        // This stays a builder, so BehaviorDialogOpener creates a new dialog from it on every
        // click.
        final MaterialAlertDialogBuilder showProgressbarDialog = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

        showProgressbarDialog.setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.fullscreen_pb_icon));
        showProgressbarDialog.setTitle(R.string.ttl_show_progressbar_dialog);
        // Not cancelable, so the dialog closes only through its buttons.
        showProgressbarDialog.setCancelable(false);
        // DialogSaveListener kind 0 is the progress bar saver; these saver kinds differ from the
        // BehaviorDialogOpener kinds used below.
        showProgressbarDialog.setPositiveButton(R.string.btn_set, new DialogSaveListener(showProgressbarDialogLayout, 0));
        showProgressbarDialog.setNegativeButton(R.string.btn_cancel, new MainDialogClickListener(5));

        final View lastPageBehaviorDialogLayout = inflater.inflate(R.layout.settings_last_page_behavior, null);

        final MaterialAlertDialogBuilder lastPageBehaviorDialog = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

        lastPageBehaviorDialog.setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.last_page_icon));
        lastPageBehaviorDialog.setTitle(R.string.ttl_last_page_behavior_dialog);
        lastPageBehaviorDialog.setCancelable(false);
        // Kind 5 falls into DialogSaveListener's default branch, which saves the last-page
        // behavior.
        lastPageBehaviorDialog.setPositiveButton(R.string.btn_set, new DialogSaveListener(lastPageBehaviorDialogLayout, 5));
        lastPageBehaviorDialog.setNegativeButton(R.string.btn_cancel, new MainDialogClickListener(2));

        final View showFullscreenExitButtonDialogLayout = inflater.inflate(R.layout.settings_show_fullscreen_exit_button, null);

        final MaterialAlertDialogBuilder showFullscreenExitButtonDialog = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

        showFullscreenExitButtonDialog.setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.fullscreen_exit_icon));
        showFullscreenExitButtonDialog.setTitle(R.string.ttl_show_fullscreen_exit_button_dialog);
        showFullscreenExitButtonDialog.setCancelable(false);
        // Kind 3 saves the exit button position.
        showFullscreenExitButtonDialog.setPositiveButton(R.string.btn_set, new DialogSaveListener(showFullscreenExitButtonDialogLayout, 3));
        showFullscreenExitButtonDialog.setNegativeButton(R.string.btn_cancel, new MainDialogClickListener(3));

        final View firstPageBehaviorDialogLayout = inflater.inflate(R.layout.settings_first_page_behavior, null);

        final MaterialAlertDialogBuilder firstPageBehaviorDialog = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

        firstPageBehaviorDialog.setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.first_page_icon));
        firstPageBehaviorDialog.setTitle(R.string.ttl_first_page_behavior_dialog);
        firstPageBehaviorDialog.setCancelable(false);
        // Kind 4 saves the first-page behavior.
        firstPageBehaviorDialog.setPositiveButton(R.string.btn_set, new DialogSaveListener(firstPageBehaviorDialogLayout, 4));
        firstPageBehaviorDialog.setNegativeButton(R.string.btn_cancel, new MainDialogClickListener(4));

        final MaterialAlertDialogBuilder fullscreenBackgroundColorPickerDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

        fullscreenBackgroundColorPickerDialogBuilder.setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.background_color_icon));
        fullscreenBackgroundColorPickerDialogBuilder.setTitle(R.string.ttl_fullscreen_background_color_dialog);
        // ColorDialogOpener, ColorConfirmListener and ColorResetListener all look up the picker in
        // this dialog by fullscreen_background_dialog_color_picker; the text dialog uses
        // fullscreen_text_dialog_color_picker.
        fullscreenBackgroundColorPickerDialogBuilder.setView(R.layout.dialog_settings_fullscreen_color_picker);
        fullscreenBackgroundColorPickerDialogBuilder.setCancelable(false);
        // Set and Default get null listeners here because ColorDialogOpener puts their handlers on
        // the buttons after each show. Cancel keeps the dialog's default dismissal, so it leaves
        // the color string unchanged.
        fullscreenBackgroundColorPickerDialogBuilder.setPositiveButton(R.string.btn_set, null);
        fullscreenBackgroundColorPickerDialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        fullscreenBackgroundColorPickerDialogBuilder.setNeutralButton(R.string.btn_default, null);

        // Created once and reused on every click, unlike the choice dialogs, which are rebuilt
        // from their builders.
        final AlertDialog fullscreenBackgroundColorPickerDialog = fullscreenBackgroundColorPickerDialogBuilder.create();

        final MaterialAlertDialogBuilder settingsFullscreenTextColorDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), dev.renronex.redm.R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

        settingsFullscreenTextColorDialogBuilder.setIcon(Helpers.getDrawableIcon(requireContext(), R.drawable.background_color_icon));
        settingsFullscreenTextColorDialogBuilder.setTitle(R.string.ttl_fullscreen_text_color_dialog);
        settingsFullscreenTextColorDialogBuilder.setView(R.layout.dialog_settings_fullscreen_text_color_picker);
        settingsFullscreenTextColorDialogBuilder.setCancelable(false);
        settingsFullscreenTextColorDialogBuilder.setPositiveButton(R.string.btn_set, null);
        settingsFullscreenTextColorDialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        settingsFullscreenTextColorDialogBuilder.setNeutralButton(R.string.btn_default, null);

        final AlertDialog settingsFullscreenTextColorDialog = settingsFullscreenTextColorDialogBuilder.create();

        // Opener kinds: 0 first page, 1 last page, 2 progress bar, 3 exit button (the default
        // branch). Color opener kinds: 0 background, 1 text.
        binding.lastPageBehaviorButton.setOnSettingClickListener(new BehaviorDialogOpener(lastPageBehaviorDialogLayout, lastPageBehaviorDialog, 1));
        binding.firstPageBehaviorButton.setOnSettingClickListener(new BehaviorDialogOpener(firstPageBehaviorDialogLayout, firstPageBehaviorDialog, 0));
        binding.showProgressbarButton.setOnSettingClickListener(new BehaviorDialogOpener(showProgressbarDialogLayout, showProgressbarDialog, 2));
        binding.showFullscreenExitButtonButton.setOnSettingClickListener(new BehaviorDialogOpener(showFullscreenExitButtonDialogLayout, showFullscreenExitButtonDialog, 3));
        binding.fullscreenBackgroundColorButton.setOnSettingClickListener(new ColorDialogOpener(this, fullscreenBackgroundColorPickerDialog, 0));
        binding.settingsFullscreenTextColor.setOnSettingClickListener(new ColorDialogOpener(this, settingsFullscreenTextColorDialog, 1));

        // Pads the scroll view sideways and its content_settings_layout child at the bottom, for
        // the system bars and cutouts.
        ViewCompat.setOnApplyWindowInsetsListener(fragmentView.findViewById(R.id.main_settings_scroll), new ReaderSettingsListener(this));

        return fragmentView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {}

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        // This is the old stored start skip minus the new slider value, computed before the editor
        // below overwrites skip_pages_begin, after which the difference would always be zero.
        // Example: stored 2 and slider 5 give -3, so each preview page moves 3 later. Stored 5 and
        // slider 2 give 3, so page 1 becomes -2 and is clamped to 0.
        int firstPagesToSkip = (int) (ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0) - binding.skipPagesButton.getSliderValue());

        for (ImprovedTitleInfo title : ImprovedFolderManager.titles) {
            title.chapterIconPage -= firstPagesToSkip;

            if(title.chapterIconPage < 0) {
                title.chapterIconPage = 0;
            }

            // The chapters in ImprovedFolderManager.chapters are updated only for the title that
            // is currently selected.
            if(ImprovedFolderManager.selectedTitleObject.equals(title)) {
                for(ImprovedChapterInfo chapter : ImprovedFolderManager.chapters) {
                    chapter.update();
                }
            }

            // Titles with a custom icon keep the shifted page in memory only. The others write
            // both preview pages through updateJSON for their first path and then update
            // themselves, even when the shift is zero.
            if(!title.iconIsCustom) {
                Bundle info = new Bundle();
                info.putInt("chapterPreviewPage", title.chapterIconPage);
                info.putInt("titlePreviewPage", title.iconChapterPage);

                ImprovedFolderManager.updateJSON(1, title.paths.get(0).path, info, null);

                title.update();
            }
        }

        // All widget values and both color strings are written in one edit. The four radio-choice
        // settings are absent because DialogSaveListener already committed them.
        ApplicationSettingsManager.settings.edit()
                .putBoolean("auto_save_pages", binding.autoAddBookmarkButton.isChecked())
                .putInt("page_timer", (int) binding.pageTimerButton.getSliderValue())
                .putInt("skip_pages_begin", (int) binding.skipPagesButton.getSliderValue())
                .putInt("skip_pages_end", (int) binding.skipPagesButton.getExtraSliderValue())
                .putInt("short_click_duration_limit", (int) binding.clickLimitsButton.getSliderValue())
                .putInt("long_click_duration_limit", (int) binding.clickLimitsButton.getExtraSliderValue())
                .putBoolean("inverse_page_controllers", binding.inverseControllersButton.isChecked())
                .putBoolean("alternative_page_controllers", binding.alternativeControllersButton.isChecked())
                .putBoolean("touch_swipe_long_pages", binding.useControllersToListButton.isChecked())
                .putBoolean("render_pdf_pages_in_hq", binding.loadHighQualityPdfButton.isChecked())
                .putBoolean("swipe_controllers", binding.swipeControllersButton.isChecked())
                .putString("fullscreen_background_color", fullscreenBackgroundColorString)
                .putString("fullscreen_text_color", fullscreenTextColorString)
                .apply();

        super.onDestroyView();
        // binding is cleared after its last read here, so any later call into
        // ReaderSettingsListener would find it null.
        binding = null;
    }
}
