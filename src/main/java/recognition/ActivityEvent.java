package recognition;

/**
 * A detected activity: its type (the DetectedActivity codes: 0 in a vehicle, 1 on a bicycle,
 * 2 on foot, 3 still, 7 walking, 8 running) and the confidence in percent.
 */
public class ActivityEvent {
    private final int type;
    private final int confidence;

    public ActivityEvent(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }
}
