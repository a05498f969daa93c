package com.tm.resources;

/**
 * One id per dimension resource (res/values/dimens.xml), numbered consecutively in name order
 * from 0x7f0a0000, a range separate from the other id classes. They are not final, so callers
 * read them at run time.
 */
public final class DimensionResources {
    public static int ROcfg_appView_total_textSize = 2131361792;
}
