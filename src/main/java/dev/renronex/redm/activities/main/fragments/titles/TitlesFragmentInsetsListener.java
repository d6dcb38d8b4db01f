/*
 * Applies system bar insets to the titles screen, adjusted by Util.fixSystemBarInsets. Tag 0 is
 * installed on the list in onStart and sets its bottom padding. Any other tag is installed on the
 * preview card in onCreateView and sizes the card's bottom Space and end margin. Both branches
 * return the insets untouched, so other views still receive them.
 */
package dev.renronex.redm.activities.main.fragments.titles;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dev.renronex.redm.R;
import dev.renronex.redm.activities.main.MainActivity;

import dev.renronex.redm.helpers.Util;

public final class TitlesFragmentInsetsListener implements OnApplyWindowInsetsListener {
    public final TitlesFragment owner;
    public final int classId;

    public TitlesFragmentInsetsListener(TitlesFragment fragment, int n) {
        this.classId = n;
        this.owner = fragment;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
        switch (classId) {
            case 0: {
                TitlesFragment fragment = owner;
                Insets insets = Util.fixSystemBarInsets(fragment.requireActivity(), windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()));
                // When the floating button is showing and the interface is not big, the padding is
                // 0 with the card present or 80dp without it, leaving room for the button.
                // Otherwise it is the bottom inset, for example 48px for a 48px navigation bar.
                view.setPadding(0, 0, 0, !((FloatingActionButton) fragment.requireActivity().findViewById(R.id.fab)).isOrWillBeHidden() && !((MainActivity) fragment.requireActivity()).isBigInterface ? (MaterialCardView) fragment.binding.titlesCardContainer != null ? 0 : (int) Util.convertDPToPixels(fragment.requireContext(), 80f) : insets.bottom);
                return windowInsetsCompat;
            }
            default: {
                TitlesFragment fragment = owner;
                Insets insets = Util.fixSystemBarInsets(fragment.requireActivity(), windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()));
                ViewGroup.LayoutParams params = ((Space) fragment.binding.titlesCardSpace).getLayoutParams();
                // With the normal interface and either a desktop interface or a visible nav_view,
                // the Space is set to 1px. Otherwise it takes the bottom inset but never less than
                // 1px, so an inset of 48 gives 48 and an inset of 0 gives 1.
                if (!((MainActivity) fragment.requireActivity()).isBigInterface && (((MainActivity) fragment.requireActivity()).isDesktopInterface || fragment.requireActivity().findViewById(R.id.nav_view).getVisibility() != View.GONE))
                    params.height = 1;
                else params.height = Math.max(insets.bottom, 1);

                ((Space) fragment.binding.titlesCardSpace).setLayoutParams(params);

                // The card's end margin is the right inset plus 10dp, keeping it clear of a side
                // navigation bar in landscape.
                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // setMarginEnd needs API 17; older releases fall back to the physical right
                // margin.
                if (Build.VERSION.SDK_INT >= 17)
                    params2.setMarginEnd(insets.right + (int) Util.convertDPToPixels(fragment.requireActivity(), 10f));
                else params2.rightMargin = insets.right + (int) Util.convertDPToPixels(fragment.requireActivity(), 10f);

                view.setLayoutParams(params2);
                return windowInsetsCompat;
            }
        }
    }
}
