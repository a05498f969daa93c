/*
 * Scans a byte array linearly for the first occurrence of a byte, starting at a given index.
 */
package com.tm.database;

/**
 * Searches byte arrays.
 */
public final class ByteSearch
{
    public static int indexOfByte(byte[] haystack, int fromIndex, byte needle)
    {
        // A start at or past the end returns -1; a negative start throws.
        for(int i = fromIndex; i < haystack.length; i++)
        {
            if(haystack[i] == needle)
            {
                return i;
            }
        }
        return -1;
    }
}
