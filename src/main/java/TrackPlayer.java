/*
 * Plays an AnimationData timeline onto an array of scene nodes: play loads a timeline and resets
 * position and range, resume and pause toggle playback, and advance moves the position and writes
 * sampled translations and orientations to the nodes. Progress and range go in and out as
 * fractions of the timeline's maximum time but are stored as integer times. The constructor also
 * looks up four limb nodes from one of three tables, chosen by the user ID of the first node's
 * parent.
 */
import javax.microedition.m3g.Node;

public class TrackPlayer {
    float[] translations = new float[3];
    float[] orientations = new float[4];
    final int startIndex;
    Node[] nodes;
    AnimationData timeline;
    boolean looping;
    boolean playing;
    int position;
    int rangeStart;
    int rangeEnd;
    Node[] extraNodes;

    Node[] limbNodes;

    /**
     * A non-null nodes[0] must have a parent, since getParent is called on it; if the parent ID
     * matches none of the three values, limbNodes stays all null.
     */
    public TrackPlayer(Node[] nodeArray) {
        startIndex = 0;
        timeline = null;
        extraNodes = new Node[2];
        limbNodes = new Node[4];
        
        nodes = nodeArray;
        
        if ( nodes[ 0 ] != null )
        {
            int parentId = nodes[0].getParent().getUserID();
            
            if ( parentId == 878072823 )
            {
                for ( int i = 0; i < 4; i++ )
                {
                    limbNodes[ i ] = (Node)App.currentWorld.find( Level.TABLE_E[ i ] );
                }
                return;
            }
            if ( parentId == 401120580 )
            {
                for ( int i = 0; i < 4; i++ )
                {
                    limbNodes[ i ] = (Node)App.currentWorld.find( Level.TABLE_F[ i ] );
                }
                return;
            }
            if ( parentId == 745092991 )
            {
                for ( int i = 0; i < 4; i++ )
                {
                    limbNodes[ i ] = (Node)App.currentWorld.find( Level.TABLE_G[ i ] );
                }
                return;
            }
        }
    }

    /**
     * Playback starts paused, so resume must be called before advance moves the position; a null
     * timeline is stored but leaves the other fields unchanged, and later calls then do nothing.
     */
    void play(AnimationData aniData, boolean loop) {
        timeline = aniData;
        if (aniData != null) {
            looping = loop;
            rangeStart = 0;
            position = 0;
            rangeEnd = timeline.getMaxTime();
            playing = false;
        }
    }

    void setProgress(float progress) {
        if (timeline != null) {
            // The product is truncated, e.g. max time 1000 and progress 0.25 give position 250.
            position = (int)(timeline.getMaxTime() * progress);
        }
    }

    float getProgress() {
        if (timeline == null) {
            return 0.0f;
        }
        return (float)position / (float)timeline.getMaxTime();
    }

    /**
     * A start greater than end gives a reversed range, which advance plays backwards.
     */
    void setRange(float start, float end) {
        if (timeline != null) {
            float maxTime = timeline.getMaxTime();
            rangeStart = (int)(maxTime * start);
            rangeEnd = (int)(maxTime * end);
        }
    }

    float getRangeStart() {
        if (timeline == null) {
            return 0.0f;
        }
        return (float)rangeStart / timeline.getMaxTime();
    }

    float getRangeEnd() {
        if (timeline == null) {
            return 0.0f;
        }
        return (float)rangeEnd / timeline.getMaxTime();
    }

    float getDuration() {
        return timeline == null ? 0.0f : (float)timeline.getMaxTime();
    }

    void resume() {
        if (timeline != null) {
            playing = true;
        }
    }

    void pause() {
        if (timeline != null) {
            playing = false;
        }
    }

    boolean isPlaying() {
        return timeline == null ? false : playing;
    }

    void advance(int interval) {
        if (timeline != null) {
            // Forward example: range 200 to 800 gives span 600, and position 500 gives offset 300
            // and time 500; reversed range 800 to 200 with position 500 gives offset 300 and time
            // 500 counted down from 800.
            boolean reversed = rangeEnd < rangeStart;
            int span = Math.abs(rangeEnd - rangeStart);
            if (playing) {
                position += interval;
            }
            int offset = reversed ? position - rangeEnd : position - rangeStart;
            // Clamping keeps time inside the range; passing the far end pauses playback, so the
            // nodes stay on the last frame until the position or range changes.
            if (offset < 0) {
                offset = 0;
            } else if (offset > span) {
                offset = span;
                pause();
            }
            int time = reversed ? rangeStart - offset : offset + rangeStart;
            if (nodes != null) {
                int index = 0;
                // Track index equals node index, so timeline track i drives nodes[i], and a null
                // node skips only the write.
                while (index < nodes.length) 
                {
                    if (timeline.sampleVec3(index, time, translations) && nodes[index] != null) {
                        nodes[index].setTranslation(translations[0], translations[1], translations[2]);
                    }
                    if (timeline.sampleVec4(index, time, orientations) && nodes[index] != null) {
                        // setOrientation takes the angle first, so element 3 of the sample is
                        // passed as the angle and elements 0 to 2 as the axis.
                        nodes[index].setOrientation(orientations[3], orientations[0], orientations[1], orientations[2]);
                    }
                    index++;
                }
                return;
            }
        }
    }
}
