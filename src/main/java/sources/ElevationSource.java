package sources;

/**
 * A way to learn the elevation of a point; NaN when it cannot tell now.
 */
public interface ElevationSource {
    String getName();

    double getElevation(double latitude, double longitude);
}
