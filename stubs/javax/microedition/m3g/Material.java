// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// A material that holds its four colours (ARGB).
package javax.microedition.m3g;

public class Material extends Object3D {

    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    int ambient = 0x00333333;
    int diffuse = 0xFFCCCCCC;
    int emissive = 0x00000000;
    int specular = 0x00000000;

    Material() {
    }

    /** target is one of AMBIENT, DIFFUSE, EMISSIVE, SPECULAR. */
    public int getColor(int target) {
        switch (target) {
            case AMBIENT:
                return ambient;
            case DIFFUSE:
                return diffuse;
            case EMISSIVE:
                return emissive;
            case SPECULAR:
                return specular;
            default:
                throw new IllegalArgumentException("bad colour target");
        }
    }
}
