/*
 * Multiplies two doubles through BigDecimal built from their decimal strings, then converts the
 * exact product back to double.
 */
package com.elritia.hairdress.design.commtool;

import java.math.BigDecimal;

public class ArithTools {

    /**
     * 精确乘法
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
}
