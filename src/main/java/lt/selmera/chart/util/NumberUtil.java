package lt.selmera.chart.util;

/**
 * Numeric helper values.
 */
public final class NumberUtil {

    /**
     * Zero means the value has not been computed yet. The loop is deterministic, so computing it
     * again gives the same value.
     */
    private static double smallestDoubleStep = 0d;

    private NumberUtil() {
    }

    /**
     * Returns the smallest double step (greater or equal to double's epsilon value)
     *
     * @return the smallest double step (greater or equal to double's epsilon value)
     */
    public static double getSmallestDoubleStep() {
        if (smallestDoubleStep == 0) {
            double size = 1;
            while (true) {
                size /= 2;
                if (DoubleComparator.equals(size + 1, 1)) {
                    break;
                }
            }
            // The last halving compared equal to 1, so doubling it gives the smallest power of two
            // that DoubleComparator still sees as changing 1.
            smallestDoubleStep = 2 * size;
        }
        return smallestDoubleStep;
    }

    /**
     * Returns the smallest zoom step, which is ten times the smallest double step.
     *
     * @return the smallest zoom step
     */
    public static double getSmallestZoomStep() {
        return 10 * getSmallestDoubleStep();
    }
}
