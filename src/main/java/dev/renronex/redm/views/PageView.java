package dev.renronex.redm.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import dev.renronex.photoview.PhotoView;
import dev.renronex.photoview.PhotoViewAttacher;
import dev.renronex.redm.R;
import dev.renronex.redm.databinding.ReaderPageLayoutBinding;
import dev.renronex.redm.models.PageContent;
import dev.renronex.redm.preferences.ApplicationSettingsManager;

import dev.renronex.redm.helpers.Util;

/**
 * Class that is responsible for displaying pages. Also, it manages user touches and handles zoom
 */
public class PageView extends ConstraintLayout {

	/**
	 * Context captured in the constructor; used for every dp-to-pixel and display-size calculation
	 * in the touch handlers.
	 */
	public final Context context;
	public ReaderPageLayoutBinding binding = null;
	public PageContent page;
	/**
	 * Current scale of the legacy zoom animation; 1 means not zoomed, and values at or below 1.01
	 * are treated as unzoomed.
	 */
	public float scaleF = 1;
	/**
	 * Accumulated absolute finger travel per axis since the last down event; a tap needs
	 * touchMoveX + touchMoveY under 35dp.
	 */
	public float touchLastX;
	public float touchMoveX;
	public float touchLastY;
	public float touchMoveY;
	public float touchBeginX;
	public float touchBeginY;
	public boolean zoomAllowed = false;
	public boolean zoomStronglyDenied = false;

	/**
	 * Last event seen by onPageTouch; zoomStep reads it to pick the zoom pivot and to see whether
	 * the finger was lifted.
	 */
	public MotionEvent ev;

	public boolean zoom = true;
	public boolean legacyZoom = false;
	public float zoomAnimSpeedMultiple = 1.0f;
	public float zoomPower = 2.5f;
	/**
	 * Delay before a held finger starts the legacy zoom animation, defaulting to the system
	 * long-press timeout.
	 */
	public int zoomActivationTime = ViewConfiguration.getLongPressTimeout();

