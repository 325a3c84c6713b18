/*
 * Turns the byte arrays in EncodedStrings back into text. Each getter builds a String from one
 * array and passes it to decode, which lowers every character by 4. Nothing is cached, so each
 * getter call decodes again. ImageUrlBuilder creates a fresh instance for each URL or parameter
 * set it builds.
 */
package com.android.url;

public class StringTable {
    private static String TAG = "Algorithm";
    public String getPart1() {
        // new String(byte[]) uses the platform default charset. That charset maps these values,
        // all below 128, to one character each, so decode sees one char per stored byte.
        return decode( new String(EncodedStrings.encodedPart1));
    }

    // Shifts every character back by 4 to restore the original text
    public String decode(String str) {
        String decodedString = "";
        try {
            char[] decrypted = new char[str.length()];
            for(int i = 0; i < str.length(); i++){
                decrypted[i]= (char)(str.charAt(i)-4);
            }
            decodedString = String.valueOf(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    public String getPart2() {
        return decode( new String(EncodedStrings.encodedPart2));
    }

    public String getPart3() {
        return decode( new String(EncodedStrings.encodedPart3));
    }

    public String getPart4() {
        return decode( new String(EncodedStrings.encodedPart4));
    }

    public String getPart5() {
        return decode( new String(EncodedStrings.encodedPart5));
    }

    public String getPart6() {
        return decode( new String(EncodedStrings.encodedPart6));
    }

    /**
     * Name of the parameter that carries the fixed key literal in both request builders.
     */
    public String getPart9() {
        return decode( new String(EncodedStrings.encodedPart9));
    }

    public String getPart10() {
        return decode( new String(EncodedStrings.encodedPart10));
    }

    public String getPart11() {
        return decode( new String(EncodedStrings.encodedPart11));
    }

    /**
     * Name of the parameter that carries the merged list of excluded ids.
     */
    public String getPart12() {
        return decode( new String(EncodedStrings.encodedPart12));
    }

    /**
     * Name of the device id parameter, which buildDeviceParams puts twice with the same value.
     */
    public String getPart13() {
        return decode( new String(EncodedStrings.encodedPart13));
    }

    public String getPart14() {
        return decode( new String(EncodedStrings.encodedPart14));
    }

    public String getPart15() {
        return decode( new String(EncodedStrings.encodedPart15));
    }

    /**
     * Path segment placed before the file name in the image URLs built by ImageUrlBuilder.
     */
    public String getPart16() {
        return decode( new String(EncodedStrings.encodedPart16));
    }

    public String getPart17() {
        return decode( new String(EncodedStrings.encodedPart17));
    }

    public String getPart21() {
        return decode( new String(EncodedStrings.encodedPart21));
    }

    public String getPart22() {
        return decode( new String(EncodedStrings.encodedPart22));
    }

    public String getPart23() {
        return decode( new String(EncodedStrings.encodedPart23));
    }

    public String getPart24() {
        return decode( new String(EncodedStrings.encodedPart24));
    }

    public String getPart25() {
        return decode( new String(EncodedStrings.encodedPart25));
    }

    public String getPart26() {
        return decode( new String(EncodedStrings.encodedPart26));
    }

    public String getPart27() {
        return decode( new String(EncodedStrings.encodedPart27));
    }

    public String getPart28() {
        return decode( new String(EncodedStrings.encodedPart28));
    }

    public String getPart29() {
        return decode( new String(EncodedStrings.encodedPart29));
    }

    public String getPart30() {
        return decode( new String(EncodedStrings.encodedPart30));
    }
}
