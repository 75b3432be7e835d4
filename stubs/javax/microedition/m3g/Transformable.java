// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// An object with a translation and an orientation; its composite transform is T * R.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    final float[] translation = new float[3];
    /** Orientation as a unit quaternion (x, y, z, w). */
    final float[] orientation = {0.0f, 0.0f, 0.0f, 1.0f};

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException("array too short");
        }
        xyz[0] = translation[0];
        xyz[1] = translation[1];
        xyz[2] = translation[2];
    }

    /** angle in degrees about the axis (ax, ay, az); a zero axis with a non-zero angle throws. */
    public void setOrientation(float angle, float ax, float ay, float az) {
        if (angle == 0.0f) {
            orientation[0] = orientation[1] = orientation[2] = 0.0f;
            orientation[3] = 1.0f;
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0f) {
            throw new ArithmeticException("rotation axis is zero");
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / len;
        orientation[0] = ax * s;
        orientation[1] = ay * s;
        orientation[2] = az * s;
        orientation[3] = (float) Math.cos(half);
    }

    /** Writes angle (degrees) and unit axis; no rotation gives angle 0 and a zero axis. */
    public void getOrientation(float[] angleAxis) {
        if (angleAxis.length < 4) {
            throw new IllegalArgumentException("array too short");
        }
        float w = orientation[3];
        if (w > 1.0f) {
            w = 1.0f;
        } else if (w < -1.0f) {
            w = -1.0f;
        }
        float s = (float) Math.sqrt(1.0f - w * w);
        if (s < 1.0e-6f) {
            angleAxis[0] = angleAxis[1] = angleAxis[2] = angleAxis[3] = 0.0f;
            return;
        }
        angleAxis[0] = (float) Math.toDegrees(2.0 * Math.acos(w));
        angleAxis[1] = orientation[0] / s;
        angleAxis[2] = orientation[1] / s;
        angleAxis[3] = orientation[2] / s;
    }

    /** out = T * R */
    void getComposite(Transform out) {
        out.setIdentity();
        out.postTranslate(translation[0], translation[1], translation[2]);
        out.postRotateQuat(orientation[0], orientation[1], orientation[2], orientation[3]);
    }
}
