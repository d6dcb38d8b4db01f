/*
 * Finds the reader page's views by id under a given view and keeps no reference to that view
 * itself. The caller therefore holds the root, and any id that is missing leaves its field null.
 */
package dev.renronex.redm.databinding;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

import dev.renronex.photoview.PhotoView;
import dev.renronex.redm.R;
import dev.renronex.redm.views.ImprovedScrollView;

/**
 * reader_page_layout: the zoomable image, the long-image scroller with its image, and the text
 * scroller with its text view.
 */
public final class ReaderPageLayoutBinding {
  public final PhotoView pageImageView;
  public final ImprovedScrollView pageLongImageScroll;
  public final PhotoView pageLongImageView;
  public final ImprovedScrollView pageTextScroll;
  public final MaterialTextView internalTextView;

  /**
   * findViewById searches the whole subtree, so it finds the images and the text view even where
   * they sit inside their scrollers.
   */
  public ReaderPageLayoutBinding(View view) {
    pageImageView = view.findViewById(R.id.page_image_view);
    pageLongImageScroll = view.findViewById(R.id.page_long_image_scroll);
    pageLongImageView = view.findViewById(R.id.page_long_image_view);
    pageTextScroll = view.findViewById(R.id.page_text_scroll);
    internalTextView = view.findViewById(R.id.internal_text_view);
  }
}