	/**
	 * Exactly one of the three content containers is left visible, and getMode relies on that to
	 * recover the current type.
	 */
	public final void changeMode(PageType type) {
		switch(type) {
			case IMAGE:
				((PhotoView) binding.pageImageView).setVisibility(View.VISIBLE);
				((ImprovedScrollView) binding.pageLongImageScroll).setVisibility(View.GONE);
				((ImprovedScrollView) binding.pageTextScroll).setVisibility(View.GONE);
				break;
			case LONG_IMAGE:
				((PhotoView) binding.pageImageView).setVisibility(View.GONE);
				((ImprovedScrollView) binding.pageLongImageScroll).setVisibility(View.VISIBLE);
				((ImprovedScrollView) binding.pageTextScroll).setVisibility(View.GONE);
				break;
			case TEXT:
				((PhotoView) binding.pageImageView).setVisibility(View.GONE);
				((ImprovedScrollView) binding.pageLongImageScroll).setVisibility(View.GONE);
				((ImprovedScrollView) binding.pageTextScroll).setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Mode is derived from visibility rather than stored, so it is null until changeMode has run
	 * once.
	 */
	public PageType getMode() {
		if(((PhotoView) binding.pageImageView).getVisibility() == VISIBLE) {
			return PageType.IMAGE;
		} else if(((ImprovedScrollView) binding.pageLongImageScroll).getVisibility() == VISIBLE) {
			return PageType.LONG_IMAGE;
		} else if(((ImprovedScrollView) binding.pageTextScroll).getVisibility() == VISIBLE) {
			return PageType.TEXT;
		} else return null;
	}

	/**
	 * Responsible for getting a currently visible view among several view types this PageView may display:
	 * (to manage zoom)
	 * Text view
	 * Scrolling image view
	 * Zooming image view
	 * (which are nested inside this PageView)
	 * @return appropriate view according to current reader mode, or zoomable image view if mode is not set yet
	 */
	public View getCurrentlyActiveView() {
	    PageType mode = getMode();
	    if(mode == null) {
			return (PhotoView) binding.pageImageView;
		}
		switch(mode) {

			case IMAGE:
				return (PhotoView) binding.pageImageView;
			case LONG_IMAGE:
				// In long-image mode the scroll container is the visible view, but zooming acts on
				// the image inside it.
				return (PhotoView) binding.pageLongImageView;
			case TEXT:
				return (TextView) binding.internalTextView;
			default:
				return (PhotoView) binding.pageImageView;
		}
	}
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Runs zoomStep; it is posted after the hold delay and then re-posts itself every 16 ms while
	 * the scale stays above 1.01.
	 */
	public PageViewDelayedRunnable repeatClickWhileButtonHeldRunnable = null;

	/*
	When a tap turns the page, "pageTurnNotAllowed" is set to "true" for "pageTurnTimer" milliseconds
	to prevent page from flipping multiple times during one gesture
	*/
	public int pageTurnTimer = 0;
	public boolean pageTurnNotAllowed = false;
	/**
	 * Clears pageTurnNotAllowed once pageTurnTimer milliseconds have passed after a tap turned the
	 * page.
	 */
	public final PageViewDelayedRunnable removeRestriction = new PageViewDelayedRunnable(this, 0);
	public int longClickTimer = 100;
	public int shortClickTimer = 250;
	public boolean inversePageControllers = false;
	public boolean upDownLongPageControllers = false;
	public boolean swipeControllersEnabled = false;
	public PageTurnListener pageTurnListener = null;

	/**
	 * Touch handling of the text page
	 */
	final boolean onTextTouch(View v, MotionEvent event) {

		// Time since the first pointer went down, not since this particular pointer, so
		// multi-finger gestures share one clock.
		long clickDurationMS = event.getEventTime() - event.getDownTime();

		if(page == null) return true;

		int actionCode = event.getAction();
		switch (actionCode) {

			case MotionEvent.ACTION_DOWN:

			case MotionEvent.ACTION_POINTER_DOWN:
				touchLastX = event.getRawX();
				touchMoveX = 0;
				touchLastY = event.getRawY();
				touchMoveY = 0;
				touchBeginX = event.getRawX();
				touchBeginY = event.getRawY();

				// prevent swipes from screen edges (as they can conflict with system swipe gestures on Android
				// predictive back, and on system modal dialogs)
				if (event.getRawX() < Util.convertDPToPixels(context, 24) || event.getRawX() > (Util.getDisplayWidth(context) - Util.convertDPToPixels(context, 24))
						|| event.getRawY() > (Util.getDisplayHeight(context) - Util.convertDPToPixels(context, 24)))
					return false;

				// Returning false on an edge touch leaves the gesture to other handlers.
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				// prevent swipes from screen edges (as they can conflict with system swipe gestures on Android
				// predictive back, and on system modal dialogs)
				if (touchBeginX < Util.convertDPToPixels(context, 24) || touchBeginX > Util.getDisplayWidth(context) - Util.convertDPToPixels(context, 24)
						|| touchBeginY > Util.getDisplayHeight(context) - Util.convertDPToPixels(context, 24)) return false;

				if (touchMoveX + touchMoveY < Util.convertDPToPixels(context, 35)
						&& clickDurationMS < shortClickTimer && !pageTurnNotAllowed) {
					// we are responding to clicks
					float clickPosition = event.getRawX();
					float clickAreaSplit = Util.getDisplayWidth(context) / 2f;

					// Vertical tap halves are used only when the text is taller than the screen,
					// which is when it scrolls.
					if (upDownLongPageControllers && ((TextView) binding.internalTextView).getHeight() > Util.getDisplayHeight(context)) {
						clickPosition = event.getRawY();
						clickAreaSplit = Util.getDisplayHeight(context) / 2f;
					}

					if (pageTurnListener != null) {
						if (!inversePageControllers) {
							if (clickPosition < clickAreaSplit)
								pageTurnListener.left();
							else pageTurnListener.right();
						} else {
							if (clickPosition > clickAreaSplit)
								pageTurnListener.left();
							else pageTurnListener.right();
						}
					}

					v.performClick();
					return true;
				}

				// A swipe must be both longer than 35dp and quicker than longClickTimer; a slower
				// drag is treated as plain scrolling.
				if (touchMoveX + touchMoveY > Util.convertDPToPixels(context, 35) && clickDurationMS < longClickTimer
						&& !pageTurnNotAllowed && swipeControllersEnabled) {
					// we are responding to swipes

					if (upDownLongPageControllers && ((TextView) binding.internalTextView).getHeight() >= Util.getDisplayHeight(context)) {
						// We are on Y axis. In this case we don't firmly follow touches on X axis to prevent quick
						// accidental swipes
						if (touchMoveX < Util.convertDPToPixels(context, 40)) {
							// Positive difference means the finger moved up; it must exceed 50dp
							// either way before a page is turned.
							float difference = touchBeginY - event.getRawY();
							if (pageTurnListener != null) {
								if (!inversePageControllers) {
									if (difference < -1 * Util.convertDPToPixels(context, 50)) {
										pageTurnListener.left();
									} else if (difference > Util.convertDPToPixels(context, 50)) {
										pageTurnListener.right();
									}
								} else {
									if (difference > Util.convertDPToPixels(context, 50)) {
										pageTurnListener.left();
									} else if (difference < -1 * Util.convertDPToPixels(context, 50)) {
										pageTurnListener.right();
									}
								}
							}
						}
						return true;
					}

					// Horizontal swipes are ignored when vertical travel reaches 50dp, so that
					// diagonal scrolling does not turn pages.
					if (touchMoveY < Util.convertDPToPixels(context, 50)) {

						float difference = touchBeginX - event.getRawX();
						if (pageTurnListener != null) {
							if (!inversePageControllers) {
								if (difference < -1 * Util.convertDPToPixels(context, 50)) {
									pageTurnListener.left();
								} else if (difference > Util.convertDPToPixels(context, 50)) {
									pageTurnListener.right();
								}
							} else {
								if (difference > Util.convertDPToPixels(context, 50)) {
									pageTurnListener.left();
								} else if (difference < -1 * Util.convertDPToPixels(context, 50)) {
									pageTurnListener.right();
								}
							}
						}
					}
				}
				return true;

			case MotionEvent.ACTION_MOVE:
				touchMoveX += Math.abs(event.getRawX() - touchLastX);
				touchLastX = event.getRawX();
				touchMoveY += Math.abs(event.getRawY() - touchLastY);
				touchLastY = event.getRawY();
				return true;

			default:
				return true;
		}

	}

	/**
	 * Touch handling of the image pages
	 */
	final boolean onPageTouch(View v, MotionEvent event) {
		long clickDurationMS = event.getEventTime() - event.getDownTime();

		if(page == null) return true;

		// Stored for zoomStep, which runs later on the handler and needs the latest pointer
		// position and action.
		this.ev = event;

		int actionCode = event.getAction();
		switch (actionCode) {

			case MotionEvent.ACTION_DOWN:

			case MotionEvent.ACTION_POINTER_DOWN:
				touchLastX = event.getRawX();
				touchMoveX = 0;
				touchLastY = event.getRawY();
				touchMoveY = 0;
				touchBeginX = event.getRawX();
				touchBeginY = event.getRawY();

				// prevent swipes from screen edges (as they can conflict with system swipe gestures on Android
				// predictive back, and on system modal dialogs)
				if (event.getRawX() < Util.convertDPToPixels(context, 24) || event.getRawX() > (Util.getDisplayWidth(context) - Util.convertDPToPixels(context, 24))
						|| event.getRawY() > (Util.getDisplayHeight(context) - Util.convertDPToPixels(context, 24)))
					return false;

				// Legacy zoom starts only if the finger is still down after zoomActivationTime;
				// lifting it or moving the finger stops it.
				if(legacyZoom) {
					zoomStronglyDenied = false;
					// is doing a second pressed long enough?
					handler.postDelayed(repeatClickWhileButtonHeldRunnable, zoomActivationTime);
				}
				return true;

			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_POINTER_UP:
				// prevent swipes from screen edges (as they can conflict with system swipe gestures on Android
				// predictive back, and on system modal dialogs)
				if (touchBeginX < Util.convertDPToPixels(context, 24) || touchBeginX > (Util.getDisplayWidth(context) - Util.convertDPToPixels(context, 24))
						|| touchBeginY > (Util.getDisplayHeight(context) - Util.convertDPToPixels(context, 24)))
					return false;

				// Once a zoom has started, lifting the finger stops it from restarting until it
				// has fully zoomed back out.
				if(zoomAllowed) {
					// cancel zoom canceling after finger is lifted
					zoomStronglyDenied = true;
				}
				zoomAllowed = false;

				// allow zoom canceling after second finger is lifted
				if(scaleF < 1.01f) {
					handler.removeCallbacks(repeatClickWhileButtonHeldRunnable);
				}

				// when PhotoView handles zoom, pages are only turned while the image is not zoomed in
				if (zoom && !legacyZoom
						&& ((getMode() != PageType.IMAGE && getMode() != PageType.LONG_IMAGE)
						|| !(((PhotoView)getCurrentlyActiveView()).getScale() <= 1.01f))) {
					return true;
				}

				// Scrolling was turned off during a two-finger zoom; it is turned back on when a
				// finger lifts.
				if (getMode() == PageType.LONG_IMAGE)
					((ImprovedScrollView) binding.pageLongImageScroll).setScrollingEnabled(true);
				if (touchMoveX + touchMoveY < Util.convertDPToPixels(context, 35)
						&& clickDurationMS < shortClickTimer && !pageTurnNotAllowed) {
					// we are responding to clicks
					float clickPosition = event.getRawX();
					float clickAreaSplit = Util.getDisplayWidth(context) / 2f;

					if (upDownLongPageControllers && getMode() == PageType.LONG_IMAGE) {
						clickPosition = event.getRawY();
						clickAreaSplit = Util.getDisplayHeight(context) / 2f;
					}

					if (pageTurnListener != null) {
						if (!inversePageControllers) {
							if (clickPosition < clickAreaSplit)
								pageTurnListener.left();
							else pageTurnListener.right();
						} else {
							if (clickPosition > clickAreaSplit)
								pageTurnListener.left();
							else pageTurnListener.right();
						}
					}


					// run click-specific operation
					if (touchMoveX + touchMoveY < Util.convertDPToPixels(context, 35) && clickDurationMS < shortClickTimer)
					v.performClick();

					// Resets zoom so that the next page starts unzoomed.
					if (getCurrentlyActiveView() instanceof PhotoView)
						((PhotoView)getCurrentlyActiveView()).setScale(1);

					// Locks page turning for pageTurnTimer ms; with the default 0 the lock clears
					// on the next loop pass.
					pageTurnNotAllowed = true;
					handler.postDelayed(removeRestriction, pageTurnTimer);
					return true;

				} else if (touchMoveX + touchMoveY > Util.convertDPToPixels(context, 35) && clickDurationMS < longClickTimer
						&& !pageTurnNotAllowed) {
					if (swipeControllersEnabled) {
						// we are responding to swipes

						if (upDownLongPageControllers && getMode() != PageType.IMAGE) {
							// We are on Y axis. In this case we don't firmly follow touches on X axis to prevent quick
							// accidental swipes
							if (touchMoveX < Util.convertDPToPixels(context, 40)) {
								// Uses the stored ev, which here is the same event as the event
								// argument.
								float difference = touchBeginY - ev.getRawY();
								if (pageTurnListener != null) {
									if (!inversePageControllers) {
										if (difference < -1 * Util.convertDPToPixels(context, 50)) {
											pageTurnListener.left();
										} else if (difference > Util.convertDPToPixels(context, 50)) {
											pageTurnListener.right();
										}
									} else {
										if (difference > Util.convertDPToPixels(context, 50)) {
											pageTurnListener.left();
										} else if (difference < -1 * Util.convertDPToPixels(context, 50)) {
											pageTurnListener.right();
										}
									}
								}
							}

						} else {

							if (touchMoveY < Util.convertDPToPixels(context, 50)) {

								float difference = touchBeginX - ev.getRawX();
								if (pageTurnListener != null) {
									if (!inversePageControllers) {
										if (difference < -1 * Util.convertDPToPixels(context, 50)) {
											pageTurnListener.left();
										} else if (difference > Util.convertDPToPixels(context, 50)) {
											pageTurnListener.right();
										}
									} else {
										if (difference > Util.convertDPToPixels(context, 50)) {
											pageTurnListener.left();
										} else if (difference < -1 * Util.convertDPToPixels(context, 50)) {
											pageTurnListener.right();
										}
									}
								}

							}

						}

					}
				}
				return true;

			case MotionEvent.ACTION_MOVE:

				touchMoveX += Math.abs(event.getRawX() - touchLastX);
				touchLastX = event.getRawX();
				touchMoveY += Math.abs(event.getRawY() - touchLastY);
				touchLastY = event.getRawY();

				// two-finger shortcut which allows to temporarily block scrolling to just zoom
				if(zoom && !legacyZoom && event.getPointerCount() == 2) {
					if(getMode() == PageType.LONG_IMAGE)
						((ImprovedScrollView) binding.pageLongImageScroll).setScrollingEnabled(false);
				}

			return true;

			// A cancelled gesture stops any pending or running legacy zoom step.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handler.removeCallbacks(repeatClickWhileButtonHeldRunnable);
				return true;

			default:
				return true;

		}

	}

	/**
	 * Creates new page view
	 * @param context
	 * @param attrs
	 */
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Image views get the full page handler, which includes zoom; the text view gets the
		// version without zoom.
		PageTouchListener onTouchListener = new PageTouchListener(0, this);
		PageTouchListener justDisablePaging = new PageTouchListener(1, this);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// load UI from XML
		binding = new ReaderPageLayoutBinding(inflater.inflate(R.layout.reader_page_layout, this, true));
		this.context = context;

		// Settings may not have loaded yet; if so, the field defaults declared above stay in
		// force.
		if(ApplicationSettingsManager.settings != null) {
			zoom = ApplicationSettingsManager.settings.getBoolean("enable_zoom", false);
			legacyZoom = ApplicationSettingsManager.settings.getBoolean("switch_to_old_zoom", false);
			zoomAnimSpeedMultiple = ApplicationSettingsManager.settings.getFloat("zoom_animation_multiple", 1.0f);
			zoomPower = ApplicationSettingsManager.settings.getFloat("zoom_power", 2.5f);
			zoomActivationTime = ApplicationSettingsManager.settings.getInt("zoom_activation_time", ViewConfiguration.getLongPressTimeout());
			pageTurnTimer = ApplicationSettingsManager.settings.getInt("page_timer", 0);
			// Both click limits are capped at the long-press timeout, so a tap is never slower
			// than a long press.
			longClickTimer = ApplicationSettingsManager.settings.getInt("long_click_duration_limit", Math.min(250, ViewConfiguration.getLongPressTimeout()));
			shortClickTimer = ApplicationSettingsManager.settings.getInt("short_click_duration_limit", Math.min(150, ViewConfiguration.getLongPressTimeout()));
			inversePageControllers = ApplicationSettingsManager.settings.getBoolean("inverse_page_controllers", false);
			upDownLongPageControllers = ApplicationSettingsManager.settings.getBoolean("alternative_page_controllers", false);
			swipeControllersEnabled = ApplicationSettingsManager.settings.getBoolean("swipe_controllers", false);

		}

		// update zoom scale of current reader
		float mediumScale = ((zoomPower - 1) / 2f) + 1;
		PhotoViewAttacher imageAttacher = ((PhotoView) binding.pageImageView).attacher;
		// Checks that min < mid < max before the values are written into the attacher.
		Util.checkZoomLevels(1.0f, mediumScale, zoomPower);
		imageAttacher.mMinScale = 1.0f;
		imageAttacher.mMidScale = mediumScale;
		imageAttacher.mMaxScale = zoomPower;

		((PhotoView) binding.pageImageView).setDoubleTapZoomEnabled(false);

		float longMediumScale = ((zoomPower - 1) / 2f) + 1;
		PhotoViewAttacher longImageAttacher = ((PhotoView) binding.pageLongImageView).attacher;
		Util.checkZoomLevels(1.0f, longMediumScale, zoomPower);
		longImageAttacher.mMinScale = 1.0f;
		longImageAttacher.mMidScale = longMediumScale;
		longImageAttacher.mMaxScale = zoomPower;

		((PhotoView) binding.pageLongImageView).setDoubleTapZoomEnabled(false);

		// Legacy zoom drives the scale itself through zoomStep, so PhotoView's own pinch zoom is
		// switched off to avoid a conflict.
		if(!zoom || legacyZoom) {
			((PhotoView) binding.pageImageView).setZoomable(false);
			((PhotoView) binding.pageLongImageView).setZoomable(false);
		}


		// Create runnable for posting
		repeatClickWhileButtonHeldRunnable = new PageViewDelayedRunnable(this, 1);

		((PhotoView) binding.pageImageView).attacher.onTouchListener = onTouchListener;
		((PhotoView) binding.pageLongImageView).attacher.onTouchListener = onTouchListener;
		((TextView) binding.internalTextView).setOnTouchListener(justDisablePaging);
	}

	/**
	 * One step of the zoom animation, repeated while the finger is held
	 */
	final void zoomStep() {
		float lastScale = scaleF;

		// The fixed 100 is in raw pixels, not dp; a finger that has moved further than that does
		// not start a zoom.
		if((touchMoveX + touchMoveY) < 100 && !zoomStronglyDenied)
			zoomAllowed = true;

		if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || !zoomAllowed)
			// cancel any zooming actions
            scaleF = scaleF -  0.1f * zoomAnimSpeedMultiple *  (scaleF - 1f);
		else scaleF = scaleF + 0.1f * zoomAnimSpeedMultiple * (zoomPower - scaleF);

		if (scaleF > 1.01f) {
			// Scrolling is allowed only while zooming out, and setScrollingEnabled is called only
			// when that state changes.
			if((scaleF < lastScale) != ((ImprovedScrollView) binding.pageLongImageScroll).scrollable
			&& getMode() == PageType.LONG_IMAGE)
				((ImprovedScrollView) binding.pageLongImageScroll).setScrollingEnabled(scaleF < lastScale);

			handler.postDelayed(repeatClickWhileButtonHeldRunnable, 16);


			if(getMode() == PageType.LONG_IMAGE && page.bitmap != null) {
				((PhotoView) binding.pageLongImageView).attacher.setScale(scaleF, ev.getX(), (ev.getY() - (Util.getDisplayHeight(context) - page.bitmap.getHeight())/2f) + ((ImprovedScrollView) binding.pageLongImageScroll).getScrollY(), false);
			} else {
				if (page.bitmap != null) {
					// Height of the bitmap when scaled to the screen width; for example, 1080 wide
					// for a 1000x1500 image gives 1620.
					int savedHeight = (int)((float)Util.getDisplayWidth(context) / (float)page.bitmap.getWidth() * (float)page.bitmap.getHeight());
					float pivotY = ev.getY() - (Util.getDisplayHeight(context) - ((PhotoView) binding.pageImageView).getHeight()) - (((PhotoView) binding.pageImageView).getHeight() - savedHeight)/2f;
					((PhotoView) binding.pageImageView).attacher.setScale(scaleF, ev.getX(), pivotY, false);
				} else {
					// With no bitmap there is nothing to zoom, so both views reset and the
					// animation stops.
					scaleF = 1f;
					((PhotoView) binding.pageImageView).attacher.setScale(scaleF, 0, 0, false);
					((PhotoView) binding.pageLongImageView).attacher.setScale(scaleF, 0, 0, false);
					handler.removeCallbacks(repeatClickWhileButtonHeldRunnable);
					zoomAllowed = false;
					zoomStronglyDenied = false;
				}

			}
		} else {
			// Back at about scale 1, so the loop stops and every zoom flag resets for the next
			// gesture.
			handler.removeCallbacks(repeatClickWhileButtonHeldRunnable);
			zoomAllowed = false;
			zoomStronglyDenied = false;
		}

	}

