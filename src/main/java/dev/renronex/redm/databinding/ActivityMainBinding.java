package dev.renronex.redm.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import dev.renronex.colors.picker.views.ColorIconView;
import dev.renronex.photoview.PhotoViewAttacher$1;
import dev.renronex.redm.R;

/**
 * Fields are typed as View or Object because the two constructors fill the same slots with
 * different widgets, so the field names match the second constructor only.
 */
public final class ActivityMainBinding {
  public final View collapsingLayout;

  public final Object contentMainLayout;

  public final View drawerLayout;

  public final View fab;

  public final View mainActivityView;

  public final View toolbar;

  public final View toolbarAppbarLayout;

  public final View toolbarBackground;

  public final View toolbarBackgroundShadow;

  public final View rootView;

  // Binds the color picker's sliders, value labels and equality icons.
  public ActivityMainBinding(View view) {
    // In this constructor the slots hold the color picker widgets, not the names' layouts: three
    // sliders, three value labels, then four equality icons. Each findViewById result is cast to
    // its widget type, so a missing id leaves null and a wrong widget type throws
    // ClassCastException.
    rootView = (Slider) view.findViewById(R.id.color_picker_slider_red);
    drawerLayout = (Slider) view.findViewById(R.id.color_picker_slider_green);
    collapsingLayout = (Slider) view.findViewById(R.id.color_picker_slider_blue);
    contentMainLayout = (MaterialTextView) view.findViewById(R.id.color_picker_slider_red_value);
    fab = (MaterialTextView) view.findViewById(R.id.color_picker_slider_green_value);
    mainActivityView = (MaterialTextView) view.findViewById(R.id.color_picker_slider_blue_value);
    toolbar = (ColorIconView) view.findViewById(R.id.color_picker_equals_red);
    toolbarAppbarLayout = (ColorIconView) view.findViewById(R.id.color_picker_equals_green);
    toolbarBackground = (ColorIconView) view.findViewById(R.id.color_picker_equals_blue);
    toolbarBackgroundShadow = (ColorIconView) view.findViewById(R.id.color_picker_equals_sum);
  }

  /**
   * Main activity layout. contentMainLayout is the only slot kept as Object because its argument
   * is not a View.
   */
  public ActivityMainBinding(ConstraintLayout rootView,
      CollapsingToolbarLayout collapsingLayout,
      PhotoViewAttacher$1 contentMainLayout, ConstraintLayout drawerLayout,
      FloatingActionButton fab, CoordinatorLayout mainActivityView,
      MaterialToolbar toolbar, AppBarLayout toolbarAppbarLayout,
      ImageView toolbarBackground, ImageView toolbarBackgroundShadow) {
    this.rootView = rootView;
    this.collapsingLayout = collapsingLayout;
    this.contentMainLayout = contentMainLayout;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.mainActivityView = mainActivityView;
    this.toolbar = toolbar;
    this.toolbarAppbarLayout = toolbarAppbarLayout;
    this.toolbarBackground = toolbarBackground;
    this.toolbarBackgroundShadow = toolbarBackgroundShadow;
  }
}
