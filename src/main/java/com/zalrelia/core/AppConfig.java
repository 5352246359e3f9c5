/*
 * Immutable value holder for three price strings, a purchase link and an integer nag interval,
 * with equals, hashCode and toString over all five fields.
 */
package com.zalrelia.core;

public final class AppConfig {
    public final String price;
    public final int nagSeconds;
    public final String buyUrl;
    public final String proPrice;
    public final String comboPrice;

    /**
     * Arguments are stored as given, with no checks.
     */
    public AppConfig(String price, int nagSeconds, String buyUrl, String proPrice, String comboPrice) {
        this.nagSeconds = nagSeconds;
        this.price = price;
        this.buyUrl = buyUrl;
        this.proPrice = proPrice;
        this.comboPrice = comboPrice;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppConfig)) return false;
        AppConfig that = (AppConfig) other;
        if (this.nagSeconds != that.nagSeconds) return false;
        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to String.equals, so
        // equals itself tolerates null strings.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.price, that.price)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.buyUrl, that.buyUrl)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.proPrice, that.proPrice)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.comboPrice, that.comboPrice)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashing starts from nagSeconds and folds in each string with the usual 31 multiplier.
        // Each string's hashCode is called directly, so hashing needs all four strings non-null.
        int result = Integer.hashCode(this.nagSeconds);
        result = result * 31 + this.price.hashCode();
        result = result * 31 + this.buyUrl.hashCode();
        result = result * 31 + this.proPrice.hashCode();
        result = result * 31 + this.comboPrice.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Config(nagSeconds=" + this.nagSeconds + ", price=" + this.price + ", buyUrl=" + this.buyUrl + ", proPrice=" + this.proPrice + ", comboPrice=" + this.comboPrice + ")";
    }
}
