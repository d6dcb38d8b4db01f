/*
 * Shows the chapter list of the selected title in a vertical RecyclerView and, on layouts that
 * include a side card, a preview card whose edit and delete buttons forward to the adapter.
 * onCreateView builds the adapter, swipe helper and inset listeners, and registers this fragment
 * with shared static lists in ImprovedFolderManager and FragmentTransmitter. onStart sets the
 * toolbar title, toolbar background and FAB icon from ImprovedFolderManager.selectedTitleObject.
 * onResume refreshes the rows recorded in position settings, and onDestroyView removes the three
 * listeners it added to shared lists and drops the binding.
 */
package dev.renronex.redm.activities.main.fragments.chapters;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.FragmentTransmitter;
import dev.renronex.redm.activities.main.MainActivity;
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragmentAttachListener;
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragmentSwipeCallback;
import dev.renronex.redm.activities.main.fragments.titles.InsetsFragmentListener;
import dev.renronex.redm.adapters.ChaptersAdapter;
import dev.renronex.redm.adapters.ViewHolderListener;
import dev.renronex.redm.adapters.ChapterUpdateListener;
import dev.renronex.redm.databinding.FragmentMainChaptersBinding;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.listeners.OnEditModeStateChangedListener;
import dev.renronex.redm.manager.models.ImprovedChapterInfo;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import dev.renronex.redm.helpers.Helpers;
import dev.renronex.redm.helpers.Util;


