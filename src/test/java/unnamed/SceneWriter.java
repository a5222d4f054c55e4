/*
 * Assembles a scene file from three buffers that may be filled in any order: resources, the node
 * tree and routes. build joins them behind Loader.MAGIC, writing a count before the resource
 * section and before the route section. Tree calls write raw bytes without checks, so the caller
 * must pair each node and field with its values and an end, or Loader reports an error. save
 * writes the result under the class path root and returns a name that Device.play loads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Builds scene files for the tests, in the layout that Loader reads (README.md). */
final class SceneWriter {
    private final ByteArrayOutputStream res = new ByteArrayOutputStream();
    private final ByteArrayOutputStream tree = new ByteArrayOutputStream();
    private final ByteArrayOutputStream routes = new ByteArrayOutputStream();
    private final DataOutputStream r = new DataOutputStream(res);
    private final DataOutputStream out = new DataOutputStream(tree);
    private final DataOutputStream rt = new DataOutputStream(routes);
    /**
     * These counts are written ahead of their sections by build; the tree carries no count.
     */
    private int resourceCount, routeCount;

    SceneWriter resource(String name, int type, byte[] data) throws IOException {
        // writeUTF puts a two-byte length before the modified UTF-8 name; the data follows with
        // its own int length.
        r.writeUTF(name);
        r.writeInt(type);
        r.writeInt(data.length);
        r.write(data);
        resourceCount++;
        return this;
    }

    /** A node of that type code, with a DEF number (0 for none). */
    SceneWriter node(int code, int def) throws IOException {
        // The code and the DEF number take one byte each, so only their low 8 bits are written.
        out.writeByte(code);
        out.writeByte(def);
        return this;
    }

    SceneWriter use(int def) throws IOException {
        // 255 stands where a type code would go, followed by the DEF number to reuse.
        out.writeByte(255);
        out.writeByte(def);
        return this;
    }

    SceneWriter none() throws IOException {
        // A single 0 byte where a node would go.
        out.writeByte(0);
        return this;
    }

    /** The field types a script node declares (Loader.createField codes). */
    SceneWriter declare(int... types) throws IOException {
        // One count byte, then one byte per declared type.
        out.writeByte(types.length);
        for (int t : types) out.writeByte(t);
        return this;
    }

    SceneWriter field(int index) throws IOException {
        out.writeByte(index);
        return this;
    }

    SceneWriter end() throws IOException {
        // The byte 255 closes the current node.
        out.writeByte(255);
        return this;
    }

    SceneWriter i32(int v) throws IOException {
        out.writeInt(v);
        return this;
    }

    SceneWriter fixed(double v) throws IOException {
        // 16.16 fixed point: 1.5 becomes 98304, and -0.25 becomes -16384.
        out.writeInt((int) Math.round(v * 65536));
        return this;
    }

    SceneWriter vec2(double x, double y) throws IOException {
        return fixed(x).fixed(y);
    }

    SceneWriter bool(boolean b) throws IOException {
        out.writeByte(b ? 1 : 0);
        return this;
    }

    SceneWriter bytes(int... b) throws IOException {
        for (int x : b) out.writeByte(x);
        return this;
    }

    SceneWriter str(String s) throws IOException {
        out.writeUTF(s);
        return this;
    }

    /** A TextArray: a count byte (255, then two bytes, past 254), then the strings. */
    SceneWriter strings(String... s) throws IOException {
        // For 300 strings it writes 255, then 300 / 255 = 1, then 300 % 255 = 45, which reads back
        // as 1 * 255 + 45.
        if (s.length < 255) {
            out.writeByte(s.length);
        } else {
            out.writeByte(255);
            out.writeByte(s.length / 255);
            out.writeByte(s.length % 255);
        }
        for (String x : s) out.writeUTF(x);
        return this;
    }

    /** Route from field fromField of node fromDef to field toField of node toDef. */
    SceneWriter route(int fromDef, int fromField, int toDef, int toField) throws IOException {
        rt.writeByte(fromDef);
        rt.writeByte(fromField);
        rt.writeByte(toDef);
        rt.writeByte(toField);
        routeCount++;
        return this;
    }

    byte[] build() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(all);
        // The layout is magic, resource count, resources, tree, route count, routes.
        o.writeInt(Loader.MAGIC);
        o.writeInt(resourceCount);
        o.write(res.toByteArray());
        o.write(tree.toByteArray());
        o.writeInt(routeCount);
        o.write(routes.toByteArray());
        return all.toByteArray();
    }

    /** Writes the scene where the class path finds it; returns its resource name. */
    String save(String name) throws IOException {
        File f = new File(SceneWriter.class.getResource("/").getFile(), name);
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(build());
        fo.close();
        // The leading slash makes the name a class path resource at the root.
        return "/" + name;
    }
}
