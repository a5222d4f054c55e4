package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a scene file: the header, the embedded resources, the node tree
 * (with DEF/USE) and the routes. See README.md for the layout.
 */
final class Loader {
    /** "SCN1": the first four bytes of a scene file. */
    static final int MAGIC = 0x53434E31;

    /** The embedded resources, newest first. */
    CacheNode resources;
    /** The loader of the enclosing scene, or null. */
    Loader parent;
    /** Named (DEF) nodes by their number. */
    ChildContainer[] refs = new ChildContainer[256];

    Loader(Loader parent) {
        this.parent = parent;
    }

    /** Reads a whole scene and returns its root node. */
    final ChildContainer read(DataInputStream in) {
        if (readInt(in) != MAGIC) {
            throw new RuntimeException("not a scene file");
        }
        // Each resource is put in front of the list, so the list ends up newest first.
        for (int n = readInt(in); n > 0; n--) {
            String name = readUtf(in);
            int type = readInt(in);
            byte[] data = new byte[readInt(in)];
            try {
                in.readFully(data);
            } catch (IOException e) {
                throw new RuntimeException("truncated resource " + name);
            }
            resources = new CacheNode(name, data, type, resources);
        }
        // The routes come after the node tree, so every DEF number they name has been set by then.
        ChildContainer root = readNode(in, refs);
        for (int n = readInt(in); n > 0; n--) {
            // Java evaluates arguments left to right, so the DEF byte is read before the field
            // index byte.
            Child from = field(readByte(in), readByte(in));
            Child to = field(readByte(in), readByte(in));
            from.addListener(new Route(to));
        }
        return root;
    }

    private Child field(int def, int index) {
        ChildContainer node = refs[def];
        // readByte gives 0..255, so def always fits the 256 slots of refs. A DEF number never
        // defined, or a missing field, stops the load.
        if (node == null || index >= node.children.length || node.children[index] == null) {
            throw new RuntimeException("bad route to node " + def + " field " + index);
        }
        return node.children[index];
    }

    /**
     * Reads a node reference: 0 for none, 255 and a number for a USE, else
     * the node's type code, its DEF number (0 for none), the script fields
     * it declares (PageController only) and its fields as index and value,
     * ended by 255.
     */
    final ChildContainer readNode(DataInputStream in, ChildContainer[] refs) {
        int code = readByte(in);
        if (code == 0) return null;
        // A USE of a number not defined yet gives null, the same as no node.
        if (code == 255) return refs[readByte(in)];
        int def = readByte(in);
        ChildContainer node = create(code);
        // The node is registered before its fields are read, so a USE inside its own fields finds
        // it. DEF 0 means none, so refs[0] is never set here.
        if (def != 0) refs[def] = node;
        if (node instanceof PageController) {
            PageController script = (PageController) node;
            // Script fields go after the node's own fields at childCount, before the field list,
            // so field indices can name them.
            for (int n = readByte(in); n > 0; n--) {
                script.children[script.childCount++] = createField(readByte(in));
            }
        }
        // 255 ends the list, so a field at index 255 can never be loaded.
        for (int index = readByte(in); index != 255; index = readByte(in)) {
            if (index >= node.children.length || node.children[index] == null) {
                throw new RuntimeException("node " + code + " has no field " + index);
            }
            node.children[index].load(in, refs, this);
        }
        return node;
    }

    private static ChildContainer create(int code) {
        switch (code) {
            case 1: return new Layer();
            case 2: return new DualChildBox();
            case 3: return new BandBox();
            case 4: return new ShapeItem();
            case 5: return new ArcShape();
            case 6: return new ListView();
            case 7: return new TextItem();
            case 8: return new FontTag();
            case 9: return new ClipLayer();
            case 10: return new BoxLayer();
            case 11: return new ChildSelector();
            case 12: return new CurveSource();
            case 13: return new PaletteHolder();
            case 14: return new PageController();
            case 15: return new ElementSelector();
            case 16: return new KeyRepeatHandler();
            case 17: return new ImageWidget();
            case 18: return new OffscreenBox();
            case 19: return new InlineLocaleHandler();
            case 20: return new CacheNamespace();
            case 21: return new DefaultFieldGroup();
            case 22: return new VideoCapture();
            case 23: return new ProfileState();
            case 24: return new HtmlView();
        }
        throw new RuntimeException("unknown node type " + code);
    }

    private static Child createField(int type) {
        switch (type) {
            case 1: return new ValueItem(0, null);
            case 2: return new ValueLayer(0, null);
            case 3: return new StringField("");
            case 4: return new ColorField(0, 0, 0, null);
            case 5: return new Vec2fField(0, 0, null);
            case 6: return new TextArray();
            case 7: return new IndexedStore();
            case 8: return new PaletteStore();
            case 9: return new ClipChild();
            case 10: return new BoolField(false);
            case 11: return new ChildList();
            case 12: return new Table(null);
        }
        throw new RuntimeException("unknown field type " + type);
    }

    final CacheNode findCacheNode(String name) {
        // A name missing here, or a null name, is looked up in the enclosing scenes, nearest
        // first.
        CacheNode node = resources == null || name == null ? null : resources.findByName(name);
        if (node == null && parent != null) return parent.findCacheNode(name);
        return node;
    }

    final boolean hasData(String name) {
        return findCacheNode(name) != null;
    }

    final boolean hasCachedImage(String name) {
        CacheNode node = findCacheNode(name);
        // Only a resource of this type counts as a cached image, whatever its name.
        return node != null && node.type == 48059;
    }

    final javax.microedition.lcdui.Image getCachedImage(String name) {
        CacheNode node = findCacheNode(name);
        return node == null ? null : node.getImage();
    }

    /** A 4-byte big-endian int. */
    static int readInt(DataInputStream in) {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new RuntimeException("unexpected end of scene");
        }
    }

    /** An unsigned byte. */
    static int readByte(DataInputStream in) {
        try {
            return in.readUnsignedByte();
        } catch (IOException e) {
            throw new RuntimeException("unexpected end of scene");
        }
    }

    /** A string: a 2-byte length and that many bytes of modified UTF-8. */
    static String readUtf(DataInputStream in) {
        try {
            return in.readUTF();
        } catch (IOException e) {
            throw new RuntimeException("unexpected end of scene");
        }
    }

    /** Reads a string into buf; returns the bytes it took, length included. */
    static int readString(DataInputStream in, StringBuffer buf) {
        String s = readUtf(in);
        buf.setLength(0);
        buf.append(s);
        // This counts the modified UTF-8 bytes: 2 for the length, 1 for 1..0x7f, 2 for char 0 and
        // up to 0x7ff, 3 above. "aé€" takes 2 + 1 + 2 + 3 = 8 bytes.
        int bytes = 2;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            bytes += c >= 1 && c < 0x80 ? 1 : (c < 0x800 ? 2 : 3);
        }
        return bytes;
    }
}
