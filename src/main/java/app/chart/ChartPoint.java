/*
 * Immutable chart point made of a y value, a series name, and an x given as text, as a number, or
 * both (each may be null). Equality, hash and text form cover all four fields in the same order.
 */
package app.chart;

import kotlin.jvm.internal.Intrinsics;

public final class ChartPoint {
    private final String xStr;
    private final Double xNum;
    private final double y;
    private final String series;

    public ChartPoint(String xStr, Double xNum, double y, String series) {
        this.xStr = xStr;
        this.xNum = xNum;
        this.y = y;
        this.series = series;
    }

    public final String getXStr() {
        return this.xStr;
    }

    public final Double getXNum() {
        return this.xNum;
    }

    public final double getY() {
        return this.y;
    }

    public final String getSeries() {
        return this.series;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChartPoint)) {
            return false;
        }
        ChartPoint chartPoint = (ChartPoint) other;
        if (!Intrinsics.areEqual(this.xStr, chartPoint.xStr)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.xNum, chartPoint.xNum)) {
            return false;
        }
        // Double.compare treats two NaN y values as equal and 0.0 and -0.0 as different. This
        // keeps equals in step with Double.hashCode below.
        if (!(Double.compare(this.y, chartPoint.y) == 0) || !Intrinsics.areEqual(this.series, chartPoint.series)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String text = this.xStr;
        // Fields are folded with multiplier 31 in declaration order, and a null field adds 0.
        // Equal points therefore always hash alike.
        int hash = (text != null ? text.hashCode() : 0) * 31;
        Double number = this.xNum;
        int result = (((hash + (number != null ? number.hashCode() : 0)) * 31) + Double.hashCode(this.y)) * 31;
        String seriesName = this.series;
        return result + (seriesName != null ? seriesName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ChartPoint(xStr=" + this.xStr + ", xNum=" + this.xNum + ", y=" + this.y + ", series=" + this.series + ")";
    }
}
