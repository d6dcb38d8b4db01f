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
  public final PhotoView mProviderAuthority;
  public final ImprovedScrollView mIdentifier;
  public final PhotoView mProviderPackage;
  public final ImprovedScrollView mCertificates;
  public final MaterialTextView mQuery;

  public ReaderPageLayoutBinding(View view) {
    mProviderAuthority = view.findViewById(R.id.page_image_view);
    mIdentifier = view.findViewById(R.id.page_long_image_scroll);
    mProviderPackage = view.findViewById(R.id.page_long_image_view);
    mCertificates = view.findViewById(R.id.page_text_scroll);
    mQuery = view.findViewById(R.id.internal_text_view);
  }
}
