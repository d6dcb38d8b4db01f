/*
 * Builds the developer settings page and a dialog listing stored bug reports. onCreateView checks
 * that each required view exists and throws if one is missing. It then fills the dialog's bug list
 * and wires the dialog's delete and copy buttons. The open-bucket setting receives the dialog view
 * through CollectorListener. SettingsDeveloperCallbacks handles the drop setting and the window
 * insets. The binding is valid from onCreateView until onDestroyView.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainDialogClickListener;
import dev.renronex.redm.adapters.BugsAdapter;
import dev.renronex.redm.adapters.BugsAdapterClickListener;
import dev.renronex.redm.databinding.FragmentSettingsDeveloperBinding;
import dev.renronex.redm.views.SettingsElement;

import dev.renronex.redm.activities.main.CollectorListener;

public class SettingsDeveloperFragment extends Fragment {
    /**
     * Created anew in onCreateView and only stored here; nothing in this class shows it.
     */
    public AlertDialog bugBankDialog;

    /**
     * Set in onCreateView and cleared in onDestroyView. SettingsDeveloperCallbacks reads it when
     * insets arrive, so it must be set whenever those callbacks run.
     */
    public FragmentSettingsDeveloperBinding binding;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.fragment_settings_developer, viewGroup, false);
        // Before each check, missingId is set to the view about to be looked up, so the exception
        // at the end names the first one that was absent.
        int missingId = R.id.bug_reports_tv;
        if (inflate.findViewById(R.id.bug_reports_tv) != null) {
            missingId = R.id.content_settings_layout;
            if (inflate.findViewById(R.id.content_settings_layout) != null) {
                missingId = R.id.drop_bug_database;
                SettingsElement dropBugsElement = inflate.findViewById(R.id.drop_bug_database);
                if (dropBugsElement != null) {
                    NestedScrollView nestedScrollView = (NestedScrollView) inflate;
                    int openBucketId = R.id.open_bucket_with_bugs;
                    SettingsElement openBugsElement = inflate.findViewById(R.id.open_bucket_with_bugs);
                    if (openBugsElement != null) {
                        // These two views are only checked for presence; the binding does not hold
                        // them.
                        if (inflate.findViewById(R.id.test_color_picker) != null) {
                            if (inflate.findViewById(R.id.welcome_message_lol) != null) {
                                this.binding = new FragmentSettingsDeveloperBinding(nestedScrollView, dropBugsElement, openBugsElement);
                                // Inflated with no parent because the dialog becomes its
                                // container.
                                View bugsDialogView = layoutInflater.inflate(R.layout.bug_reports_dialog, null);
                                ((RecyclerView) bugsDialogView.findViewById(R.id.bugs_rv)).setAdapter(new BugsAdapter((AppCompatActivity) requireActivity()));
                                // Lays the bug list out as a single vertical column.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
                                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                                ((RecyclerView) bugsDialogView.findViewById(R.id.bugs_rv)).setLayoutManager(linearLayoutManager);
                                ImageView deleteBugsButton = (ImageView) bugsDialogView.findViewById(R.id.delete_bugs_button);
                                deleteBugsButton.setAlpha(0.5f);
                                ImageView copyToClipboardButton = (ImageView) bugsDialogView.findViewById(R.id.copy_to_clipboard_button);
                                copyToClipboardButton.setAlpha(0.5f);
                                final MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), 0);
                                materialAlertDialogBuilder.setView(bugsDialogView);
                                // Not cancelable, so back presses and outside taps leave it open;
                                // only the close button dismisses it.
                                materialAlertDialogBuilder.setCancelable(false);
                                materialAlertDialogBuilder.setNegativeButton(R.string.btn_close, new MainDialogClickListener(1));
                                // A new dialog is built on every onCreateView and replaces the
                                // previous one.
                                this.bugBankDialog = materialAlertDialogBuilder.create();
                                ((BugsAdapter) ((RecyclerView) bugsDialogView.findViewById(R.id.bugs_rv)).getAdapter()).dialogView = bugsDialogView;
                                ((ImageView) bugsDialogView.findViewById(R.id.delete_bugs_button)).setOnClickListener(new BugsAdapterClickListener(3, bugsDialogView));
                                ((ImageView) bugsDialogView.findViewById(R.id.copy_to_clipboard_button)).setOnClickListener(new BugsAdapterClickListener(7, this));
                                // Clicks on the open-bucket setting go to CollectorListener
                                // together with the dialog view. The dialog's delete button also
                                // gets that view, while the copy button gets the fragment.
                                this.binding.openBucketWithBugs.setOnSettingClickListener(new CollectorListener(this, 5, bugsDialogView));
                                // Two separate SettingsDeveloperCallbacks are created. This one's
                                // onClick deletes the bugs folder, and the next one pads the
                                // scroll view for insets.
                                this.binding.dropBugDatabase.setOnSettingClickListener(new SettingsDeveloperCallbacks(this));
                                ViewCompat.setOnApplyWindowInsetsListener(this.binding.rootView.findViewById(R.id.main_settings_scroll), new SettingsDeveloperCallbacks(this));
                                return this.binding.rootView;
                            }
                            missingId = R.id.welcome_message_lol;
                        } else {
                            missingId = R.id.test_color_picker;
                        }
                    } else {
                        missingId = openBucketId;
                    }
                }
            }
        }
        // Reached when any required view is absent; the message gives that view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Calls super and drops the binding so the view can be freed.
        super.onDestroyView();
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        // Adds nothing beyond the base behavior.
        super.onResume();
    }

    /**
     * Empty because all of the wiring happens in onCreateView.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
