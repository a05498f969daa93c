package com.tm.resources;

/**
 * One id per animation resource (res/anim), numbered consecutively in name order
 * from 0x7f040000, a range separate from the other id classes. They are not final, so callers
 * read them at run time.
 */
public final class AnimationResources {
    public static int blink = 2130968576;
    public static int slide_in_left = 2130968577;
    public static int slide_in_right = 2130968578;
    public static int slide_out_left = 2130968579;
    public static int slide_out_right = 2130968580;
}
