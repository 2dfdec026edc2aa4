/*
 * Each step wraps a new immutable BigDecimal, so chained calls never change an earlier result.
 * Numbers enter through BigDecimal.valueOf, which uses a double's shortest decimal string, so 0.1
 * stays exactly 0.1 rather than its binary expansion.
 */
package common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles through BigDecimal, for prices, distances and speeds: start
 * with divide or multiply, chain divideBy, read the result with doubleValue. Rounding modes are
 * the BigDecimal.ROUND_* numbers (4 half up, 1 down).
 */
public class DecimalCalculator {

    public final BigDecimal value;

    public DecimalCalculator(BigDecimal value) {
        this.value = value;
    }

    /**
     * a / b with scale decimals. b must not be 0.
     */
    public static DecimalCalculator divide(double a, double b, int scale, int roundingMode) {
        return new DecimalCalculator(BigDecimal.valueOf(a)).divideBy(b, scale, roundingMode);
    }

    /**
     * a × b, exact.
     */
    public static DecimalCalculator multiply(double a, double b) {
        return new DecimalCalculator(BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)));
    }

    public DecimalCalculator divideBy(double divisor, int scale, int roundingMode) {
        // RoundingMode.valueOf maps the legacy ROUND_* number and throws for one outside 0 to 7,
        // and a zero divisor throws ArithmeticException. Example: divide(10, 3, 2, 4) gives 3.33.
        return new DecimalCalculator(value.divide(BigDecimal.valueOf(divisor), scale, RoundingMode.valueOf(roundingMode)));
    }

    public double doubleValue() {
        return value.doubleValue();
    }
}
