package callbacks;

import model.MapMarker;

/**
 * Told which point of the route the user touched on the graph.
 */
public interface GraphCallbacks {
    void onPointSelected(MapMarker marker);
}
