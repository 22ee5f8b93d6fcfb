// Stand-in for Cashfree's web checkout theme (navigation bar colour only).
package com.cashfree.pg.core.api.webcheckout;

/**
 * Keeps only a navigation bar colour; this class never reads it.
 */
public class CFWebCheckoutTheme {
    private String navigationBarBackgroundColor;

    public static class CFWebCheckoutThemeBuilder {
        private final CFWebCheckoutTheme theme = new CFWebCheckoutTheme();

        public CFWebCheckoutThemeBuilder setNavigationBarBackgroundColor(String color) {
            theme.navigationBarBackgroundColor = color;
            return this;
        }

        public CFWebCheckoutTheme build() {
            return theme;
        }
    }
}
