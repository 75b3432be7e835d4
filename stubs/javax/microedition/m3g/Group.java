// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A node holding child nodes.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    final Vector children = new Vector();

    Group() {
    }

    /**
     * An ancestor of this group is accepted in this stub, unlike JSR-184, which throws
     * IllegalArgumentException.
     */
    void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException();
        }
        if (child == this || child instanceof World || child.parent != null) {
            throw new IllegalArgumentException("node cannot be added here");
        }
        children.addElement(child);
        child.parent = this;
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    void collectReferences(Vector out) {
        for (int i = 0; i < children.size(); i++) {
            out.addElement(children.elementAt(i));
        }
        super.collectReferences(out);
    }
}
