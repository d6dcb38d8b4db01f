/*
 * Enables a dialog's positive button only while a checkbox is checked. The listener type decides
 * where the dialog comes from: for TYPE_CACHE and TYPE_DATA the target is a
 * SettingsStorageFragment, and its cache or data clear dialog is used; for any other type,
 * TYPE_ABOUT included, the target itself must be an AlertDialog.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class CheckedStateListener implements MaterialCheckBox.OnCheckedStateChangedListener {

    public static final int TYPE_CACHE = 0, TYPE_DATA = 1, TYPE_ABOUT = 2;
    private final int listenerType;
    /**
     * Must match listenerType: a SettingsStorageFragment for TYPE_CACHE and TYPE_DATA, or an
     * AlertDialog otherwise. A mismatch makes the cast in the callback throw ClassCastException.
     */
    private final Object targetObject;

    public CheckedStateListener(int listenerType, Object targetObject) {
        this.listenerType = listenerType;
        this.targetObject = targetObject;
    }

    @Override
    public void onCheckedStateChangedListener(MaterialCheckBox checkBox, int state) {
        switch (listenerType) {
            case TYPE_CACHE -> {
                if (state == MaterialCheckBox.STATE_CHECKED) ((SettingsStorageFragment)targetObject).cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                else ((SettingsStorageFragment)targetObject).cacheClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
            case TYPE_DATA -> {
                if (state == MaterialCheckBox.STATE_CHECKED) ((SettingsStorageFragment)targetObject).dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                else ((SettingsStorageFragment)targetObject).dataClearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
            default -> ((AlertDialog)targetObject).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(state == MaterialCheckBox.STATE_CHECKED);
        }

    }
}
