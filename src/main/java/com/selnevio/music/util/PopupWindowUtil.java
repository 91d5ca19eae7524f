/*
 * Builds and shows small popup menus anchored to a view and returns each PopupWindow so the caller
 * can dismiss it. showLocalMenu and showFavouriteMenu inflate a layout and wire each item to
 * dismiss the popup and then call the caller's listener; the local menu also logs an analytics
 * event for each item. Both then hand off to showPopup, which sets the background and touch
 * handling and drops the menu below the anchor. showShareMenu measures its own content and places
 * itself above the anchor and shifted to the left.
 */
package com.selnevio.music.util;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.wcc.framework.util.DeviceManager;

public class PopupWindowUtil {
	// Popup menu for local music
	public static PopupWindow showLocalMenu(View anchor, final IOnLocalMenuClickListener clickListener) {
		// With a null root the layout's own root size is not applied; the size comes from the
		// PopupWindow constructor instead, wrapping the width and fixing the height at 234 dp for
		// the four items.
		final View popup = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_local_music, null);
		final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, DeviceManager.dpToPx(anchor.getContext(), 234), true);

		// setup listener
		popup.findViewById(R.id.menu_like).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing before the callback closes the menu even when no listener was given.
				popupWindow.dismiss();
				if (clickListener != null) {
					clickListener.onLike();
				}
				// The event is logged after the callback, whether or not a listener exists, with a
				// key that names the menu item.
				Bundle eventParams = new Bundle();
				eventParams.putString("event_key", "local_like");
				AnalyticsUtils.logEvent("common_id", eventParams);
			}
		});

		popup.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (clickListener != null) {
					clickListener.onShare();
				}
				Bundle eventParams = new Bundle();
				eventParams.putString("event_key", "local_share");
				AnalyticsUtils.logEvent("common_id", eventParams);
			}
		});

		popup.findViewById(R.id.menu_rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (clickListener != null) {
					clickListener.onRename();
				}
				Bundle eventParams = new Bundle();
				eventParams.putString("event_key", "local_rename");
				AnalyticsUtils.logEvent("common_id", eventParams);
			}
		});

		popup.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (clickListener != null) {
					clickListener.onDelete();
				}
				Bundle eventParams = new Bundle();
				eventParams.putString("event_key", "local_delete");
				AnalyticsUtils.logEvent("common_id", eventParams);
			}
		});
		// measure(0, 0) passes UNSPECIFIED specs of size 0, so the content measures at its natural
		// size.
		popup.measure(0, 0);

		//show popup menu
		showPopup(popupWindow, anchor);

		return popupWindow;
	}

	// Popup menu for favourite music
	public static PopupWindow showFavouriteMenu(View anchor, final IOnFavouriteMenuClickListener clickListener) {
		final View popup = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_favourite, null);
		// The fixed height of 117 dp is half of the local menu's 234 dp, matching its two items
		// instead of four.
		final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, DeviceManager.dpToPx(anchor.getContext(), 117), true);

		// setup listener
		popup.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (clickListener != null) {
					clickListener.onDelete();
				}
			}
		});

		popup.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (clickListener != null) {
					clickListener.onShare();
				}
			}
		});

		popup.measure(0, 0);

		//show popup menu
		showPopup(popupWindow, anchor);

		return popupWindow;
	}

	// Popup share menu
	public static PopupWindow showShareMenu(View anchor) {
		final View popup = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_share, null);
		final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, DeviceManager.dpToPx(anchor.getContext(), 30), true);
		// The width is WRAP_CONTENT and so is measured UNSPECIFIED; the height is measured EXACTLY
		// at the 30 dp pixel value. The measured size is read below for placement.
		popup.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));

		//show popup menu
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Returning false passes every touch on to normal popup handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		int popupWidth = popupWindow.getContentView().getMeasuredWidth();
		int popupHeight = popupWindow.getContentView().getMeasuredHeight();

		// showAsDropDown places the popup's top-left at the anchor's bottom-left plus these
		// offsets. With a 300 px popup and 63 dp equal to 189 px at density 3, xoff is -111, so
		// the right edge sits 189 px right of the anchor's left edge; yoff lifts the popup so its
		// bottom sits 30 dp above the anchor's bottom.
		popupWindow.showAsDropDown(anchor, (-(popupWidth - DeviceManager.dpToPx(anchor.getContext(), 63))), -(popupHeight + DeviceManager.dpToPx(anchor.getContext(), 30)));
		return popupWindow;
	}

	private static void showPopup(PopupWindow popupWindow, View anchor) {
		// The shared background for the local and favourite menus comes from a drawable resource
		// of the anchor's context.
		popupWindow.setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.shape_local_menu_bg));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Turns a layout size into a measure spec: WRAP_CONTENT becomes UNSPECIFIED, and any other
	 * value becomes EXACTLY that size, for example 90 px becomes EXACTLY 90.
	 */
	private static int toMeasureSpec(int measureSpec) {
		int size = View.MeasureSpec.getSize(measureSpec);
		int mode = measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
		return View.MeasureSpec.makeMeasureSpec(size, mode);
	}

	/**
	 * Each callback runs after the popup has already been dismissed.
	 */
	public interface IOnLocalMenuClickListener {
		void onLike();

		void onShare();

		void onRename();

		void onDelete();
	}

	public interface IOnFavouriteMenuClickListener {
		void onDelete();

		void onShare();
	}
}
