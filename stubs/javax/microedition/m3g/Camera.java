// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A camera node holding its projection (generic identity until setPerspective).
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    int projectionType = GENERIC;
    float fovy;
    float aspectRatio;
    float near;
    float far;

    Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (aspectRatio <= 0.0f || near <= 0.0f || far <= 0.0f || near == far || fovy <= 0.0f || fovy >= 180.0f) {
            throw new IllegalArgumentException("bad perspective");
        }
        this.projectionType = PERSPECTIVE;
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /** Writes fovy, aspect ratio, near and far for a perspective camera; returns the type. */
    public int getProjection(float[] params) {
        if (params != null && projectionType == PERSPECTIVE) {
            if (params.length < 4) {
                throw new IllegalArgumentException("array too short");
            }
            params[0] = fovy;
            params[1] = aspectRatio;
            params[2] = near;
            params[3] = far;
        }
        return projectionType;
    }

    /** Writes the projection matrix; returns the type. */
    public int getProjection(Transform transform) {
        if (transform != null) {
            transform.setIdentity();
            if (projectionType == PERSPECTIVE) {
                float h = (float) (1.0 / Math.tan(Math.toRadians(fovy) / 2.0));
                float[] m = transform.m;
                m[0] = h / aspectRatio;
                m[5] = h;
                m[10] = (near + far) / (near - far);
                m[11] = 2.0f * near * far / (near - far);
                m[14] = -1.0f;
                m[15] = 0.0f;
            }
        }
        return projectionType;
    }
}
