/*
 * Builds the About settings screen: it inflates the layout, fills in the version and code-name
 * texts, and attaches click and long-click actions to its entries. Most entries open a web address
 * through a view intent and fall back to a snackbar when no app can handle it. Repeated clicks on
 * the version entry unlock a hidden title-picture toggle. The static requiredStepsForEE counts
 * these clicks down, and eeSnackbar reports them; onViewCreated builds that snackbar after
 * onCreateView has attached the listeners. The unlock flag and the toggle state live in
 * ApplicationSettingsManager.settings, and onDestroyView writes the toggle back before it drops
 * the binding.
 */
package dev.renronex.redm.activities.settings.fragments;

import android.content.Context;
import dev.renronex.redm.helpers.UiHelper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import dev.renronex.redm.R;
import dev.renronex.redm.RMApplication;
import dev.renronex.redm.activities.settings.SettingsActivity;
import dev.renronex.redm.compats.FilePickerCompatSelection;
import dev.renronex.redm.databinding.FragmentSettingsAboutBinding;
import dev.renronex.redm.preferences.ApplicationSettingsManager;
import dev.renronex.redm.views.OnSettingClickedListener;


import dev.renronex.redm.helpers.Util;

public class SettingsAboutFragment extends Fragment {
	// number of steps
	public static int requiredStepsForEE = 10;
	/**
	 * Holds the inflated views. It is set in onCreateView and set to null in onDestroyView.
	 */
	public FragmentSettingsAboutBinding binding;
	/**
	 * Created in onViewCreated, after onCreateView has returned, so the listeners below only read
	 * it when they are invoked. Its progress bar has a maximum of 5.
	 */
	public Snackbar eeSnackbar;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// Inflate screen layout
        View view = inflater.inflate(R.layout.fragment_settings_about, group, false);
        // Initialize binding
        binding = FragmentSettingsAboutBinding.bind(view);

        // Setup easter egg
		if (ApplicationSettingsManager.settings.getBoolean("easter_egg_found", false)){
			// A count of zero sends the next version click past the countdown. requiredStepsForEE
			// is static, so this value also carries over to later instances of the fragment in the
			// same process.
			requiredStepsForEE = 0;
			binding.showPictureButton.setChecked(ApplicationSettingsManager.settings.getBoolean("show_title_picture", false));
			binding.showPictureButton.setVisibility(View.VISIBLE);
		}

		// Set initial visibility of "Rate App" button
		String buildVariant = RMApplication.buildVariant;
		// The button is hidden when buildVariant equals "universal" or the API level is below
		// Lollipop. A null variant counts as not universal.
		binding.rateAppButton.setVisibility((buildVariant == "universal" || (buildVariant != null && buildVariant.equals("universal"))) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);

		// Set app version and code name texts
		((TextView) binding.appVersionButton.findViewById(R.id.settings_desc)).setText(RMApplication.versionName + " (" + RMApplication.versionCode + ")");
		((TextView) binding.appCodeNameButton.findViewById(R.id.settings_desc)).setText(RMApplication.codeName);

