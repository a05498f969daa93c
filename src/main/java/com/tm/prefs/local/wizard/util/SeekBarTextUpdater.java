/*
 * Seek bar listener that mirrors the user's drag position into a TextView, rounded down to a step
 * and formatted with a format string (default "%d").
 */
package com.tm.prefs.local.wizard.util;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarTextUpdater
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	int step;
	String format;
	TextView textView;

	public SeekBarTextUpdater(TextView textview)
	{
		format = "%d";
		textView = textview;
		step = 1;
	}

	/**
	 * The given format replaces the "%d" default set just before it.
	 */
	public SeekBarTextUpdater(TextView textview, String format)
    {
        this.format = "%d";
		this.textView = textview;
		this.step = 1;
		this.format = format;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag)
        {
            // Rounds down to a multiple of step; with step 5, 23 becomes 20. Both constructors set
            // step to 1, which leaves the value unchanged.
            i = (i / step) * step;
            textView.setText(String.format(format, new Object[] {
                Integer.valueOf(i)
            }));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
