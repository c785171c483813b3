package com.lanvezo.xjcgiftool.Util;

import java.util.Random;

public class RandomUtil {
    private static final Random mRandom = new Random();

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomNum(int min, int max) {
        return min + mRandom.nextInt(max - min + 1);
    }
}
