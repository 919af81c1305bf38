/*
 * Static helpers that turn stored money, kept in 1/10000 units, and gold counts into display text
 * through UiUtils patterns.
 */
package unnamed;

import com.ui.UiUtils;

public class NumberFormatter {
    /** Money held in 1/10000 units, with two decimals: 12345 gives "1.23". */
    public static String formatMoney(long value) {
        return UiUtils.formatFloat("0.00", value / 10000f);
    }

    /** Gold with thousands separators: 12345 gives "12,345". */
    public static String formatGold(long value) {
        return UiUtils.formatNumber("#,##0", value);
    }
}
