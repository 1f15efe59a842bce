/*
 * Returns a live view of the source text rather than a copy: charAt decides at read time,
 * character by character, whether to show a character or a bullet. One shared instance serves
 * every field, and the static switch is read on each access.
 */
package com.ixrerex.netswipe.sdk.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a card number with every digit but the last four hidden while masking is on. The switch
 * is read each time the text is drawn, so it applies to the fields already showing a number.
 */
public class MaskTransforms implements TransformationMethod {
    private static final MaskTransforms instance = new MaskTransforms();
    /**
     * Off by default. A change shows in a field the next time that field is redrawn.
     */
    private static boolean maskEnabled = false;

    public static TransformationMethod getInstance() {
        return instance;
    }

    public static void setMaskEnabled(boolean enabled) {
        maskEnabled = enabled;
    }

    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            public int length() {
                // Keeps the source's length, so cursor and selection positions map one to one.
                return source.length();
            }

            public char charAt(int index) {
                char c = source.charAt(index);
                // Non-digits such as the spaces in a grouped number always pass through, so the
                // grouping stays visible.
                if (!maskEnabled || !Character.isDigit(c)) {
                    return c;
                }
                // Counts the digits after this index; the digit stays visible only when fewer than
                // four follow it. In "4111 1111 1111 1234" only the final 1, 2, 3 and 4 remain
                // shown.
                int digitsAfter = 0;
                for (int i = index + 1; i < source.length(); i++) {
                    if (Character.isDigit(source.charAt(i))) {
                        digitsAfter++;
                    }
                }
                return digitsAfter < 4 ? c : '\u2022';
            }

            // Built from charAt, so copied or measured text is masked as well.
            public CharSequence subSequence(int start, int end) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    sb.append(charAt(i));
                }
                return sb.toString();
            }

            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }

    /**
     * Nothing to do on focus, because the mask depends only on the switch.
     */
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