	/**
	 * Switches to a new page
	 * @param page page to display
	 */
	public void setPage(PageContent page) {
		setPage(page, false);
	}

	/**
	 * When skipExpensiveLayoutCalc is true, only the page reference and visibility are updated;
	 * the mode and content stay as they were.
	 */
	public final void setPage(PageContent page, boolean skipExpensiveLayoutCalc) {

		this.page = page;
		// A page after a null one shows the view again.
		if(page != null) this.setVisibility(VISIBLE);
		if(page == null)
			this.setVisibility(GONE);
		else if(page.bitmap != null) {
			// decode bitmap and that image is now safe to be loaded
			if(!skipExpensiveLayoutCalc) {
				page.bitmap.prepareToDraw();
			}

			int displayHeight = Util.getDisplayHeight(context);
			// calculate height which may be zoomeable view height without changing mode
			int savedHeight = (int)((float)Util.getDisplayWidth(context) / (float)page.bitmap.getWidth() * (float)page.bitmap.getHeight());

			// A bitmap taller than the screen at full width goes to the scrolling long-image view;
			// otherwise it goes to the zoomable view.
			if(displayHeight > savedHeight) {
				if(!skipExpensiveLayoutCalc) {
					changeMode(PageType.IMAGE);
					((PhotoView) binding.pageImageView).setImageBitmap(page.bitmap);
				}
			} else {
				if(!skipExpensiveLayoutCalc) {
					changeMode(PageType.LONG_IMAGE);
					((PhotoView) binding.pageLongImageView).setImageBitmap(page.bitmap);
				}
			}
		} else if(page.text != null) {
			// image bitmap is not set, text is loaded instead
			if(!skipExpensiveLayoutCalc) {
				changeMode(PageType.TEXT);
				((TextView) binding.internalTextView).setText(page.text);
			}
		}
	}

