// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// It draws no 3D; it only holds the scene graph and the values the game reads back.
package javax.microedition.m3g;

import java.util.Vector;

/** Base of every scene object: a user ID, a user object, and the objects it references. */
public abstract class Object3D {

    int userID;
    Object userObject;
    /** Other referenced objects: the animation controllers its animation uses, and loader attachments. */
    final Vector references = new Vector();

    Object3D() {
    }

    public int getUserID() {
        return userID;
    }

    void setUserID(int userID) {
        this.userID = userID;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /** Returns this object or the first object with the ID among everything it references, depth first. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector refs = new Vector();
        collectReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            Object3D found = ((Object3D) refs.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Walks the same objects find does. There are no keyframes here, so no property changes. */
    public int animate(int worldTime) {
        Vector refs = new Vector();
        collectReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            ((Object3D) refs.elementAt(i)).animate(worldTime);
        }
        return 0x7FFFFFFF;
    }

    /** Adds every object this one references directly; subclasses add their own slots first. */
    void collectReferences(Vector out) {
        for (int i = 0; i < references.size(); i++) {
            out.addElement(references.elementAt(i));
        }
    }

    static void addIfSet(Vector out, Object3D object) {
        if (object != null) {
            out.addElement(object);
        }
    }
}
