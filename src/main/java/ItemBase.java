/**
 * Extends Entity with four state codes, two counters and a flag.
 */
class ItemBase extends Entity {
    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_DONE = 3;
    int frameCount;
    int delayFrames;
    boolean flagged;

    /**
     * Ignores elapsed and always returns true.
     */
    boolean isAlive(int elapsed) {
        return true;
    }

    /**
     * True while either counter is nonzero; both must reach 0 for this to report false.
     */
    boolean hasPending() {
        return this.frameCount != 0 || this.delayFrames != 0;
    }
}
