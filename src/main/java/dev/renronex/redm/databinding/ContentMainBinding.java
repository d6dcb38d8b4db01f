/*
 * Wraps one view without looking up any children; bind makes a new wrapper on each call, and
 * getRoot returns the wrapped view.
 */
package dev.renronex.redm.databinding;

import android.view.View;

public final class ContentMainBinding {
  private final View rootView;

  private ContentMainBinding(View rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return rootView;
  }

  public static ContentMainBinding bind(View view) {
    return new ContentMainBinding(view);
  }
}
