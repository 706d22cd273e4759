/*
 * Formatting helpers for prices and styled text spans.
 */
package com.bririrex.data.extra;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.bririrex.xiaokebao.MyApplication;

import java.util.Locale;

public class RichTextUtils {
    /**
     * 金额转成账单显示格式￥xx.xx
     * @param priceInCent
     *          单位：分
     * @return
     *          ￥xx.xx货币格式字符串
     */
    public static String generatePriceString(long priceInCent) {
            // Splits cents into yuan and a zero-padded remainder: 12345 gives "￥123.45" and 5
            // gives "￥0.05".
            return String.format(Locale.CHINA, "\uffe5%d.%02d", priceInCent / 100, priceInCent % 100);
    }

    /**
     * 文字变色
     */
    public static SpannableString toColoredText(CharSequence text, int start, int end, int color) {
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan color_span = new ForegroundColorSpan(color);
            // end is exclusive, and INCLUSIVE_INCLUSIVE makes text inserted later at either edge
            // take the color too.
            ss.setSpan(color_span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return ss;
    }

    /**
     * 调整文字尺寸
     */
    public static SpannableString toResizedText(CharSequence text, int start, int end, int size) {
            SpannableString spannableString = new SpannableString(text);
            // size is scaled by the sp density into pixels: size 14 at a density of 2.0 gives a 28
            // px span.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (size * MyApplication.scaledScreenDensity));
            spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
    }
}
