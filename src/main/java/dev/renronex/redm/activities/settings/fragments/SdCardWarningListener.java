/*
 * Handles the two buttons of the SD card warning shown when the save-to-SD switch is turned on.
 * Continue shows a notice and stores the switch's current state under "save_on_sd". Cancel turns
 * the switch back off without writing the preference here.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.DialogInterface;
import dev.renronex.redm.helpers.UiHelper;

import dev.renronex.redm.R;
import dev.renronex.redm.preferences.ApplicationSettingsManager;


public final class SdCardWarningListener implements DialogInterface.OnClickListener {

    public static final int TYPE_POSITIVE = 0, TYPE_NEGATIVE = 1;
    private final int listenerType;
    private final SettingsStorageFragment storageFragment;

    public SdCardWarningListener(SettingsStorageFragment fragment, int listenerType) {
        this.listenerType = listenerType;
        storageFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (listenerType) {
            case TYPE_POSITIVE ->  {
                UiHelper.makeWithIcon(storageFragment.requireContext(), storageFragment.requireView(), R.string.msg_sd_card_usage_warn, 0, R.drawable.sd_card_icon_filled)
                .show();
                // Reads the switch rather than assuming true, so the stored value matches what the
                // user sees.
                ApplicationSettingsManager.settings.edit().putBoolean("save_on_sd", storageFragment.binding.saveToSdButton.isChecked()).apply();
            }
            case TYPE_NEGATIVE ->  storageFragment.binding.saveToSdButton.setChecked(false);
        }
    }
}
