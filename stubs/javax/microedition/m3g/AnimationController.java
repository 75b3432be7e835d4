// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// Holds weight, active interval and the sequence position as a reference point.
package javax.microedition.m3g;

public class AnimationController extends Object3D {

    float weight = 1.0f;
    int activeIntervalStart;
    int activeIntervalEnd;
    float refSequenceTime;
    int refWorldTime;

    AnimationController() {
    }

    public void setWeight(float weight) {
        if (weight < 0.0f) {
            throw new IllegalArgumentException("negative weight");
        }
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    /** Equal start and end mean always active. */
    public void setActiveInterval(int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException("start after end");
        }
        activeIntervalStart = start;
        activeIntervalEnd = end;
    }

    public int getActiveIntervalStart() {
        return activeIntervalStart;
    }

    public int getActiveIntervalEnd() {
        return activeIntervalEnd;
    }

    /** The sequence is at sequenceTime when the world time is worldTime. */
    public void setPosition(float sequenceTime, int worldTime) {
        refSequenceTime = sequenceTime;
        refWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return refSequenceTime + (worldTime - refWorldTime);
    }
}
