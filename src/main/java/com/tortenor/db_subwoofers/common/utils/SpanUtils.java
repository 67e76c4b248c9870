package com.tortenor.db_subwoofers.common.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

/**
 * @class SpanUtils
 *
 * This utility is designed to assist with formatting strings (particularly from markdown files).
 */
public final class SpanUtils {

    /**
     * Returns an index into the whole string. Returns -1 when start is at or past the last index,
     * so the final character is never searched.
     */
    private static int indexOfFrom(String str, String need, int start) {
        if (start >= str.length() - 1) {
            return -1;
        }
        String substr = str.substring(start);
        int found = substr.indexOf(need);
        return found == -1 ? -1 : found + start;
    }

    /*
     * Find the text within two asterisks, set the styling to bold and remove the asterisks.
     */
    public static void boldAsterisks(SpannableStringBuilder sb) {
        String text = sb.toString();

        int start = text.indexOf("*");
        int end = indexOfFrom(text, "*", start + 1);
        while (start >= 0 && end >= 0) {

            // The span is set before the asterisks are removed. For "a*b*c", start 1 and end 3
            // give span [1,3). Removing index 1 shifts it to cover "b", and the closing asterisk
            // moves to end-1 = 2.
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.replace(start, start + 1, "");
            sb.replace(end - 1, end, "");

            text = sb.toString();
            // After both removals, end - 1 is the index just past the bold text.
            start = indexOfFrom(text, "*", end - 1);
            end = indexOfFrom(text, "*", start + 1);
        }
    }

    /*
     * Find the titles, ensures they're large and remove the hash marks.
     */
    public static void sizeHashHeadings(SpannableStringBuilder sb, int absoluteSizePx) {
        String text = sb.toString();

        int start = text.indexOf('#');
        while (start >= 0) {

            // The heading span runs up to, but not including, the newline.
            int headingCharLength = text.substring(start).indexOf("\n");
            // A heading on the last line runs to the end of the text
            if (headingCharLength < 0) {
                headingCharLength = text.length() - start;
            }

            sb.setSpan(new AbsoluteSizeSpan(absoluteSizePx), start, start + headingCharLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only one '#' is removed per pass. For "## Title", the next search from start finds
            // the remaining '#' and sizes the heading again.
            sb.replace(start, start + 1, "");

            text = sb.toString();
            start = indexOfFrom(text, "#", start);
        }
    }

    /*
     * Sets the given range as bold if both indices are valid.
     */
    public static void boldRange(SpannableStringBuilder sb, int start, int end) {
        // end is not checked against start or the text length.
        if (start >= 0 && end >= 0) {
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
