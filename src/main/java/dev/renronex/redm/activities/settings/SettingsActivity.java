package dev.renronex.redm.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView$1;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat$$ExternalSyntheticLambda0;
import androidx.fragment.app.FragmentManager$1;
import androidx.navigation.NavHostController;
import androidx.navigation.NavInflater;

import com.github.junrar.io.Raw;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainActivity$$ExternalSyntheticLambda15;
import dev.renronex.redm.manager.ImprovedFolderManager;

import java.util.ArrayList;

import org.jsoup.helper.Validate;

/**
 * Settings screen with a tab bar over a navigation host; the tab index is saved and restored
 * across recreation.
 */
public class SettingsActivity extends AppCompatActivity {
    public CardView$1 binding;
    public FragmentManager$1 backPressedCallback;
    public NavHostController nv;
    public static final int initFlag = 0;

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public final void onActivityResult(final int i, final int i2, final Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request 2 hands the returned URI to the copy-data handler and request 3 to the set
        // handler; both run only on RESULT_OK, and other codes are ignored.
        if (i == 2) {
            if (i2 == Activity.RESULT_OK) {
                Raw.processDataForXMLCopy(this, intent.getData());
            }
        } else if (i == 3 && i2 == Activity.RESULT_OK) {
            Raw.setXML(this, intent.getData());
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        if (!ImprovedFolderManager.initialized) {
            ImprovedFolderManager.init(this);
        }
        View inflate = getLayoutInflater().inflate(R.layout.activity_settings, null, false);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) inflate;
        // missingId follows each lookup so the exception at the end names the first required view
        // that was not found.
        int missingId = R.id.tabs_layout;
        TabLayout tabsLayout = (TabLayout) Validate.findChildViewById(inflate, R.id.tabs_layout);
        if (tabsLayout != null) {
            missingId = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) Validate.findChildViewById(inflate, R.id.toolbar);
            if (toolbar != null) {
                this.binding = new CardView$1(coordinatorLayout, tabsLayout, toolbar);
                setContentView(coordinatorLayout);
                setSupportActionBar((MaterialToolbar) this.binding.this$0);
                ((MaterialToolbar) this.binding.this$0).setNavigationOnClickListener(new SettingsActivity$$ExternalSyntheticLambda0(this, 0));
                this.nv = Raw.findNavController(this, R.id.nav_host_fragment_content_settings);
                NavHostController navHostController = this.nv;
                // The graph has to be set before any navigate call or destination listener below,
                // or those would have no graph to work on.
                navHostController.setGraph(((NavInflater) navHostController.navInflater$delegate.getValue()).inflate(R.navigation.nav_graph), (Bundle) null);
                SettingsActivity$1 tabSelectedListener = new SettingsActivity$1(this);
                ArrayList selectedListeners = ((TabLayout) this.binding.mCardBackground).selectedListeners;
                // Adds the tab listener only when it is absent, so the same listener is never
                // registered twice.
                if (!selectedListeners.contains(tabSelectedListener)) {
                    selectedListeners.add(tabSelectedListener);
                }
                this.backPressedCallback = new FragmentManager$1(4, this);
                getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
                this.nv.addOnDestinationChangedListener(new MainActivity$$ExternalSyntheticLambda15(this, 1));
                ViewCompat.setOnApplyWindowInsetsListener((MaterialToolbar) this.binding.this$0, new InputConnectionCompat$$ExternalSyntheticLambda0(8, this));
                // Restores the tab saved in onSaveInstanceState; when the key is missing it falls
                // back to tab 0.
                if (savedInstanceState != null) {
                    int tabIndex = savedInstanceState.getInt("tabIndex", 0);
                    TabLayout tabLayout = (TabLayout) this.binding.mCardBackground;
                    tabLayout.selectTab(tabLayout.getTabAt(tabIndex));
                }
                if (getIntent() != null) {
                    // The string compare uses both == and equals so a null action cannot throw;
                    // opening from the app menu keeps the default destination.
                    if (getIntent().getAction() == "jump.from.menu" || (getIntent().getAction() != null && getIntent().getAction().equals("jump.from.menu"))) {
                        return;
                    }
                    // Opening from the system app preferences entry also keeps the default
                    // destination.
                    if (getIntent().getAction() == "android.intent.action.APPLICATION_PREFERENCES" || (getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.APPLICATION_PREFERENCES"))) {
                        return;
                    }
                }
                // Any other launch, including a null intent, opens storage settings and selects
                // tab 3 to match.
                Log.i("Settings activity", "Looks like intent send not by MainActivity or device's settings! Try to open StorageFragment?");
                NavHostController navHostController2 = this.nv;
                navHostController2.navigate(R.id.StorageFragment, (Bundle) null);
                TabLayout tabLayout2 = (TabLayout) this.binding.mCardBackground;
                tabLayout2.selectTab(tabLayout2.getTabAt(3));
                return;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle bundle) {
        // Tab order: main 0, reader 1, zoom 2, storage 3, network 4, about 5; any other
        // destination also saves 5. With no current destination nothing is saved, so restore uses
        // 0.
        if (this.nv.getCurrentDestination() != null) {
            if (this.nv.getCurrentDestination().id == R.id.MainFragment) {
                bundle.putInt("tabIndex", 0);
            } else if (this.nv.getCurrentDestination().id == R.id.ReaderFragment) {
                bundle.putInt("tabIndex", 1);
            } else if (this.nv.getCurrentDestination().id == R.id.ZoomFragment) {
                bundle.putInt("tabIndex", 2);
            } else if (this.nv.getCurrentDestination().id == R.id.StorageFragment) {
                bundle.putInt("tabIndex", 3);
            } else if (this.nv.getCurrentDestination().id == R.id.NetworkFragment) {
                bundle.putInt("tabIndex", 4);
            } else if (this.nv.getCurrentDestination().id == R.id.AboutFragment) {
                bundle.putInt("tabIndex", 5);
            } else {
                bundle.putInt("tabIndex", 5);
            }
        }
        super.onSaveInstanceState(bundle);
    }
}