	/**
	 * Set listener to perform page turning
	 */
	public void setPageTurnListener(PageTurnListener listener) {
		this.pageTurnListener = listener;
	}

	/**
	 * @return height in pixels of the active content page
	 */
	public int getPageHeight() {
		PageType mode = getMode();
		if(mode == null) return 0;
		switch(mode) {
			case IMAGE:
				return ((PhotoView) binding.pageImageView).getHeight();
			case LONG_IMAGE:
				return ((PhotoView) binding.pageLongImageView).getHeight();
			case TEXT:
				return ((TextView) binding.internalTextView).getHeight();
			default:
				return 0;
		}
	}

	/**
	 * @return current scroll of active page: 0 is initial
	 */
	public int getPageScrollY() {
		PageType mode = getMode();
		if(mode == null) return 0;
		switch(mode) {
			case LONG_IMAGE:
				return ((ImprovedScrollView) binding.pageLongImageScroll).getScrollY();
			case TEXT:
				return ((ImprovedScrollView) binding.pageTextScroll).getScrollY();
			default:
				return 0;
		}
	}

	public void setPageScrollY(int scroll) {
		PageType mode = getMode();
		if(mode == null) return;
		switch(mode) {
			case LONG_IMAGE:
				((ImprovedScrollView) binding.pageLongImageScroll).setScrollY(scroll);
				return;
			case TEXT:
				((ImprovedScrollView) binding.pageTextScroll).setScrollY(scroll);
				return;
		}
	}

