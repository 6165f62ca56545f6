package com.rd.veuisdk.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Random;

/**
 * Shows short toasts, from a string resource or a literal string, and hands out random ids.
 * getRandomId draws nextInt(MAX_VALUE - 1), which is 0 to MAX_VALUE - 2, then adds 1, so ids fall
 * from 1 to MAX_VALUE - 1 and are never 0 or negative. Ids can repeat.
 */
public class CommonUtils {
    private static final Random RANDOM = new Random();

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A positive id for a new item.
     */
    public static int getRandomId() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }
}