		binding.appVersionButton.setOnSettingClickListener(new OnSettingClickedListener() {
						@Override
						public void onClick() {
			// Countdown from 10: each click lowers the count by one. The first four clicks are
			// silent. The fifth brings the count to 5 and shows the snackbar, and the ninth brings
			// it to 1. While counting, the snackbar stays up indefinitely.
			if (requiredStepsForEE > 1){
				requiredStepsForEE--;
				if (requiredStepsForEE < 6){
					if (!eeSnackbar.isShown()){
						eeSnackbar.show();
					}

					TextView text = eeSnackbar.getView().findViewById(dev.renronex.redm.R.id.snackbar_text);
					text.setText(getResources().getQuantityString(R.plurals.msg_required_steps, requiredStepsForEE, requiredStepsForEE));

					LinearProgressIndicator pb = eeSnackbar.getView().findViewById(R.id.snackbar_progressbar);
					// The bar runs from 0 to 4 as the count falls from 5 to 1, against the maximum
					// of 5. For example, 3 steps left gives 5 - 3 = 2.
					pb.setProgressCompat((5 - requiredStepsForEE), true);

					eeSnackbar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE);
				}
			} else if (binding.showPictureButton.getVisibility() == View.GONE){
				// Reached when the count is 1 or less and the toggle is GONE. The unlock flag is
				// stored with commit, which writes synchronously. The toggle is then shown and the
				// bar is filled to 5 before the snackbar is dismissed. The count is left as it is,
				// so later clicks fall into the branch below.
				ApplicationSettingsManager.settings.edit().putBoolean("easter_egg_found", true).commit();
				binding.showPictureButton.setVisibility(View.VISIBLE);
				LinearProgressIndicator pb = eeSnackbar.getView().findViewById(R.id.snackbar_progressbar);
				pb.setProgressCompat((5), true);
				if (eeSnackbar.isShown()) {
					eeSnackbar.dismiss();
				}
			} else {
				// The feature is already unlocked. Any showing snackbar is dismissed, then the
				// same snackbar is shown again with the no-more-steps text and a short duration.
				if (eeSnackbar.isShown()) {
					eeSnackbar.dismiss();
				}
				TextView text = eeSnackbar.getView().findViewById(dev.renronex.redm.R.id.snackbar_text);
				text.setText(R.string.msg_no_more_steps);
				eeSnackbar.setDuration(BaseTransientBottomBar.LENGTH_SHORT);
				eeSnackbar.show();
			}
						}
			});

		// Acts only while the toggle is visible. It clears both stored flags, unchecks and hides
		// the toggle, and restores the count to 10 so the countdown starts over. Otherwise it
		// returns false, leaving the long click unconsumed.
		binding.appVersionButton.setOnLongClickListener(v -> {
			// Reset easter egg
			if (binding.showPictureButton.getVisibility() == View.VISIBLE){
				ApplicationSettingsManager.settings.edit().putBoolean("easter_egg_found", false).putBoolean("show_title_picture", false).commit();
				binding.showPictureButton.setChecked(false);
				binding.showPictureButton.setVisibility(View.GONE);

				requiredStepsForEE = 10;

				if (eeSnackbar.isShown()) {
					eeSnackbar.dismiss();
				}
				TextView text = eeSnackbar.getView().findViewById(dev.renronex.redm.R.id.snackbar_text);
				text.setText(R.string.msg_restore_steps);
				eeSnackbar.setDuration(BaseTransientBottomBar.LENGTH_SHORT);
				eeSnackbar.show();
				return true;
			}
			return false;
		});
		// Casts the host activity to SettingsActivity to reach its navController, so this only
		// works while the fragment is hosted there.
		binding.appCodeNameButton.setOnLongClickListener(v -> {
			((SettingsActivity) requireActivity()).navController.navigate(R.id.DeveloperFragment, null);
			return true;
		});

		binding.aboutTranslatorButton.setOnSettingClickListener(new OnSettingClickedListener() {
						@Override
						public void onClick() {
			// startActivity throws when no app matches the view intent. The exception is caught
			// here and reported with a snackbar, and the same pattern repeats for each link entry
			// below.
			try {
				Uri uriUrl = Uri.parse(getString(R.string.lnk_translate_author));
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
						}
			});

		/// Start of credit easter eggs: a click opens a link, a long click shows a message
		binding.redFrogButton.setOnClickListener(v -> {
			try {
				Uri uriUrl = Uri.parse("https://maker.example/");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
		});
		// Returning true consumes the long click, so the click listener above does not also fire.
		binding.redFrogButton.setOnLongClickListener(v -> {
			UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.ee_red_frog_long, Snackbar.LENGTH_SHORT, R.drawable.zap_icon).show();
			return true;
		});

		binding.salmonButton.setOnClickListener(v -> {
			try {
				Uri uriUrl = Uri.parse("https://steamcommunity.com/profiles/76561190000000000");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
		});

		binding.salmonButton.setOnLongClickListener(v -> {
			UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.ee_salmon_long, Snackbar.LENGTH_SHORT, R.drawable.salmon_icon).show();
			return true;
		});

		binding.nalivaykoButton.setOnClickListener(v -> {
			try {
				Uri uriUrl = Uri.parse("https://t.me/ExampleUserOne");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
		});

		binding.nalivaykoButton.setOnLongClickListener(v -> {
			UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.ee_nalivayko_long, Snackbar.LENGTH_SHORT, R.drawable.radio_button_checked_icon).show();
			return true;
		});

		binding.greenDekuButton.setOnClickListener(v -> {
			try {
				Uri uriUrl = Uri.parse("https://t.me/ExampleUserTwo");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
		});

		binding.greenDekuButton.setOnLongClickListener(v -> {
			UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.ee_green_deku_long, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			return true;
		});
		/// End of credit easter eggs

		binding.iconsButton.setOnSettingClickListener(new OnSettingClickedListener() {
						@Override
						public void onClick() {
			try {
				Uri uriUrl = Uri.parse("https://fonts.google.com/icons");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
						}
			});
		binding.twemojiButton.setOnSettingClickListener(new OnSettingClickedListener() {
						@Override
						public void onClick() {
			try {
				Uri uriUrl = Uri.parse("https://twitter.github.io/twemoji/");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
						}
			});
		binding.soverflowButton.setOnSettingClickListener(new OnSettingClickedListener() {
						@Override
						public void onClick() {
			try {
				Uri uriUrl = Uri.parse("https://stackoverflow.com/");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			} catch (Exception ignored) {
				UiHelper.makeWithIcon(requireActivity(), requireView(), R.string.msg_browser_not_found, Snackbar.LENGTH_SHORT, R.drawable.terminal_icon).show();
			}
						}
			});

		binding.rateAppButton.setOnSettingClickListener(new OnSettingClickedListener() {
				@Override
				public void onClick() {
					AppCompatActivity activity = (AppCompatActivity) requireActivity();

					// The review manager is created once and kept in the static UiHelper.manager.
					// It is built from the application context, or from the activity when that
					// context is null.
					if (UiHelper.manager == null){
						Context applicationContext = activity.getApplicationContext();
						Context context = applicationContext == null ? activity : applicationContext;
						UiHelper.manager = ReviewManagerFactory.create(context);
					}
					// UiHelper.busy keeps a second review request from starting while the flag is
					// set. The request's completion goes to a FilePickerCompatSelection built with
					// the activity and 3.
					if (!UiHelper.busy){
						UiHelper.busy = true;
						UiHelper.manager.requestReviewFlow().addOnCompleteListener(new FilePickerCompatSelection(activity, 3));
					}
				}
			}
		);

		// Long click on title-picture settings button reveals the hidden credit entry
		binding.showPictureButton.setOnLongClickListener(v -> {
			// Reveals the salmonButton entry. When it is already visible, the long click returns
			// false and is not consumed.
			if (binding.salmonButton.getVisibility() != View.VISIBLE){
				binding.salmonButton.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		});

		// Initialize window insets listener of the settings scroll view
		ViewCompat.setOnApplyWindowInsetsListener(binding.rootView.findViewById(R.id.main_settings_scroll), new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
					// Two inset sets are read: system bars for the bottom and the usual sides, and
					// the display cutout for one side in rotations 1 and 3.
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
					Insets insets2 = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
					// Pads the content by the bottom system-bar inset so its last items are not
					// covered by the bottom system bar.
					binding.rootView.findViewById(R.id.content_settings_layout).setPadding(0, 0, 0, insets.bottom);
					// For rotation values 0 and 2, both sides use system-bar insets. For 1, the
					// left side uses the cutout inset. For 3, the right side does. Any other value
					// leaves the scroll view's padding unchanged.
					switch (Util.getRotation(requireActivity())) {
					  case 0:
					  case 2:
					    view.setPadding(insets.left, 0, insets.right, 0);
					    break;
					  case 1:
					    view.setPadding(insets2.left, 0, insets.right, 0);
					    break;
					  case 3:
					    view.setPadding(insets.left, 0, insets2.right, 0);
					    break;
					}
					// The insets are returned unchanged, not consumed.
					return windowInsets;
				}
			});

		return binding.rootView;
    }

	@Override
	public final void onDestroyView() {
		// Must run before binding is set to null, because the checked state is read from the view.
		// apply writes asynchronously.
		ApplicationSettingsManager.settings.edit().putBoolean("show_title_picture", binding.showPictureButton.isChecked()).apply();

		super.onDestroyView();
		// Dismissed so an indefinite countdown snackbar does not stay on screen after this view is
		// gone.
		if (eeSnackbar.isShown()) {
			eeSnackbar.dismiss();
		}
		binding = null;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// Initialize snackbar for easter egg
		AppCompatActivity activity = (AppCompatActivity) requireActivity();
		View rootView = requireView();
		Resources resources = getResources();
		// The first text uses the current static count. That may be 10, a partly counted-down
		// value, or 0 after an earlier unlock.
		String stepsText = resources.getQuantityString(R.plurals.msg_required_steps, requiredStepsForEE, requiredStepsForEE);
		Drawable icon = ContextCompat.getDrawable(activity, R.drawable.unknown_feature_icon_filled);
		eeSnackbar = UiHelper.makeWithIcon(activity, rootView, stepsText, Snackbar.LENGTH_INDEFINITE, icon);
		LinearProgressIndicator eeSnackbarPB = eeSnackbar.getView().findViewById(R.id.snackbar_progressbar);
		// A maximum of 5 matches the five visible countdown steps. The click handler's values of 0
		// to 4, and 5 on unlock, map onto it.
		eeSnackbarPB.setMax(5);
	}
}
