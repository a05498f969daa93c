/*
 * Settings row showing a title, a summary and a progress bar that can be switched to a finished,
 * blinking state. Both constructors keep the Context for loading animations and inflate the row
 * into this LinearLayout; onFinishInflate resolves the children by id. startAnimation and
 * clearAnimation are redirected to the progress bar, so animations started on this row, including
 * the blink in completeAndBlink, move only the bar.
 */
package com.tm.engineering.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.resources.AnimationResources;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class SettingsLayoutProgressBar extends LinearLayout {

	private TextView titleView;
	private TextView summaryView;
	private ProgressBar progressBar;
	private Context context;

	public SettingsLayoutProgressBar(Context context) {
		super(context);
		this.context = context;
		inflateLayout(context);
	}

	public SettingsLayoutProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.elem_settings_auto_test_progress, this);
	}

	public final ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Leaves indeterminate mode so a fixed value shows, sets progress to 100 and starts the blink
	 * through the overridden startAnimation; 100 fills the bar only when its maximum is 100.
	 */
	public final void completeAndBlink() {
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
		}
		setProgress(100);
		final Animation animation = AnimationUtils.loadAnimation(context, AnimationResources.blink);
		startAnimation(animation);
	}

	@Override
	public void clearAnimation() {
		if (progressBar != null) {
			progressBar.clearAnimation();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(ResourceIds.settings_title);
		summaryView = (TextView) findViewById(ResourceIds.settings_summary);
		progressBar = (ProgressBar) findViewById(ResourceIds.settings_progress);
	}

	public void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	public void setSummary(String summary) {
		if (summaryView != null) {
			summaryView.setText(summary);
		}
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		if (progressBar != null) {
			progressBar.startAnimation(animation);
		}
	}
}
