package com.ralvemex.shortplayu.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CollectionUtils {
    /**
     * Splits into consecutive subList views of size i backed by the list; 7 items with i=3 give
     * [0,3), [3,6), [6,7). i of 0 throws ArithmeticException.
     */
    public static <T> List<List<T>> partition(int i, List<T> list) {
        int size = list.size();
        int i2 = (size / i) + 1;
        boolean z = size % i == 0;
        List<List<T>> arrayList = new ArrayList<>();
        int i3 = 0;
        while (i3 < i2) {
            if (i3 == i2 - 1) {
                if (z) {
                    return arrayList;
                }
                arrayList.add(list.subList(i3 * i, size));
            } else {
                arrayList.add(list.subList(i3 * i, (i3 + 1) * i));
            }
            i3++;
        }
        return arrayList;
    }

    public static InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int i, int i2, Spanned dest,
                                   int i3, int i4) {
            // Any emoji match anywhere drops the whole inserted text; returning null keeps the
            // input unchanged.
            if (this.pattern.matcher(source).find()) {
                return "";
            }
            return null;
        }
    };
}
