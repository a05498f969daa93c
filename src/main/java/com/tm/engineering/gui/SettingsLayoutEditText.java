/*
 * Settings row with a title, a summary and an editable text field, inflated into this LinearLayout
 * by both constructors. Child views are resolved by id in onFinishInflate; until then every setter
 * is a no-op and getText falls back to an empty string.
 */
package com.tm.engineering.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

public class SettingsLayoutEditText extends LinearLayout {

    private TextView titleView;
    private TextView summaryView;
    private EditText editText;

    public SettingsLayoutEditText(final Context context) {
        super(context);
        inflateLayout(context);
    }

    public SettingsLayoutEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row layout must carry the title, summary and edit-text ids looked up in
        // onFinishInflate, or the matching setters stay inert.
        inflater.inflate(LayoutIds.elem_settings_edittext, this);
    }

    /**
     * Returns the field's current text as a plain String, or an empty string when the field was
     * never found, so callers need no null check.
     */
    public final String getText() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return "";
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(ResourceIds.settings_title);
        summaryView = (TextView) findViewById(ResourceIds.settings_summary);
        editText = (EditText) findViewById(ResourceIds.settings_edittext);
    }

    public void setEditText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (editText != null) {
            editText.setEnabled(enabled);
        }
    }

    /**
     * Takes android.text.InputType flags, for example the number class to request numeric entry.
     */
    public void setInputType(int type) {
        if (editText != null) {
            editText.setInputType(type);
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
