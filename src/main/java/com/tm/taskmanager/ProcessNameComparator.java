/*
 * Sorting uses a Collator for the default locale, so labels are ordered by language rules rather
 * than by raw character codes.
 */
package com.tm.taskmanager;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares {@link AppProcessInfo}s by their labels.
 */
final class ProcessNameComparator implements Comparator {

    private final Collator collator = Collator.getInstance();

    @Override
    public final int compare(final Object o1, final Object o2) {
        final AppProcessInfo s1 = (AppProcessInfo)o1;
        final AppProcessInfo s2 = (AppProcessInfo)o2;
        return collator.compare(s1.label, s2.label);
    }

}
