/*
 * Builds the network settings screen from two rows. The account row opens either a token login
 * dialog or a confirm-to-logout dialog, depending on whether session data exists for mangalib.me.
 * The user agent row opens a radio dialog that stores the chosen index and sends the matching
 * string to the HTTP and download managers. Each dialog is built once per view in onCreateView and
 * reused on every click. The account row's description is set at creation and again in onResume,
 * and the scroll view is padded against system bars and display cutouts.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import dev.renronex.redm.R;
import dev.renronex.redm.adapters.AccountLoginClickListener;
import dev.renronex.redm.databinding.FragmentSettingsNetworkBinding;
import dev.renronex.redm.helpers.InterfaceHelper;
import dev.renronex.redm.internet.requests.HTTPRequestManager;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import dev.renronex.redm.internet.Sessions;
import dev.renronex.redm.internet.downloads.DownloadManager;
import dev.renronex.redm.helpers.Helpers;
import dev.renronex.redm.helpers.Util;


public class SettingsNetworkFragment extends Fragment {

    /**
     * Holds the inflated layout from onCreateView until onDestroyView sets it back to null.
     */
    public FragmentSettingsNetworkBinding binding;
    /**
     * Kept as a field rather than a local because the positive-button lambda below reads its views
     * before the dialog exists, and a lambda cannot refer to a local that is not yet assigned.
     */
    public AlertDialog userAgentDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSettingsNetworkBinding.inflate(inflater, container, false);

        // Inflated by hand rather than passed as a layout id, so the token field can be found and
        // given a watcher before the dialog is ever shown.
        View loginIntoLibSocialDialog = requireActivity().getLayoutInflater().inflate(R.layout.dialog_login_into_lib_social, null);
        MaterialAlertDialogBuilder loginIntoLibSocialDialogBuilder =
                new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);
        loginIntoLibSocialDialogBuilder
                .setTitle(R.string.ttl_lib_social_account_login_dialog)
                .setIcon(Helpers.colorizeDrawable(requireContext(), R.drawable.login_into_account_icon, R.color.icons_color))
                .setView(loginIntoLibSocialDialog)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_save, null)
                .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> loginIntoLibSocialDialog.findViewById(R.id.account_token).clearFocus());
        AlertDialog loginIntoMangaLib = loginIntoLibSocialDialogBuilder.create();

        // Needs the created dialog, so it comes after create().
        TextWatcher textWatcher = InterfaceHelper.createButtonStateWatcher(loginIntoMangaLib);
        ((TextInputEditText) loginIntoLibSocialDialog.findViewById(R.id.account_token)).addTextChangedListener(textWatcher);

        View logoutFromLibSocialDialog = requireActivity().getLayoutInflater().inflate(R.layout.dialog_logout_from_lib_social, null);
        MaterialAlertDialogBuilder logoutFromLibSocialDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);
        logoutFromLibSocialDialogBuilder
                .setTitle(R.string.ttl_lib_social_account_logout_dialog)
                .setIcon(Helpers.colorizeDrawable(requireContext(), R.drawable.logout_from_account_icon, R.color.icons_color))
                .setView(logoutFromLibSocialDialog)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_logout, (dialogInterface, which) -> {
                    // Logging out clears the stored token
                    SharedPreferences sessions = Sessions.sessions;
                    // If Sessions.sessions is null no token is written, but the checkbox and the
                    // row text below are still reset.
                    if (sessions != null) {
                        sessions.edit().putString("mangalib_token", "").apply();
                    }
                    ((MaterialCheckBox) logoutFromLibSocialDialog.findViewById(R.id.logout_from_lib_social_checkbox)).setChecked(false);
                    Helpers.setText((TextView) binding.libSocialLoginButton.findViewById(R.id.settings_desc),
                            R.string.desc_lib_social_account_login);
                })
                .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) ->
                        ((MaterialCheckBox) logoutFromLibSocialDialog.findViewById(R.id.logout_from_lib_social_checkbox)).setChecked(false));
        AlertDialog logoutFromLibSocialAlertDialog = logoutFromLibSocialDialogBuilder.create();

        MaterialCheckBox logoutFromLibSocialCheckBox = logoutFromLibSocialDialog.findViewById(R.id.logout_from_lib_social_checkbox);
        // Logout can only be confirmed after ticking the checkbox: the positive button is enabled
        // only when the state is STATE_CHECKED, and any other state disables it.
        MaterialCheckBox.OnCheckedStateChangedListener onCheckedStateChangedListener = (checkBox, state) ->
                logoutFromLibSocialAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(state == MaterialCheckBox.STATE_CHECKED);
        logoutFromLibSocialCheckBox.addOnCheckedStateChangedListener(onCheckedStateChangedListener);

        if (Sessions.hasSessionData("mangalib.me")) ((TextView) binding.libSocialLoginButton.findViewById(R.id.settings_desc)).setText(R.string.desc_lib_social_account_logout);
        else ((TextView) binding.libSocialLoginButton.findViewById(R.id.settings_desc)).setText(R.string.desc_lib_social_account_login);
        binding.libSocialLoginButton.setOnSettingClickListener(() -> {
            if (Sessions.hasSessionData("mangalib.me")) {
                logoutFromLibSocialAlertDialog.show();
                // Dialog buttons exist only once the dialog is shown, so the enabled state is set
                // after show(), taken from the checkbox that both buttons leave unchecked.
                logoutFromLibSocialAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(logoutFromLibSocialCheckBox.isChecked());
            } else {
                loginIntoMangaLib.show();
                // Replacing the button's click listener after show() bypasses AlertDialog's
                // default dismiss-on-click, so this listener decides when the dialog closes; it is
                // set anew on every open.
                loginIntoMangaLib.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AccountLoginClickListener(this, loginIntoLibSocialDialog, loginIntoMangaLib));
            }
        });

        MaterialAlertDialogBuilder userAgentDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);
        userAgentDialogBuilder
                .setTitle(R.string.ttl_settings_user_agent_dialog)
                .setIcon(Helpers.colorizeDrawable(requireContext(), R.drawable.user_agent_icon, R.color.icons_color))
                .setView(R.layout.dialog_settings_user_agent)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_set, (dialog, which) -> {
                    SharedPreferences.Editor settingsEditor = ApplicationSettingsManager.settings.edit();

                    // Stores the checked button's position in the group, not its view id, so the
                    // same number can index UA_LIST and be passed to getChildAt when reopening;
                    // for example, the third button gives 2.
                    int checkedItem = ((RadioGroup) userAgentDialog.findViewById(R.id.settings_user_agent_group)).indexOfChild(userAgentDialog.findViewById(((RadioGroup) userAgentDialog.findViewById(R.id.settings_user_agent_group))
                            .getCheckedRadioButtonId()));
                    settingsEditor.putInt("network_user_agent_index", checkedItem)
                            .apply();
                    // Reads the value back instead of using checkedItem; apply() updates the
                    // in-memory preferences at once, so this returns the index just stored.
                    HTTPRequestManager.defaultUserAgent = ApplicationSettingsManager.UA_LIST[ApplicationSettingsManager.settings.getInt("network_user_agent_index", 0)];
                    // Both managers get the same string, so requests and downloads send one user
                    // agent.
                    DownloadManager.defaultUserAgent = HTTPRequestManager.defaultUserAgent;
                })
                .setNegativeButton(R.string.btn_cancel, null);
        userAgentDialog = userAgentDialogBuilder.create();

        binding.settingsUserAgent.setOnSettingClickListener(() -> {
            userAgentDialog.show();
            // The layout given by id is inflated only on show(), so the group can be looked up
            // only after it; the saved index, 0 by default, picks the child to preselect.
            View checkedButton = ((RadioGroup) userAgentDialog.findViewById(R.id.settings_user_agent_group))
                    .getChildAt(ApplicationSettingsManager.settings.getInt("network_user_agent_index", 0));
            ((RadioGroup) userAgentDialog.findViewById(R.id.settings_user_agent_group)).check(checkedButton.getId());
        });

        // The bottom system bar inset goes on the inner content, and the side insets go on the
        // scroll view itself.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot().findViewById(R.id.main_settings_scroll), (view, windowInsets) -> {
            Insets barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

            binding.getRoot().findViewById(R.id.content_settings_layout).setPadding(0, 0, 0, barsInsets.bottom);

            // In landscape the display cutout side gets the cutout inset instead of the system bar one
            switch (Util.getRotation(requireActivity())) {
                case Surface.ROTATION_0, Surface.ROTATION_180 ->
                        view.setPadding(barsInsets.left, 0, barsInsets.right, 0);
                // For example, with a left cutout inset of 80 and a right bar inset of 48, the
                // padding becomes 80 on the left and 48 on the right.
                case Surface.ROTATION_90 ->
                        view.setPadding(cutoutInsets.left, 0, barsInsets.right, 0);
                case Surface.ROTATION_270 ->
                        view.setPadding(barsInsets.left, 0, cutoutInsets.right, 0);
            }
            // Returned unconsumed, so child views still receive the same insets.
            return windowInsets;
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check from onCreateView on every resume, so the text matches the session
        // state at that moment.
        if (Sessions.hasSessionData("mangalib.me")) ((TextView) binding.libSocialLoginButton.findViewById(R.id.settings_desc)).setText(R.string.desc_lib_social_account_logout);
        else ((TextView) binding.libSocialLoginButton.findViewById(R.id.settings_desc)).setText(R.string.desc_lib_social_account_login);
    }

}
