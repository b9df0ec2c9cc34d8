package com.ralvemex.shortplayu.utils;

public class Base64Util {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] bArr) {
        int length = bArr.length;
        StringBuffer stringBuffer = new StringBuffer((bArr.length * 3) / 2);
        // i is the last index where a full 3-byte group still starts; for 7 bytes it is 4, so
        // groups start at 0 and 3 and one byte remains for the tail.
        int i = length - 3;
        int i2 = 0;
        int i3 = 0;
        while (i2 <= i) {
            int i4 = i3 + 1;
            int i5 = ((bArr[i2] & 255) << 16) | ((bArr[i2 + 1] & 255) << 8) | (bArr[i2 + 2] & 255);
            char[] cArr = ALPHABET;
            stringBuffer.append(cArr[(i5 >> 18) & 63]);
            stringBuffer.append(cArr[(i5 >> 12) & 63]);
            stringBuffer.append(cArr[(i5 >> 6) & 63]);
            stringBuffer.append(cArr[i5 & 63]);
            i2 += 3;
            // a space is inserted after every 15 encoded groups
            if (i3 >= 14) {
                stringBuffer.append(" ");
                i3 = 0;
            } else {
                i3 = i4;
            }
        }
        int i6 = length + 0;
        // Two leftover bytes give three characters plus "=", one leftover byte gives two plus
        // "=="; an empty array yields an empty string.
        if (i2 == i6 - 2) {
            int i7 = ((bArr[i2] & 255) << 16) | ((bArr[i2 + 1] & 255) << 8);
            stringBuffer.append(ALPHABET[(i7 >> 18) & 63]);
            int i8 = (i7 >> 12) & 63;
            char[] cArr2 = ALPHABET;
            stringBuffer.append(cArr2[i8]);
            stringBuffer.append(cArr2[(i7 >> 6) & 63]);
            stringBuffer.append("=");
        } else if (i2 == i6 - 1) {
            int i9 = (bArr[i2] & 255) << 16;
            stringBuffer.append(ALPHABET[(i9 >> 18) & 63]);
            stringBuffer.append(ALPHABET[(i9 >> 12) & 63]);
            stringBuffer.append("==");
        }
        return stringBuffer.toString();
    }
}
