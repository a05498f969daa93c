/*
 * Declares a final class with no members.
 */
package com.tm.engineering.misc;

public final class EngineeringUtils {
}
