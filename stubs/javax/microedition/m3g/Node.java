// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A scene graph node: parent, rendering and picking flags.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Group parent;
    boolean renderingEnabled = true;
    boolean pickingEnabled = true;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public void setPickingEnable(boolean enable) {
        pickingEnabled = enable;
    }

    /**
     * Sets transform to map this node's coordinates into target's. Returns false, leaving
     * transform unchanged, when the two nodes are not in the same scene graph.
     */
    public boolean getTransformTo(Node target, Transform transform) {
        if (target == null || transform == null) {
            throw new NullPointerException();
        }
        if (root() != target.root()) {
            return false;
        }
        Transform fromThis = new Transform();
        toRoot(fromThis);
        Transform fromTarget = new Transform();
        target.toRoot(fromTarget);
        fromTarget.invert();
        fromTarget.postMultiply(fromThis);
        transform.set(fromTarget);
        return true;
    }

    Node root() {
        Node n = this;
        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    /** out = C(root) * ... * C(parent) * C(this) */
    void toRoot(Transform out) {
        Transform composite = new Transform();
        getComposite(composite);
        if (parent != null) {
            parent.toRoot(out);
            out.postMultiply(composite);
        } else {
            out.set(composite);
        }
    }
}
