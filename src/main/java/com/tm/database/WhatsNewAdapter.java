/*
 * Binds what's-new items to list rows: each row shows an optional thumbnail, title, summary and
 * section label, and is clickable when the item carries an intent. Thumbnail taps open a dialog
 * through a ZoomClickListener and row taps start the intent through an IntentClickListener; both
 * listeners reach back into this adapter for its activity or context.
 */
package com.tm.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.resources.ResourceIds;

import java.util.List;

final class WhatsNewAdapter extends ArrayAdapter {
	private final int layoutResId;
	Activity activity;

	public WhatsNewAdapter(final Activity activity, final int layoutResourceId,
			final List messageList) {
		// The base adapter gets the application context, while the activity is kept separately for
		// the zoom dialog and the class-name check in getView.
		super(activity.getApplicationContext(), layoutResourceId,
				messageList);
		this.layoutResId = layoutResourceId;
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View view, ViewGroup group) {

		WhatsNewItem wni = (WhatsNewItem) this.getItem(position);
		RelativeLayout whatsNewLayout;

		// New rows wrap the inflated layout in a RelativeLayout, so a recycled view can be cast
		// back to RelativeLayout.
		if (view == null) {
			whatsNewLayout = new RelativeLayout(this.getContext());
			((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId,
					whatsNewLayout, true);
		} else {
			whatsNewLayout = (RelativeLayout) view;
		}

		// For a non-null item every optional part sets both its shown and hidden state, so a
		// recycled row does not keep the previous item's image, text or click listener; a null
		// item returns the view unchanged.
		if (wni != null) {
			final Integer imageId = wni.requestCode;
			RelativeLayout imageThumbLt = (RelativeLayout) whatsNewLayout
					.findViewById(ResourceIds.imageThumbLt);
			ImageView imageThumb = (ImageView) whatsNewLayout
					.findViewById(ResourceIds.imageThumb);
			ZoomClickListener zcl = new ZoomClickListener(this, imageId);

			if (imageId != null) {
				imageThumbLt.setVisibility(View.VISIBLE);
				imageThumbLt.setOnClickListener(zcl);
				imageThumb.setVisibility(View.VISIBLE);
				imageThumb.setImageResource(imageId);

			} else {
				imageThumbLt.setOnClickListener(null);
				imageThumbLt.setVisibility(View.GONE);
				imageThumb.setVisibility(View.GONE);
			}
			String title = wni.title;
			TextView tv = (TextView) whatsNewLayout.findViewById(ResourceIds.title);
			if (title != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(title);
			} else {
				tv.setVisibility(View.GONE);
			}
			String summary = wni.summary;
			tv = (TextView) whatsNewLayout.findViewById(ResourceIds.summary);
			if (summary != null) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(summary);
			} else {
				tv.setVisibility(View.GONE);
			}
			final Intent intent = wni.intent;
			IntentClickListener icl = new IntentClickListener(this, intent);
			ImageView imageArrow = (ImageView) whatsNewLayout
					.findViewById(ResourceIds.actionArrow);
			RelativeLayout rl = (RelativeLayout) whatsNewLayout
					.findViewById(ResourceIds.whatsNewLayout);
			// The row gets an arrow and a click listener unless the intent is absent or names a
			// component whose class name equals the hosting activity's local class name.
			if (intent != null) {
				if (intent.getComponent() == null) {
					imageArrow.setVisibility(View.VISIBLE);
					rl.setOnClickListener(icl);
				} else {
					if (!intent.getComponent().getClassName()
							.equals(activity.getLocalClassName())) {
						imageArrow.setVisibility(View.VISIBLE);
						rl.setOnClickListener(icl);
					} else {
						imageArrow.setVisibility(View.GONE);
						rl.setOnClickListener(null);
					}
				}
			} else {
				imageArrow.setVisibility(View.GONE);
				rl.setOnClickListener(null);
			}
			String sectionTitle = wni.version;
			TextView sectionTitleLabel = (TextView) whatsNewLayout.findViewById(ResourceIds.sectionTitle);
			if (sectionTitle != null) {
				sectionTitleLabel.setVisibility(View.VISIBLE);
				sectionTitleLabel.setText(sectionTitle);
			} else {
				sectionTitleLabel.setVisibility(View.GONE);
			}
		}
		return whatsNewLayout;

	}
}
