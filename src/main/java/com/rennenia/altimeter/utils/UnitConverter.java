/*
 * Static conversions of altitude from meters to feet and of weight between kilograms and pounds.
 */
package com.rennenia.altimeter.utils;

public class UnitConverter {
    public static double metersToFeet(double meters) {
        return meters * 3.2808;
    }

    public static float kgToLbs(float kg) {
        return kg * 2.2046225f;
    }

    public static float lbsToKg(float lbs) {
        return lbs * 0.45359236f;
    }
}
