/*
 * Opens a dialog showing the tapped thumbnail's image resource, inflated from the zoom layout with
 * no padding around it; its close button dismisses the dialog through a DialogDismissListener.
 */
package com.tm.database;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

final class ZoomClickListener implements View.OnClickListener {

	final WhatsNewAdapter adapter;
	final Integer imageResId;

	ZoomClickListener(final WhatsNewAdapter adapter,
			final Integer imageResId) {
		this.adapter = adapter;
		this.imageResId = imageResId;
	}

	@Override
	public final void onClick(final View view) {
		// The builder and inflater use the adapter's activity rather than its application context,
		// as a dialog needs an activity's window.
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
		LayoutInflater inflater = (LayoutInflater) adapter.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				LayoutIds.dialog_settings_whats_new_zoom,
				(ViewGroup) adapter.activity.findViewById(ResourceIds.layout_root));
		final AlertDialog dialog = builder.create();
		dialog.setView(layout, 0, 0, 0, 0);
		ImageView image = (ImageView) layout.findViewById(ResourceIds.zoomView);
		image.setImageResource(imageResId);
		ImageView close = (ImageView) layout.findViewById(ResourceIds.closeWindow);
		close.setOnClickListener(new DialogDismissListener(this, dialog));
		dialog.show();
	}
}