	/**
	 * Scrolls a page instantly (no animation)
	 * @param x
	 * @param y
	 */
	@Override
	public final void scrollTo(final int x, final int y) {
		PageType mode = getMode();
		if(mode == null) return;
		switch(mode) {
			// The scroll is posted so that it runs after layout, once the container knows its
			// content height.
			case LONG_IMAGE:
				((ImprovedScrollView) binding.pageLongImageScroll).post(new PageScrollRunnable(this, x, y, 0));
				return;
			case TEXT:
				((ImprovedScrollView) binding.pageTextScroll).post(new PageScrollRunnable(this, x, y, 1));
				return;
			default:
				return;
		}
	}

	/**
	 * Scrolls a page smoothly (with animation)
	 * @param y
	 */
	public final void smoothScrollToY(final int y) {
		PageType mode = getMode();
		if(mode == null) return;
		switch(mode) {
			case LONG_IMAGE:
				((ImprovedScrollView) binding.pageLongImageScroll).smoothScrollTo(0, y);
				return;
			case TEXT:
				((ImprovedScrollView) binding.pageTextScroll).smoothScrollTo(0, y);
				return;
			default:
				return;
		}
	}


	public final void setOnApplyWindowInsetsListenerOnSpecifiedView(int id, androidx.core.view.OnApplyWindowInsetsListener listener) {
	    // ordinal 0: image views, ordinal 1: text view
	    switch (id - 1) {
			case 0:
				ViewCompat.setOnApplyWindowInsetsListener((PhotoView) binding.pageLongImageView,listener);

				ViewCompat.setOnApplyWindowInsetsListener((PhotoView) binding.pageImageView, listener);
				return;
			case 1:
				ViewCompat.setOnApplyWindowInsetsListener((TextView) binding.internalTextView, listener);
				return;
		}
	}

	/**
	 * Receives page-turn requests; the touch code calls left and right on it.
	 */
	public interface PageTurnListener {
		void left();
		void right();
	}

	/**
	 * Content types a PageView can show; each one maps to exactly one visible container.
	 */
	public enum PageType {
	    IMAGE,
	    LONG_IMAGE,
	    TEXT
	}
}
