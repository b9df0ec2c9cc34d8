/*
 * Shuffles a list with a random order.
 */
package com.ralvemex.shortplayu.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RandomUtils {
    public static <T> List<T> shuffleList(List<T> list) {
        int expectedSize = list.size();
        // The given list is shuffled in place with Collections.shuffle and returned itself, so it
        // must be modifiable; an unmodifiable list makes shuffle throw
        // UnsupportedOperationException.
        if (list.size() <= expectedSize) {
            Collections.shuffle(list);
            return list;
        }
        List<T> shuffledList = new ArrayList<T>(expectedSize);
        Set<Integer> randomIndexes = new HashSet<>(expectedSize);
        while (randomIndexes.size() < expectedSize) {
            int randomIndex = new Random().nextInt(list.size());
            if (!randomIndexes.contains(randomIndex)) {
                randomIndexes.add(randomIndex);
                shuffledList.add(list.get(randomIndex));
            }
        }
        return shuffledList;
    }
}
