/*
 * Builds a settings row holding a title, a summary and a checkbox: each constructor inflates the
 * row layout straight into this LinearLayout, and onFinishInflate then looks the three children up
 * by id. Every public setter forwards to one child and does nothing while that child is null, so
 * calls made before onFinishInflate runs, or against a layout without the expected id, are
 * silently dropped.
 */
package com.tm.engineering.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class SettingsLayoutCheckBox extends LinearLayout {

    private TextView titleView;
    private TextView summaryView;
    private CheckBox checkBox;

    public SettingsLayoutCheckBox(Context context) {
        super(context);
        inflateLayout(context);
    }

    public SettingsLayoutCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children under this view, so findViewById
        // in onFinishInflate can reach them.
        inflater.inflate(LayoutIds.elem_settings_checkbox, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(ResourceIds.settings_title);
        summaryView = (TextView) findViewById(ResourceIds.settings_summary);
        checkBox = (CheckBox) findViewById(ResourceIds.settings_checkbox);
    }

    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a LinearLayout does not disable its children, so the checkbox is switched as
        // well.
        super.setEnabled(enabled);
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
    }

    public void setOnCheckedChangeListener(
            final CompoundButton.OnCheckedChangeListener listener) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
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
}
