package calories;

/**
 * Counts the calories of the current recording from the user's weight and the kind of activity.
 * There is one tracker; forWeight hands it out with the weight set.
 */
public class CalorieTracker {

    public enum ActivityKind {
        HIKING,
        RUNNING,
        CYCLING
    }

    private static final CalorieTracker instance = new CalorieTracker();

    private float weight = 70;
    private ActivityKind activityKind = ActivityKind.HIKING;

    private CalorieTracker() {
    }

    public static CalorieTracker forWeight(float weight) {
        instance.setWeight(weight);
        return instance;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public void setActivityKind(ActivityKind activityKind) {
        this.activityKind = activityKind;
    }

    public ActivityKind getActivityKind() {
        return activityKind;
    }
}
