/*
 * Builds the titles screen: a vertical list of titles through TitlesAdapter and, in layouts that
 * contain the preview card, a card showing the last swiped title with a panel of action buttons.
 * onCreateView inflates the layout, builds the binding by hand, and wires the adapter, the layout
 * manager, the ItemTouchHelper driven by TitlesFragmentSwipeCallback, the click listeners and the
 * insets listeners. It also adds listeners to static lists in ImprovedFolderManager and
 * FragmentTransmitter, which onDestroyView removes before clearing the binding. The swipe callback
 * writes previewTitle, anim and the static move range, and the click, attach and animator
 * listeners read them back.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.FragmentTransmitter;
import dev.renronex.redm.activities.main.MainActivity;
import dev.renronex.redm.adapters.TitlesAdapter;
import dev.renronex.redm.adapters.TitlesAdapterEditModeListener;
import dev.renronex.redm.adapters.ViewHolderListener;
import dev.renronex.redm.databinding.FragmentMainTitlesBinding;
import dev.renronex.redm.manager.ImprovedFolderManager;
import dev.renronex.redm.manager.models.ImprovedTitleInfo;

import dev.renronex.redm.helpers.Helpers;
import dev.renronex.redm.helpers.Util;


public class TitlesFragment extends Fragment {
    /**
     * Set in onCreateView and nulled in onDestroyView, so any helper that touches it
     * (hidePreviewHelp, hideManagementPanel, the listeners) must only run while the view exists.
     */
    public FragmentMainTitlesBinding binding;
    public TitlesAdapter ta;
    /**
     * Smallest position touched by drag moves; -1 means nothing recorded yet, and
     * TitlesFragmentSwipeCallback.onMove turns -1 into Integer.MAX_VALUE before its first
     * comparison. Being static, the range is shared by every instance of this fragment.
     */
    public static int minFromOfChanged = -1;
    /**
     * Largest position touched by drag moves, -1 until the first move; any real position is
     * larger, so the first comparison always replaces it.
     */
    public static int maxToOfChanged = -1;
    /**
     * Detached from the list while a swiped row slides back and reattached when that animation
     * ends, so no new swipe or drag can start mid-animation.
     */
    public ItemTouchHelper itemTouchHelper;
    public TitlesAdapterEditModeListener listener;
    /**
     * Kept in a field so onDestroyView can remove this exact instance from
     * FragmentTransmitter.listeners.
     */
    public InsetsFragmentListener transmitterListener = null;
    /**
     * The current slide-back animation of a swiped row; it is cancelled whenever a new swipe is
     * drawn or handled, so two animations never move the same view.
     */
    public ViewPropertyAnimator anim;

    /**
     * The title shown in the preview card. titleUpdateListener is registered on its
     * updateListeners and has to be removed whenever the preview changes or the view is destroyed.
     */
    public ImprovedTitleInfo previewTitle = null;
    public final ViewHolderListener titleUpdateListener = new ViewHolderListener(3, this);
    /**
     * Tag 0 selects the titles branches of the shared callback; the other branch serves
     * ChaptersFragment.
     */
    public final TitlesFragmentSwipeCallback simpleCallback = new TitlesFragmentSwipeCallback(0, this);

    /**
     * With status true the preview and the management panel are shown and the instruction icon and
     * text are hidden; false does the reverse. Both onSwiped and the attach listener call it.
     */
    public static void hidePreviewHelp(TitlesFragment fragment, boolean status) {
        ((ConstraintLayout) fragment.binding.titlesCardPreview).setVisibility(status ? View.VISIBLE : View.GONE);
        ((ConstraintLayout) fragment.binding.titlesCardManagementPanel).setVisibility(status ? View.VISIBLE : View.GONE);
        ((ImageView) fragment.binding.titlesCardInstructionIcon).setVisibility(status ? View.GONE : View.VISIBLE);
        ((MaterialTextView) fragment.binding.titlesCardInstructionText).setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts only when the panel exists and the instruction icon is GONE, which is the state
     * hidePreviewHelp(true) leaves. Hiding slides the panel 100px down over 100ms and sets it GONE
     * at the end; showing makes it VISIBLE at the start and slides it back to 0.
     */
    public final void hideManagementPanel(boolean hide) {
        if ((ConstraintLayout) binding.titlesCardManagementPanel != null && ((ImageView) binding.titlesCardInstructionIcon).getVisibility() == View.GONE) {
            if (hide) {
                ((ConstraintLayout) binding.titlesCardManagementPanel).animate()
                        .setDuration(100L)
                        .translationY(100.0F)
                        .setListener(new TitlesFragmentHideAnimatorListener(this, 0))
                        .start();
            } else
                ((ConstraintLayout) binding.titlesCardManagementPanel).animate()
                        .setDuration(100L)
                        .translationY(0)
                        .setListener(new TitlesFragmentHideAnimatorListener(this, 1))
                        .start();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitlesViewModel titlesViewModel =
                new ViewModelProvider(this).get(TitlesViewModel.class);

        // attachToRoot is false because the fragment machinery attaches the returned root itself.
        View view = inflater.inflate(R.layout.fragment_main_titles, container, false);
        // Lookups for the card views can return null in layouts without the preview card, and the
        // rest of the class checks for that null before using them.
        ShapeableImageView bigIcon = (ShapeableImageView) view.findViewById(R.id.titles_card_big_icon);
        MaterialCardView cardContainer = (MaterialCardView) view.findViewById(R.id.titles_card_container);
        ConstraintLayout cardInfo = (ConstraintLayout) view.findViewById(R.id.titles_card_info);
        ImageView cardInfoIcon = (ImageView) view.findViewById(R.id.titles_card_info_icon);
        ImageView instructionIcon = (ImageView) view.findViewById(R.id.titles_card_instruction_icon);
        MaterialTextView instructionText = (MaterialTextView) view.findViewById(R.id.titles_card_instruction_text);
        MaterialTextView cardLink = (MaterialTextView) view.findViewById(R.id.titles_card_link);
        ConstraintLayout managementPanel = (ConstraintLayout) view.findViewById(R.id.titles_card_management_panel);
        MaterialTextView cardName = (MaterialTextView) view.findViewById(R.id.titles_card_name);
        MaterialButton panelDelete = (MaterialButton) view.findViewById(R.id.titles_card_panel_delete);
        MaterialButton panelEdit = (MaterialButton) view.findViewById(R.id.titles_card_panel_edit);
        MaterialButton panelEditIcon = (MaterialButton) view.findViewById(R.id.titles_card_panel_edit_icon);
        MaterialButton panelOpenLink = (MaterialButton) view.findViewById(R.id.titles_card_panel_open_link);
        ConstraintLayout cardPreview = (ConstraintLayout) view.findViewById(R.id.titles_card_preview);
        MaterialTextView cardProgress = (MaterialTextView) view.findViewById(R.id.titles_card_progress);
        Space cardSpace = (Space) view.findViewById(R.id.titles_card_space);
        RecyclerView titlesRv = (RecyclerView) view.findViewById(R.id.titles_rv);
        // Only the list is required in every layout; without it the fragment cannot work, so
        // creation fails with the resource name in the message.
        if (titlesRv == null) {
            String resourceName = view.getResources().getResourceName(R.id.titles_rv);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        ConstraintLayout root = (ConstraintLayout) view;
        // Every later check of the form "binding.titlesCardContainer != null" relies on this
        // binding keeping the null lookups from above.
        binding = new FragmentMainTitlesBinding(root, bigIcon, cardContainer, instructionIcon, instructionText, cardLink,
                managementPanel, cardName, panelDelete, panelEdit, panelEditIcon, panelOpenLink, cardPreview, cardProgress,
                cardSpace, titlesRv);

        // Passing false asks for light status bar icons, meant for the dark toolbar background set
        // in onStart.
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getActivity().getWindow(), getActivity().getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);

        ta = new TitlesAdapter(requireActivity());
        ((RecyclerView) root.findViewById(R.id.titles_rv)).setAdapter(ta);
        // Mode 2 is chosen when the preview card exists and mode 1 when it does not.
        ta.mode = (MaterialCardView) binding.titlesCardContainer != null ? 2 : 1;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) root.findViewById(R.id.titles_rv)).setLayoutManager(linearLayoutManager);

        // Which rows may be dragged or swiped is decided per row by the callback's
        // getMovementFlags.
        itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(((RecyclerView) root.findViewById(R.id.titles_rv)));

        // Tag 1 is given to TitlesAdapterEditModeListener; the listener is added to the static
        // edit-mode list below and removed again in onDestroyView.
        listener = new TitlesAdapterEditModeListener(1, this);

        // Tag 1 of the insets listener sizes the card's bottom Space and its end margin from the
        // system bar insets.
        if ((MaterialCardView) binding.titlesCardContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener((MaterialCardView) binding.titlesCardContainer, new TitlesFragmentInsetsListener(this, 1));
        }

        ImprovedFolderManager.editModeStateChangedListeners.add(listener);

        // The same margin logic runs again in onResume. The end margin is 60dp on the normal
        // interface and 10dp on the big one, and the start margin is set to 0.
        if (root.findViewById(R.id.titles_card_management_panel) != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.findViewById(R.id.titles_card_management_panel).getLayoutParams();

            if (Build.VERSION.SDK_INT >= 17) {
                if (!((MainActivity) requireActivity()).isBigInterface) {
                    params.setMarginEnd((int) Util.convertDPToPixels(requireActivity(), 60f));
                    params.setMarginStart(0);
                } else {
                    params.setMarginEnd((int) Util.convertDPToPixels(requireActivity(), 10f));
                    params.setMarginStart(0);
                }
            } else {
                // setMarginEnd needs API 17, so older releases set the physical right margin
                // instead.
                if (!((MainActivity) requireActivity()).isBigInterface)
                    params.rightMargin = (int) Util.convertDPToPixels(requireActivity(), 60f);
                else
                    params.rightMargin = (int) Util.convertDPToPixels(requireActivity(), 10f);
            }
            root.findViewById(R.id.titles_card_management_panel).setLayoutParams(params);

            ((MaterialButton) binding.titlesCardPanelEdit).setOnClickListener(new TitlesFragmentClickListener(this, 0));
            ((MaterialButton) binding.titlesCardPanelDelete).setOnClickListener(new TitlesFragmentClickListener(this, 1));
            ((MaterialButton) binding.titlesCardPanelEditIcon).setOnClickListener(new TitlesFragmentClickListener(this, 2));
            ((MaterialButton) binding.titlesCardPanelOpenLink).setOnClickListener(new TitlesFragmentClickListener(this, 3));

            // The card is raised above the collapsible app bar. For example, a scroll range of
            // 300px plus 10dp at density 2 (20px) gives a bottom margin of 320px.
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) ((MaterialCardView) binding.titlesCardContainer).getLayoutParams();
            if (requireActivity().findViewById(R.id.toolbar_appbar_layout) != null) {
                int margin = (int) Util.convertDPToPixels(requireActivity(), 10f);
                int scrollRange = ((AppBarLayout) requireActivity().findViewById(R.id.toolbar_appbar_layout)).getTotalScrollRange();
                params2.bottomMargin = scrollRange + margin;
            }
            ((MaterialCardView) binding.titlesCardContainer).setLayoutParams(params2);
        }

        transmitterListener = new InsetsFragmentListener(0, this);
        FragmentTransmitter.listeners.add(transmitterListener);

        ((RecyclerView) root.findViewById(R.id.titles_rv)).addOnChildAttachStateChangeListener(new TitlesFragmentAttachListener(this, root, 0));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These lists are static, so anything left in them would keep reaching this fragment after
        // its view is gone.
        ImprovedFolderManager.editModeStateChangedListeners.remove(listener);

        // The update listener lives on the title object, which outlives this view, so it is
        // detached here as well.
        if (previewTitle != null)
            previewTitle.updateListeners.remove(titleUpdateListener);

        FragmentTransmitter.listeners.remove(transmitterListener);
        binding = null;
    }

    @Override
    public void onResume() {
        // Reapplies the margins from onCreateView on every resume, so a change of isBigInterface
        // is picked up when the fragment returns.
        if (requireView().findViewById(R.id.titles_card_management_panel) != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) requireView().findViewById(R.id.titles_card_management_panel).getLayoutParams();

            if (Build.VERSION.SDK_INT >= 17) {
                if (!((MainActivity) requireActivity()).isBigInterface) {
                    params.setMarginEnd((int) Util.convertDPToPixels(requireActivity(), 60f));
                    params.setMarginStart(0);
                } else {
                    params.setMarginEnd((int) Util.convertDPToPixels(requireActivity(), 10f));
                    params.setMarginStart(0);
                }
            } else {
                if (!((MainActivity) requireActivity()).isBigInterface)
                    params.rightMargin = (int) Util.convertDPToPixels(requireActivity(), 60f);
                else
                    params.rightMargin = (int) Util.convertDPToPixels(requireActivity(), 10f);
            }
            requireView().findViewById(R.id.titles_card_management_panel).setLayoutParams(params);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        // The toolbar, its background and the floating button belong to the activity and are
        // shared by the screens, so each start sets them again for this one.
        super.onStart();

        ((CollapsingToolbarLayout) requireActivity().findViewById(R.id.collapsing_layout)).setTitle(getString(R.string.menu_titles));
        ((ImageView) requireActivity().findViewById(R.id.toolbar_background)).setImageDrawable(Helpers.getDrawableIcon(requireContext(), R.drawable.home_background));
        ((FloatingActionButton) requireActivity().findViewById(R.id.fab)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.add_title_icon, null));

        // Without the card, the list gets 80dp of bottom padding to clear the floating button; the
        // insets listener installed next replaces it once insets arrive.
        if ((MaterialCardView) binding.titlesCardContainer == null)
            ((RecyclerView) binding.titlesList).setPadding(0, 0, 0, (int) Util.convertDPToPixels(requireContext(), 80f));

        ViewCompat.setOnApplyWindowInsetsListener((RecyclerView) binding.titlesList, new TitlesFragmentInsetsListener(this, 0));
    }
}
