package app.gpx.io;

/**
 * A class to provide various conversion functions between units of measurement.
 */
public abstract class UnitConverter {
    /**
     * Converts kilograms to pounds.
     *
     * @param kilograms The weight in kilograms.
     * @return The weight in pounds.
     */
    public static float kilogramsToPounds(float kilograms) {
        // For example, 10 kg gives about 22.05 lb.
        return kilograms * 2.2046225f;
    }

    /**
     * Converts pounds to kilograms.
     *
     * @param pounds The weight in pounds.
     * @return The weight in kilograms.
     */
    public static float poundsToKilograms(float pounds) {
        return pounds * 0.45359236f;
    }

    /**
     * Converts meters to feet.
     *
     * @param meters The distance in meters.
     * @return The distance in feet.
     */
    public static double metersToFeet(double meters) {
        // For example, 100 m gives 328.08 ft. The result is double, unlike the float weight
        // conversions.
        return meters * 3.28080;
    }
}
