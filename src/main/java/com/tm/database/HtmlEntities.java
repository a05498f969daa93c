/*
 * Constant byte arrays, each holding one entity or line-break sequence, exposed as implicitly
 * public static fields of the interface.
 */
package com.tm.database;

/**
 * Byte sequences of HTML entities and line breaks.
 * 
 */
public interface HtmlEntities
{
    final static byte[] ampEntity = new byte[] { 0x26, 0x61, 0x6D, 0x70, 0x3B };

    final static byte[] ltEntity = new byte[] { 0x26, 0x6C, 0x74, 0x3B };

    final static byte[] gtEntity = new byte[] { 0x26, 0x67, 0x74, 0x3B };

    final static byte[] aposEntity = new byte[] { 0x26, 0x61, 0x70, 0x6F, 0x73, 0x3B };

    final static byte[] quotEntity = new byte[] { 0x26, 0x71, 0x75, 0x6F, 0x74, 0x3B };

    final static byte[] crlf = new byte[] { 0x0D, 0x0A };

    /**
     * Final fixes only the reference, so the contents of this and the other arrays can still be
     * changed by any code that holds them.
     */
    final static byte[] doubleCrlf = new byte[] { 0x0D, 0x0A, 0x0D, 0x0A };
}
