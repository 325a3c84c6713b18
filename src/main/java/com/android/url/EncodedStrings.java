/*
 * Holds text constants as byte arrays in which each value is a character code raised by 4.
 * StringTable builds a String from one array and subtracts 4 from every character to get the text
 * back. new String(byte[]) decodes with the platform charset, and every value stored here is below
 * 128. That keeps one byte per character, so any new value must stay in that range.
 */
package com.android.url;

public class EncodedStrings {
    /**
     * Read through StringTable.getPart1. ImageUrlBuilder uses it as the server address when no
     * server_url setting is stored.
     */
    public static byte[] encodedPart1 = {108, 120, 120, 116, 62, 51, 51, 123, 123, 123, 50, 103, 118, 118, 101, 119, 108, 105, 119, 50, 103, 115, 113, 51};
    /**
     * Read through getPart2; ImageUrlBuilder.getBaseUrlB appends it to the server address.
     */
    public static byte[] encodedPart2 = {103, 118, 101, 119, 108, 118, 105, 116, 115, 118, 120, 51, 105, 118, 118, 115, 118, 103, 118, 101, 119, 108, 118, 105, 116, 115, 118, 120, 50, 116, 108, 116};
    /**
     * Parts 3 to 6 are the suffixes that getDataUrl, getAltDataUrl, getCacheDataUrl and
     * getStatusUrl append to the server address.
     */
    public static byte[] encodedPart3 = {101, 123, 109, 113, 101, 107, 105, 119};
    public static byte[] encodedPart4 = {101, 123, 106, 109, 112, 105};
    public static byte[] encodedPart5 = {101, 123, 104, 115, 123, 114, 112, 115, 101, 104};
    public static byte[] encodedPart6 = {101, 123, 119, 120, 101, 118, 120};
    public static byte[] encodedPart7 = {116, 101, 103, 111, 51, 87, 113, 101, 118, 120, 81, 115, 102, 87, 115, 112, 121, 120, 109, 115, 114, 50, 120, 124, 120};
    public static byte[] encodedPart8 = {101, 123, 105, 103};
    /**
     * Parts 9 to 15, 17, 21 and 22 supply the request parameter names used by ImageUrlBuilder's
     * two parameter builders.
     */
    public static byte[] encodedPart9 = {109, 104};
    public static byte[] encodedPart10 = {119, 120, 101, 118, 120};
    public static byte[] encodedPart11 = {112, 105, 114};
    public static byte[] encodedPart12 = {105, 124, 103, 105, 116, 120};
    public static byte[] encodedPart13 = {104, 105, 122, 109, 103, 105, 99, 109, 104};
    public static byte[] encodedPart14 = {101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};
    public static byte[] encodedPart15 = {115, 119, 99, 122, 105, 118, 119, 109, 115, 114};
    /**
     * Decoded by getPart16 into the path segment that sits just before the file name in each
     * remote image URL.
     */
    public static byte[] encodedPart16 = {103, 105, 114, 120, 105, 118};
    public static byte[] encodedPart17 = {101, 116, 116, 99, 119, 120, 115, 118, 105};
    public static byte[] encodedPart18 = {120, 101, 119, 111};
    public static byte[] encodedPart19 = {123, 101, 112, 112, 109, 114, 101, 116, 116};
    public static byte[] encodedPart20 = {120, 118, 101, 119, 101, 103, 120, 109, 115, 114, 99, 104, 101, 120, 101};
    public static byte[] encodedPart21 = {114, 115, 120, 109, 106, 125, 99, 103, 115, 121, 114, 120};
    public static byte[] encodedPart22 = {114, 115, 120, 109, 106, 125, 99, 115, 116, 105, 114};
    public static byte[] encodedPart23 = {101, 116, 116, 112, 109, 103, 101, 120, 109, 115, 114, 99, 114, 101, 113, 105};
    public static byte[] encodedPart24 = {104, 105, 122, 109, 103, 105, 109, 104};
    public static byte[] encodedPart25 = {104, 105, 122, 109, 103, 105, 99, 114, 101, 113, 105};
    public static byte[] encodedPart26 = { 119, 120, 101, 103, 111, 120, 118, 101, 103, 105 };
    public static byte[] encodedPart27 = { 115, 119 };
    public static byte[] encodedPart28 = { 119, 104, 111 };
    public static byte[] encodedPart29 = { 116, 118, 115, 110, 105, 103, 120, 99, 102, 125 };
    public static byte[] encodedPart30 = { 121, 113, 105, 119, 108 };
}
