package sources;

/**
 * A network elevation source answered: its number, its name and the altitude.
 */
public interface LocationSourceLoadedListener {
    void onSourceLoaded(int source, String sourceName, double altitude);
}
