package com.tm.database;

import android.content.Intent;

/**
 * Manages a single "What's New" informational item.
 */
public final class WhatsNewItem
{
    /**
     * Title associated to this WhatsNewItem instance
     */
    String title = null;

    /**
     * Summary associated to this WhatsNewItem instance
     */
    String summary = null;

    /**
     * (Package) application version associated to this WhatsNewItem instance
     */
    String version = null;

    /**
     * Associated image resource (R.drawable.<image>).
     */
    Integer requestCode = null;

    /**
     * Intent started when the item is selected
     */
    Intent intent = null;

    /**
     * Set the image resource used in the "What's New" information summary
     * 
     * @param requestCode
     *        The image resource to be set
     */
    public final void setRequestCode(int requestCode)
    {
        // Stored boxed, so null means no image was set.
        this.requestCode = requestCode;
    }

    /**
     * Set the intent to start for this item, flagged as a new task without
     * animation.
     * 
     * @param intent
     *        The intent to be set, may be null
     */
    public final void setIntent(Intent intent)
    {
        // The passed Intent is changed in place. FLAG_ACTIVITY_NEW_TASK lets it start from a
        // non-Activity Context; null clears the intent and adds no flags.
        this.intent = intent;

        if(this.intent != null)
        {
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
    }
}
