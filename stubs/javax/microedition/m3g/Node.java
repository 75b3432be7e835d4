// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A scene graph node: parent, rendering and picking flags, alpha factor and scope.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Group parent;
    boolean renderingEnabled = true;
    boolean pickingEnabled = true;
    float alphaFactor = 1.0f;
    int scope = -1;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public void setPickingEnable(boolean enable) {
        pickingEnabled = enable;
    }

    public boolean isPickingEnabled() {
        return pickingEnabled;
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0.0f || alphaFactor > 1.0f) {
            throw new IllegalArgumentException("alpha factor out of [0, 1]");
        }
        this.alphaFactor = alphaFactor;
    }

    public float getAlphaFactor() {
        return alphaFactor;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getScope() {
        return scope;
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
