/*
 * Provides a list chunking helper and an input filter that rejects typed or pasted text containing
 * characters in emoji ranges.
 */
package com.ralvemex.shortplayu.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CollectionUtils {
    /**
     * Splits into consecutive subList views of size chunkSize backed by the list; 7 items with
     * chunkSize=3 give [0,3), [3,6), [6,7). A chunkSize of 0 throws ArithmeticException.
     */
    public static <T> List<List<T>> partition(int chunkSize, List<T> list) {
        int size = list.size();
        // Counts one extra slot for a partial tail; when size divides evenly, the last pass
        // returns without adding. Six items with chunkSize 3 give [0,3) and [3,6), and an empty
        // list returns no chunks.
        int chunkCount = (size / chunkSize) + 1;
        boolean divides = size % chunkSize == 0;
        List<List<T>> chunks = new ArrayList<>();
        int chunk = 0;
        while (chunk < chunkCount) {
            if (chunk == chunkCount - 1) {
                if (divides) {
                    return chunks;
                }
                chunks.add(list.subList(chunk * chunkSize, size));
            } else {
                chunks.add(list.subList(chunk * chunkSize, (chunk + 1) * chunkSize));
            }
            chunk++;
        }
        return chunks;
    }

    public static InputFilter emojiFilter = new InputFilter() {
        // Matches code points U+1F000 to U+1F7FF, written as surrogate pairs, and U+2600 to
        // U+27FF.
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // If any matched character is in the inserted text, the whole insertion becomes an
            // empty string; returning null keeps the input as typed.
            if (this.pattern.matcher(source).find()) {
                return "";
            }
            return null;
        }
    };
}
