import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Object3D;

/**
 * Saves the state of animation controllers so that they can be
 * disabled temporarily and restored later.
 */
class AnimationSnapshot {

    /**
     * Number of snapshot entries.
     */
    int savedCount;

    /**
     * IDs of animation elements for which snapshots are stored.
     */
    int[] ids;

    /**
     * Saved elements parameters.
     */
    float[] positions;
    float[] weights;

    AnimationSnapshot() {
        // Room for four controllers. More than four saves with positive weight between resets
        // would overflow the arrays.
        ids = new int[4];
        positions = new float[4];
        weights = new float[4];
    }

    /**
     * Clears all stored snapshots.
     */
    void reset() {
        savedCount = 0;
    }

    /**
     * Saves a snapshot of animation controller with provided ID.
     * <p>Disables influence of the controller on animation.</p>
     * @param id ID of the controller element to save.
     */
    void saveController(int id) {
        Object3D found = App.currentWorld.find(id);
        if (found == null) {
            return;
        }
        if (AnimationController.class.isInstance(found)) {
            AnimationController animationController = (AnimationController)found;
            float weight = animationController.getWeight();
            // Controllers already at zero weight are not saved, so restore leaves them alone. The
            // position is saved in sequence time at the current frame.
            if (weight > 0.0f) 
            {
                weights[savedCount] = weight;
                ids[savedCount] = id;
                positions[savedCount] = animationController.getPosition(App.activeAnim.getFrame());
                animationController.setWeight(0.0f);
                ++savedCount;
            }
        }
    }

    /**
     * Resets saved controllers to their recorded state.
     */
    void restore() {
        // savedCount is not cleared, so calling restore again repeats it. Every saved ID must
        // still be found in the current world.
        for (int i = 0; i < savedCount; ++i) {
            AnimationController controller = (AnimationController)App.currentWorld.find(ids[i]);
            controller.setPosition(positions[i], App.activeAnim.getFrame());
            controller.setWeight(weights[i]);
        }
    }
}
