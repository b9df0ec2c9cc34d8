package com.ralvemex.shortplayu.utils;

public class Base64Util {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        int length = data.length;
        StringBuffer stringBuffer = new StringBuffer((data.length * 3) / 2);
        // lastGroupStart is the last index where a full 3-byte group still starts; for 7 bytes it
        // is 4, so groups start at 0 and 3 and one byte remains for the tail.
        int lastGroupStart = length - 3;
        int index = 0;
        int groupsOnLine = 0;
        while (index <= lastGroupStart) {
            int bits = ((data[index] & 255) << 16) | ((data[index + 1] & 255) << 8) | (data[index + 2] & 255);
            stringBuffer.append(ALPHABET[(bits >> 18) & 63]);
            stringBuffer.append(ALPHABET[(bits >> 12) & 63]);
            stringBuffer.append(ALPHABET[(bits >> 6) & 63]);
            stringBuffer.append(ALPHABET[bits & 63]);
            index += 3;
            // a space is inserted after every 15 encoded groups
            if (groupsOnLine >= 14) {
                stringBuffer.append(" ");
                groupsOnLine = 0;
            } else {
                groupsOnLine++;
            }
        }
        // Two leftover bytes give three characters plus "=", one leftover byte gives two plus
        // "=="; an empty array yields an empty string.
        if (index == length - 2) {
            int bits = ((data[index] & 255) << 16) | ((data[index + 1] & 255) << 8);
            stringBuffer.append(ALPHABET[(bits >> 18) & 63]);
            stringBuffer.append(ALPHABET[(bits >> 12) & 63]);
            stringBuffer.append(ALPHABET[(bits >> 6) & 63]);
            stringBuffer.append("=");
        } else if (index == length - 1) {
            int bits = (data[index] & 255) << 16;
            stringBuffer.append(ALPHABET[(bits >> 18) & 63]);
            stringBuffer.append(ALPHABET[(bits >> 12) & 63]);
            stringBuffer.append("==");
        }
        return stringBuffer.toString();
    }
}
