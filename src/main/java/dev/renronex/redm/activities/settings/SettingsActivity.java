/*
 * Hosts the settings screen, which has a toolbar, a tab row whose positions map to six pages, and
 * a navigation host whose graph is set in onCreate. Picking a tab drives navigation through
 * TabSelectedListener. onSaveInstanceState maps the current destination back to a tab index, and
 * onCreate restores it. The launching intent's action decides whether the storage page opens on
 * start. Results for request codes 2 and 3 pass the returned data URI to SettingsXml.
 */
package dev.renronex.redm.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowInsetsCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavHostController;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainActivityDestinationListener;
import dev.renronex.redm.databinding.ActivitySettingsBinding;
import dev.renronex.redm.manager.ImprovedFolderManager;


public class SettingsActivity extends AppCompatActivity {
    public ActivitySettingsBinding binding;
    public OnBackPressedCallback backPressedCallback;
    /**
     * Null until onCreate sets it. TabSelectedListener navigates through it and
     * onSaveInstanceState reads it, so both depend on onCreate having finished.
     */
    public NavHostController navController;

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 2 passes the returned URI to processDataForXMLCopy and code 3 passes it to setXML,
        // each only on RESULT_OK. Any other code is ignored.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                SettingsXml.processDataForXMLCopy(this, intent.getData());
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            SettingsXml.setXML(this, intent.getData());
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // The static flag makes init run only the first time, and it runs before any view is
        // built.
        if (!ImprovedFolderManager.initialized) {
            ImprovedFolderManager.init(this);
        }
        View inflate = getLayoutInflater().inflate(R.layout.activity_settings, null, false);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) inflate;
        // missingId tracks the lookup in progress, so the exception at the end names the first
        // required view that was not found.
        int missingId = R.id.tabs_layout;
        TabLayout tabsLayout = inflate.findViewById(R.id.tabs_layout);
        if (tabsLayout != null) {
            missingId = R.id.toolbar;
            MaterialToolbar toolbar = inflate.findViewById(R.id.toolbar);
            if (toolbar != null) {
                this.binding = new ActivitySettingsBinding(coordinatorLayout, tabsLayout, toolbar);
                setContentView(coordinatorLayout);
                setSupportActionBar(this.binding.toolbar);
                this.binding.toolbar.setNavigationOnClickListener(new SettingsActivityNavigationListener(this, 0));
                // The nav host fragment comes from the layout set just above, so this lookup must
                // follow setContentView. If the fragment is absent, getNavController is called on
                // null and throws.
                this.navController = (NavHostController) ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_settings)).getNavController();
                NavHostController navHostController = this.navController;
                navHostController.setGraph(navHostController.getNavInflater().inflate(R.xml.nav_graph), null);
                TabSelectedListener tabSelectedListener = new TabSelectedListener(this);
                this.binding.tabsLayout.addOnTabSelectedListener(tabSelectedListener);
                // Created disabled, so back presses get the default handling until something
                // enables it. When enabled, back selects tab 0, and TabSelectedListener then pops
                // to MainFragment.
                this.backPressedCallback = new OnBackPressedCallback(false) {
                    @Override
                    public void handleOnBackPressed() {
                        binding.tabsLayout.selectTab(binding.tabsLayout.getTabAt(0));
                    }
                };
                // Registered with this activity as lifecycle owner, so it is removed when the
                // activity is destroyed.
                getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
                this.navController.addOnDestinationChangedListener(new MainActivityDestinationListener(this, 1));
                // With edge-to-edge enabled, the toolbar is padded down by the status bar inset.
                // The insets are returned unconsumed, so other views still receive them.
                ViewCompat.setOnApplyWindowInsetsListener(this.binding.toolbar, (v, insets) -> {
                    v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
                    return insets;
                });
                // Restores the tab saved by onSaveInstanceState. Selecting a tab fires
                // TabSelectedListener, which navigates to that page.
                if (savedInstanceState != null) {
                    int tabIndex = savedInstanceState.getInt("tabIndex", 0);
                    TabLayout tabLayout = this.binding.tabsLayout;
                    tabLayout.selectTab(tabLayout.getTabAt(tabIndex));
                }
                // A launch with action jump.from.menu or APPLICATION_PREFERENCES keeps the default
                // start page. Any other action, a null action or a null intent falls through to
                // the storage page. The intent stays the same across recreation, so this check
                // runs again then.
                if (getIntent() != null) {
                    if (getIntent().getAction() == "jump.from.menu" || (getIntent().getAction() != null && getIntent().getAction().equals("jump.from.menu"))) {
                        return;
                    }
                    if (getIntent().getAction() == "android.intent.action.APPLICATION_PREFERENCES" || (getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.APPLICATION_PREFERENCES"))) {
                        return;
                    }
                }
                Log.i("Settings activity", "Looks like intent send not by MainActivity or device's settings! Try to open StorageFragment?");
                // Navigates first and then selects tab 3. The listener then sees that
                // StorageFragment is already the current destination and returns without
                // navigating a second time.
                this.navController.navigate(R.id.StorageFragment, null);
                TabLayout tabLayout2 = this.binding.tabsLayout;
                tabLayout2.selectTab(tabLayout2.getTabAt(3));
                return;
            }
        }
        // Reached only when the tab row or the toolbar is missing from the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle outState) {
        // With no current destination nothing is written, so onCreate falls back to tab 0.
        if (this.navController.getCurrentDestination() != null) {
            if (this.navController.getCurrentDestination().getId() == R.id.MainFragment) {
                outState.putInt("tabIndex", 0);
            } else if (this.navController.getCurrentDestination().getId() == R.id.ReaderFragment) {
                outState.putInt("tabIndex", 1);
            } else if (this.navController.getCurrentDestination().getId() == R.id.ZoomFragment) {
                outState.putInt("tabIndex", 2);
            } else if (this.navController.getCurrentDestination().getId() == R.id.StorageFragment) {
                outState.putInt("tabIndex", 3);
            } else if (this.navController.getCurrentDestination().getId() == R.id.NetworkFragment) {
                outState.putInt("tabIndex", 4);
            } else if (this.navController.getCurrentDestination().getId() == R.id.AboutFragment) {
                outState.putInt("tabIndex", 5);
            } else {
                // Any destination outside the six tab pages is saved as tab 5, the same as
                // AboutFragment.
                outState.putInt("tabIndex", 5);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Tab selection listener kept by the activity: tab 0 Main, 1 Reader, 2 Zoom, 3 Storage, 4 Network, 5 About.
     */
    public static final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        public final SettingsActivity activity;

        public TabSelectedListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int[] pages = {R.id.MainFragment, R.id.ReaderFragment, R.id.ZoomFragment, R.id.StorageFragment, R.id.NetworkFragment, R.id.AboutFragment};
            // The tab position indexes the array directly, so a position above 5 throws
            // ArrayIndexOutOfBoundsException.
            int page = pages[tab.getPosition()];
            // Skips the work when the page is already shown, for example after onCreate has
            // navigated to Storage and then selects tab 3.
            if (activity.navController.getCurrentDestination() != null && activity.navController.getCurrentDestination().getId() == page) return;
            // Pops down to MainFragment and keeps it, so the back stack holds MainFragment plus at
            // most the one page navigated to next. For tab 0 the pop alone completes the move.
            activity.navController.popBackStack(R.id.MainFragment, false);
            if (page != R.id.MainFragment) activity.navController.navigate(page);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    }
}
