/*
 * Serves the developer settings page in two roles. As a window-insets listener, it pads the scroll
 * view and the content layout around the system bars and display cutouts, depending on screen
 * rotation. As a setting click listener, it deletes the stored bugs folder.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import dev.renronex.photoview.PhotoViewAttacherCallback;
import dev.renronex.redm.R;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.views.OnSettingClickedListener;

import java.io.File;

import dev.renronex.redm.helpers.Helpers;
import dev.renronex.redm.helpers.Util;


public final class SettingsDeveloperCallbacks implements OnSettingClickedListener, OnApplyWindowInsetsListener {
    public final SettingsDeveloperFragment fragment;

    public SettingsDeveloperCallbacks(SettingsDeveloperFragment settingsDeveloperFragment) {
        this.fragment = settingsDeveloperFragment;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets insets2 = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout());
        // Reads the fragment's binding, so this must run only while the fragment's view exists.
        // The content layout gets the bottom system-bar inset so it clears the navigation bar.
        fragment.binding.rootView.findViewById(R.id.content_settings_layout).setPadding(0, 0, 0, insets.bottom);
        int rotation = Util.getRotation(fragment.requireActivity());
        // Rotations 0 and 2 pad both sides by the system bars. Rotation 1 uses the cutout inset on
        // the left and rotation 3 uses it on the right. Any other value leaves the scroll view's
        // padding unchanged.
        if (rotation != 0) {
            if (rotation != 1) {
                if (rotation != 2) {
                    if (rotation == 3) {
                        view.setPadding(insets.left, 0, insets2.right, 0);
                    }
                } else {
                    view.setPadding(insets.left, 0, insets.right, 0);
                }
            } else {
                view.setPadding(insets2.left, 0, insets.right, 0);
            }
        } else {
            view.setPadding(insets.left, 0, insets.right, 0);
        }
        return windowInsetsCompat;
    }

    @Override // dev.renronex.redm.views.OnSettingClickedListener
    public void onClick() {
        // Deletes the bugs folder under application data folder 4 and passes along a callback that
        // carries this fragment.
        Helpers.delete(new File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs"), new PhotoViewAttacherCallback(21, fragment));
    }
}