public class ChaptersFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; its card fields are null when the
     * inflated layout variant lacks those views, which is what the null checks below test.
     */
    public FragmentMainChaptersBinding binding;
    public OnEditModeStateChangedListener listener;
    public ChaptersAdapter ca;
    /**
     * The chapter shown in the preview card; the edit and delete buttons act on its position in
     * ImprovedFolderManager.chapters.
     */
    public ImprovedChapterInfo previewChapter;
    public InsetsFragmentListener transmitterListener;

    public ItemTouchHelper itemTouchHelper;
    public ViewPropertyAnimator anim;

    /**
     * Static, so every instance shares these bounds; -1 and 0 are the values the edit-mode
     * listener restores when edit mode ends.
     */
    public static int minFromOfChanged = -1;
    public static int maxToOfChanged;

    /**
     * Created once per fragment instance so that onStart can test list membership and
     * onDestroyView can remove the same object.
     */
    public final ViewHolderListener titleUpdateListener = new ViewHolderListener(1, this);

    public final ChapterUpdateListener chapterUpdateListener = new ChapterUpdateListener(1, this);

    public final TitlesFragmentSwipeCallback simpleCallback = new TitlesFragmentSwipeCallback(1, this);

    // Slides the management panel out (hide) or back in; only while the instruction icon is gone.
    public void hideManagementPanel(boolean hide) {
        // The instruction icon is GONE only after hidePreviewHelp(true), so the panel moves only
        // while a preview is shown.
        if (binding.chaptersCardManagementPanel != null && binding.chaptersCardInstructionIcon.getVisibility() == View.GONE) {
            if (hide) {
                // Slides 100 px down over 100 ms, and variant 0 sets the panel GONE when the slide
                // ends; the return stops the slide-in below from also running.
                binding.chaptersCardManagementPanel.animate().setDuration(100L).translationY(100f).setListener(new ManagementPanelAnimationListener(this, 0)).start();
                return;
            }
            // Variant 1 makes the panel VISIBLE as the animation starts, so the slide back to
            // offset 0 is seen.
            binding.chaptersCardManagementPanel.animate().setDuration(100L).translationY(0f).setListener(new ManagementPanelAnimationListener(this, 1)).start();
        }
    }

    // Shows the preview and management panel in place of the instruction, or the other way round.
    public void hidePreviewHelp(boolean hide) {
        // Despite the name, true shows the preview and panel and hides the icon and text; false
        // does the reverse.
        binding.chaptersCardPreview.setVisibility(hide ? View.VISIBLE : View.GONE);
        binding.chaptersCardManagementPanel.setVisibility(hide ? View.VISIBLE : View.GONE);
        binding.chaptersCardInstructionIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
        binding.chaptersCardInstructionText.setVisibility(!hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ChaptersViewModel chaptersViewModel =
                new ViewModelProvider(this).get(ChaptersViewModel.class);

        // Not attached to the container here; the fragment returns the root and the framework
        // attaches it.
        binding = FragmentMainChaptersBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        final Window window = getActivity().getWindow();
        // Makes the status bar icons light, to suit a dark bar background.
        new WindowInsetsControllerCompat(window, getActivity().getWindow().getDecorView()).setAppearanceLightStatusBars(false);

        ca = new ChaptersAdapter(requireActivity());
        ((RecyclerView) root.findViewById(R.id.chapters_rv)).setAdapter(ca);
        // Mode 2 when the layout has the side card container, 1 otherwise.
        ca.mode = binding.chaptersCardContainer != null ? 2 : 1;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) root.findViewById(R.id.chapters_rv)).setLayoutManager(linearLayoutManager);

        // The swipe callback receives row swipe and drag events once the helper is attached to the
        // list.
        itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView((RecyclerView) root.findViewById(R.id.chapters_rv));

        // Logs the range of chapters changed during edit mode and resets it when edit mode ends.
        this.listener = isInEditMode -> {
            if (!isInEditMode) {
                Log.d("Chapters loader", "From: " + minFromOfChanged + ", to: " + maxToOfChanged);
                // Both bounds return to their starting values, so the next edit session records a
                // fresh range.
                maxToOfChanged = 0;
                minFromOfChanged = -1;
                // The rows are redrawn, as a delete in edit mode may have changed the list.
                ca.notifyDataSetChanged();
            }
        };

        if (binding.chaptersCardContainer != null) ViewCompat.setOnApplyWindowInsetsListener(binding.chaptersCardContainer, (v, windowInsets) -> {
            Insets insets = Util.fixSystemBarInsets(requireActivity(), windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()));
            ViewGroup.LayoutParams layoutParams = binding.chaptersCardSpace.getLayoutParams();
            // && binds before ||, so this reads isBigInterface || (!isDesktopInterface && nav_view
            // GONE).
            if (((MainActivity) requireActivity()).isBigInterface || !((MainActivity) requireActivity()).isDesktopInterface && requireActivity().findViewById(R.id.nav_view).getVisibility() == View.GONE) {
                // The spacer never drops below 1 px: a bottom inset of 0 gives 1, and 48 gives 48.
                layoutParams.height = Math.max(insets.bottom, 1);
            } else {
                layoutParams.height = 1;
            }
            binding.chaptersCardSpace.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // setMarginEnd follows layout direction on API 17 and up; older releases only have
            // rightMargin. At density 2 with no right inset, the margin is 20 px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mlp.setMarginEnd(insets.right + (int) Util.convertDPToPixels(requireActivity(), 10f));
            } else {
                mlp.rightMargin = insets.right + (int) Util.convertDPToPixels(requireActivity(), 10f);
            }
            v.setLayoutParams(mlp);

            // The insets are returned unconsumed, so other views still receive them.
            return windowInsets;
        });

        // Paired with the removal in onDestroyView; the list is static and would otherwise keep
        // calling a fragment whose view is gone.
        ImprovedFolderManager.editModeStateChangedListeners.add(listener);
        if (root.findViewById(R.id.chapters_card_management_panel) != null) {
            // List.indexOf returns -1 when previewChapter is null or no longer in the list.
            binding.chaptersCardPanelEdit.setOnClickListener(v -> ca.simulateDialogButtonClick(ImprovedFolderManager.chapters.indexOf(previewChapter), 1));
            binding.chaptersCardPanelDelete.setOnClickListener(v -> ca.simulateDialogButtonClick(ImprovedFolderManager.chapters.indexOf(previewChapter), 2));

            // Assumes the card container exists whenever the panel does. The bottom margin is 10
            // dp plus the app bar's total scroll range: at density 2 with a 200 px range, that
            // gives 220 px.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) binding.chaptersCardContainer.getLayoutParams();
            // Without an app bar layout, the existing margin is kept.
            if (requireActivity().findViewById(R.id.toolbar_appbar_layout) != null)
                mlp.bottomMargin = (int) Util.convertDPToPixels(requireActivity(), 10f) + ((AppBarLayout) requireActivity().findViewById(R.id.toolbar_appbar_layout)).getTotalScrollRange();
            binding.chaptersCardContainer.setLayoutParams(mlp);
        }

        // Registered so that MainActivity re-insets this fragment when the navigation bar changes.
        transmitterListener = new InsetsFragmentListener(1, this);
        // Paired with the removal in onDestroyView.
        FragmentTransmitter.listeners.add(transmitterListener);

        ((RecyclerView) root.findViewById(R.id.chapters_rv)).addOnChildAttachStateChangeListener(new TitlesFragmentAttachListener(this, (ConstraintLayout) root, 1));

        // Decided once, from the chapter list as it is when the view is created.
        root.findViewById(R.id.chapters_rv_empty_text).setVisibility(ImprovedFolderManager.chapters.isEmpty() ? View.VISIBLE : View.GONE);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((CollapsingToolbarLayout) requireActivity().findViewById(R.id.collapsing_layout)).setTitle(ImprovedFolderManager.selectedTitleObject.name);
        // onStart runs each time the fragment becomes visible; the check keeps the listener in the
        // list only once.
        if (!ImprovedFolderManager.selectedTitleObject.updateListeners.contains(titleUpdateListener))
            ImprovedFolderManager.selectedTitleObject.updateListeners.add(titleUpdateListener);
        // A post-created title shows its own icon if it has one. Otherwise update() is requested
        // and the default background is shown meanwhile.
        if (ImprovedFolderManager.selectedTitleObject.isPostCreated) {
            if (ImprovedFolderManager.selectedTitleObject.icon != null)
                ((ImageView) requireActivity().findViewById(R.id.toolbar_background)).setImageBitmap(ImprovedFolderManager.selectedTitleObject.icon);
            else
                ((ImageView) requireActivity().findViewById(R.id.toolbar_background)).setImageDrawable(Helpers.getDrawableIcon(requireContext(), R.drawable.chapters_background));
        } else {
            ImprovedFolderManager.selectedTitleObject.update();
            ((ImageView) requireActivity().findViewById(R.id.toolbar_background)).setImageDrawable(Helpers.getDrawableIcon(requireContext(), R.drawable.chapters_background));
        }
        ((FloatingActionButton) requireActivity().findViewById(R.id.fab)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.add_chapter_icon, null));

        // Without the card, 80 dp of bottom padding is reserved, the same value the inset listener
        // below uses while the FAB is shown.
        if (binding.chaptersCardContainer == null) binding.chaptersRv.setPadding(0, 0, 0, (int) Util.convertDPToPixels(requireContext(), 80f));

        ViewCompat.setOnApplyWindowInsetsListener(binding.chaptersRv, (v, windowInsets) -> {
            Insets insets = Util.fixSystemBarInsets(requireActivity(), windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()));
            // The FAB hidden or hiding, or a big interface, gives the system bottom inset.
            // Otherwise the padding is 0 with the card, or 80 dp without it (240 px at density 3).
            v.setPadding(0, 0, 0, ((FloatingActionButton) requireActivity().findViewById(R.id.fab)).isOrWillBeHidden() || ((MainActivity) requireActivity()).isBigInterface ? insets.bottom : binding.chaptersCardContainer != null ? 0 : (int) Util.convertDPToPixels(requireContext(), 80f));
            return windowInsets;
        });
    }

    @Override
    public void onResume() {
        // Both values default to 0 when nothing has been stored.
        int firstIndex = ApplicationSettingsManager.positionSettings.getInt("first_chapter_opened", 0);
        int itemCount = ApplicationSettingsManager.positionSettings.getInt("chapters_opened", 0);

        // Skips the refresh when the stored index is past the end of the list. The range covers
        // itemCount + 1 rows, so first 3 and count 2 refresh rows 3 to 5.
        if (firstIndex < ImprovedFolderManager.chapters.size())
            ca.notifyItemRangeChanged(firstIndex, itemCount + 1);

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // All three registrations come off before the binding is dropped.
        ImprovedFolderManager.editModeStateChangedListeners.remove(listener);
        FragmentTransmitter.listeners.remove(transmitterListener);
        ImprovedFolderManager.selectedTitleObject.updateListeners.remove(titleUpdateListener);

        // Anything running after this, such as a late panel animation callback, must not read
        // binding.
        binding = null;
    }
}
