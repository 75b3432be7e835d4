// Stand-in for the phone's 3D renderer (JSR-184, javax.microedition.m3g), written for this game.
// Reads a world placeholder in a plain text format instead of the binary .m3g format:
//
//   <Class> <userID> <parentLine> [words...]      one object a line
//   # comment line                                blank lines are skipped
//
// Class: World, Group, Camera, Background or AnimationController. userID: a decimal int.
// parentLine: the 0-based index, counting object lines only, of an earlier object, or -1 for none.
// A Node with a parent becomes a child of that Group or World. A non-Node with a parent is
// referenced by it, so the parent's find reaches it: a Background under a World becomes its
// background; an AnimationController becomes one of the controllers the parent's animation uses.
// Words (numbers are decimal, lists comma-separated):
//   any Node:            translation=x,y,z
//   Camera:              perspective=fovy,aspect,near,far  active (the parent World's active camera)
//   Background:          color=0xRRGGBB
// load returns the objects that have no parent, in file order.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class Loader {

    private Loader() {
    }

    /**
     * name is a resource path such as "/res/swerve.m3g". It is looked up in the running MIDlet's
     * jar first (this stand-in sits on the emulator's class path, outside the MIDlet's class
     * loader), then next to this class.
     */
    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException();
        }
        String path = name.startsWith("/") ? name : "/" + name;
        InputStream in = null;
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null) {
            in = midlet.getClass().getResourceAsStream(path);
        }
        if (in == null) {
            in = Loader.class.getResourceAsStream(path);
        }
        if (in == null) {
            throw new IOException("not found: " + name);
        }
        try {
            byte[] buffer = new byte[1024];
            byte[] data = new byte[0];
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] grown = new byte[data.length + n];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(buffer, 0, grown, data.length, n);
                data = grown;
            }
            return load(data, 0);
        } finally {
            in.close();
        }
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset > data.length) {
            throw new IndexOutOfBoundsException();
        }
        Vector objects = new Vector();
        Vector roots = new Vector();
        int lineNumber = 0;
        int pos = offset;
        while (pos < data.length) {
            int end = pos;
            while (end < data.length && data[end] != '\n' && data[end] != '\r') {
                end++;
            }
            StringBuffer line = new StringBuffer();
            for (int i = pos; i < end; i++) {
                line.append((char) (data[i] & 0xFF));
            }
            pos = end + 1;
            if (end + 1 < data.length && data[end] == '\r' && data[end + 1] == '\n') {
                pos++;
            }
            lineNumber++;
            String[] words = split(line.toString());
            if (words.length == 0 || words[0].startsWith("#")) {
                continue;
            }
            try {
                ParsedLine parsed = parseObject(words, objects);
                if (parsed.parentLine < 0) {
                    roots.addElement(parsed.object);
                }
                objects.addElement(parsed.object);
            } catch (IOException e) {
                throw new IOException("line " + lineNumber + ": " + e.getMessage());
            } catch (RuntimeException e) {
                throw new IOException("line " + lineNumber + ": " + e.toString());
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /** The object read from one line and its parent line. */
    private static class ParsedLine {
        Object3D object;
        int parentLine;
    }

    private static ParsedLine parseObject(String[] words, Vector objects) throws IOException {
        if (words.length < 3) {
            throw new IOException("expected <Class> <userID> <parentLine>");
        }
        String type = words[0];
        Object3D object;
        if (type.equals("World")) {
            object = new World();
        } else if (type.equals("Group")) {
            object = new Group();
        } else if (type.equals("Camera")) {
            object = new Camera();
        } else if (type.equals("Background")) {
            object = new Background();
        } else if (type.equals("AnimationController")) {
            object = new AnimationController();
        } else {
            throw new IOException("unknown class " + type);
        }
        object.setUserID(Integer.parseInt(words[1]));
        int parentLine = Integer.parseInt(words[2]);
        if (parentLine < -1 || parentLine >= objects.size()) {
            throw new IOException("parent line " + parentLine + " is not an earlier object");
        }
        Object3D parent =
            parentLine < 0 ? null : (Object3D) objects.elementAt(parentLine);

        boolean active = false;
        for (int i = 3; i < words.length; i++) {
            String word = words[i];
            int eq = word.indexOf('=');
            String key = eq < 0 ? word : word.substring(0, eq);
            String value = eq < 0 ? null : word.substring(eq + 1);
            if (!applyWord(object, key, value)) {
                if (key.equals("active") && object instanceof Camera && value == null) {
                    active = true;
                } else {
                    throw new IOException("word " + word + " does not fit " + type);
                }
            }
        }

        if (parent != null) {
            attach(object, parent);
        }
        if (active) {
            if (!(parent instanceof World)) {
                throw new IOException("an active Camera needs a World parent");
            }
            ((World) parent).setActiveCamera((Camera) object);
        }
        ParsedLine line = new ParsedLine();
        line.object = object;
        line.parentLine = parentLine;
        return line;
    }

    private static void attach(Object3D object, Object3D parent)
        throws IOException {
        if (object instanceof Node) {
            if (!(parent instanceof Group)) {
                throw new IOException("a Node's parent must be a Group or World");
            }
            ((Group) parent).addChild((Node) object);
        } else if (object instanceof Background && parent instanceof World) {
            ((World) parent).setBackground((Background) object);
        } else {
            // AnimationControllers land here too: the controllers the parent's animation uses.
            parent.references.addElement(object);
        }
    }

    /** Applies one word; false when the word does not fit this class. */
    private static boolean applyWord(Object3D object, String key, String value) {
        if (value == null) {
            return false;
        }
        if (object instanceof Node && key.equals("translation")) {
            float[] v = floats(value, 3);
            ((Node) object).setTranslation(v[0], v[1], v[2]);
            return true;
        }
        if (object instanceof Camera && key.equals("perspective")) {
            float[] v = floats(value, 4);
            ((Camera) object).setPerspective(v[0], v[1], v[2], v[3]);
            return true;
        }
        if (object instanceof Background && key.equals("color")) {
            ((Background) object).setColor(color(value));
            return true;
        }
        return false;
    }

    private static int color(String value) {
        if (!value.startsWith("0x") && !value.startsWith("0X")) {
            throw new IllegalArgumentException("colour must be hexadecimal 0x...");
        }
        return (int) Long.parseLong(value.substring(2), 16);
    }

    private static float[] floats(String value, int count) {
        String[] parts = splitList(value);
        if (parts.length != count) {
            throw new IllegalArgumentException("expected " + count + " numbers in " + value);
        }
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            result[i] = Float.parseFloat(parts[i]);
        }
        return result;
    }

    private static String[] splitList(String value) {
        Vector parts = new Vector();
        int start = 0;
        while (true) {
            int comma = value.indexOf(',', start);
            if (comma < 0) {
                parts.addElement(value.substring(start));
                break;
            }
            parts.addElement(value.substring(start, comma));
            start = comma + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static String[] split(String line) {
        Vector words = new Vector();
        int i = 0;
        int n = line.length();
        while (i < n) {
            while (i < n && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) {
                i++;
            }
            int start = i;
            while (i < n && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
                i++;
            }
            if (i > start) {
                words.addElement(line.substring(start, i));
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
}
