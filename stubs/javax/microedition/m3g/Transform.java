// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A 4x4 float matrix (row-major) with the arithmetic the game's hit tests use.
package javax.microedition.m3g;

/**
 * A 4x4 float matrix, row-major and starting as identity, that Node.getTransformTo builds by
 * composing each node's T * R, inverting and multiplying; the two transform methods then map
 * vectors through it. Unlike M3G, this stub offers no public get or set of the sixteen floats, and
 * its set and postRotateQuat are not public.
 */
public class Transform {

    final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    void set(Transform other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /** this = this * other */
    public void postMultiply(Transform other) {
        multiply(other.m);
    }

    private void multiply(float[] b) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * b[k * 4 + col];
                }
                r[row * 4 + col] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        float[] t = identity();
        t[3] = tx;
        t[7] = ty;
        t[11] = tz;
        multiply(t);
    }

    public void postScale(float sx, float sy, float sz) {
        float[] s = identity();
        s[0] = sx;
        s[5] = sy;
        s[10] = sz;
        multiply(s);
    }


    /**
     * Unlike M3G, which normalizes the quaternion and throws IllegalArgumentException when all
     * four parts are zero, this stub uses them as given, so a zero quaternion leaves the matrix
     * unchanged.
     */
    void postRotateQuat(float qx, float qy, float qz, float qw) {
        float[] r = identity();
        r[0] = 1 - 2 * (qy * qy + qz * qz);
        r[1] = 2 * (qx * qy - qz * qw);
        r[2] = 2 * (qx * qz + qy * qw);
        r[4] = 2 * (qx * qy + qz * qw);
        r[5] = 1 - 2 * (qx * qx + qz * qz);
        r[6] = 2 * (qy * qz - qx * qw);
        r[8] = 2 * (qx * qz - qy * qw);
        r[9] = 2 * (qy * qz + qx * qw);
        r[10] = 1 - 2 * (qx * qx + qy * qy);
        multiply(r);
    }

    /** Inverts in place (Gauss-Jordan); a singular matrix throws ArithmeticException. */
    public void invert() {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        float[] inv = identity();
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = row;
                }
            }
            if (a[pivot * 4 + col] == 0.0f) {
                throw new ArithmeticException("singular transform");
            }
            if (pivot != col) {
                swapRows(a, pivot, col);
                swapRows(inv, pivot, col);
            }
            float d = a[col * 4 + col];
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= d;
                inv[col * 4 + k] /= d;
            }
            for (int row = 0; row < 4; row++) {
                if (row != col) {
                    float f = a[row * 4 + col];
                    if (f != 0.0f) {
                        for (int k = 0; k < 4; k++) {
                            a[row * 4 + k] -= f * a[col * 4 + k];
                            inv[row * 4 + k] -= f * inv[col * 4 + k];
                        }
                    }
                }
            }
        }
        System.arraycopy(inv, 0, m, 0, 16);
    }

    /** Multiplies each 4-vector (x, y, z, w) of the array, in place, by this matrix. */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("length is not a multiple of 4");
        }
        for (int i = 0; i < vectors.length; i += 4) {
            multiplyVector(vectors, i, vectors[i], vectors[i + 1], vectors[i + 2], vectors[i + 3]);
        }
    }

    /**
     * Writes four floats per vertex of in to out. Two-component vertices get z = 0; the fourth
     * component is 1 if w is set, else 0, unless the array has four components.
     */
    public void transform(VertexArray in, float[] out, boolean w) {
        int count = in.getVertexCount();
        if (out.length < count * 4) {
            throw new IllegalArgumentException("output array too short");
        }
        int comps = in.getComponentCount();
        short[] values = in.values;
        for (int i = 0; i < count; i++) {
            int base = i * comps;
            float x = values[base];
            float y = values[base + 1];
            float z = comps > 2 ? values[base + 2] : 0.0f;
            float ww = comps > 3 ? values[base + 3] : (w ? 1.0f : 0.0f);
            multiplyVector(out, i * 4, x, y, z, ww);
        }
    }

    private void multiplyVector(float[] out, int offset, float x, float y, float z, float w) {
        for (int row = 0; row < 4; row++) {
            out[offset + row] = m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
        }
    }

    private static float[] identity() {
        float[] t = new float[16];
        t[0] = t[5] = t[10] = t[15] = 1.0f;
        return t;
    }

    private static void swapRows(float[] a, int r1, int r2) {
        for (int k = 0; k < 4; k++) {
            float t = a[r1 * 4 + k];
            a[r1 * 4 + k] = a[r2 * 4 + k];
            a[r2 * 4 + k] = t;
        }
    }
}
