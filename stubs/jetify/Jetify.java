/*
 * Build tool (not app code): moves a pre-AndroidX library onto AndroidX, as Android's jetifier does.
 * usage: java Jetify.java AAR_DIR...   (each dir an unpacked AAR: classes.jar, res/)
 * Rewrites the android.support names in the class files' constant pools and in res/ XML.
 * Dirs whose files name no android.support class are left as they are.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class Jetify {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/AppCompat", "androidx/appcompat/widget/AppCompat"},
        {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/content/res/", "androidx/core/content/res/"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/view/animation/", "androidx/core/view/animation/"},
    };

    static String map(String s) {
        if (!s.contains("android/support/") && !s.contains("android.support.")) return s;
        for (String[] m : MAP) {
            s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        }
        return s;
    }

    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int n;
            switch (tag) {
                case 1: out.writeUTF(map(in.readUTF())); continue;
                case 7: case 8: case 16: case 19: case 20: n = 2; break;
                case 15: n = 3; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: n = 4; break;
                case 5: case 6: n = 8; i++; break;
                default: throw new IOException("constant pool tag " + tag);
            }
            byte[] raw = new byte[n];
            in.readFully(raw);
            out.write(raw);
        }
        in.transferTo(out);
        return bo.toByteArray();
    }

    static void jar(Path jar) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        boolean changed = false;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    byte[] nb = rewriteClass(data);
                    changed |= !Arrays.equals(nb, data);
                    data = nb;
                }
                entries.put(e.getName(), data);
            }
        }
        if (!changed) return;
        try (ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zout.putNextEntry(new ZipEntry(e.getKey()));
                zout.write(e.getValue());
                zout.closeEntry();
            }
        }
        System.out.println("jetified " + jar);
    }

    public static void main(String[] args) throws IOException {
        for (String dir : args) {
            Path d = Paths.get(dir);
            if (Files.isRegularFile(d.resolve("classes.jar"))) jar(d.resolve("classes.jar"));
            Path res = d.resolve("res");
            if (!Files.isDirectory(res)) continue;
            List<Path> xmls;
            try (var s = Files.walk(res)) {
                xmls = s.filter(p -> p.toString().endsWith(".xml")).toList();
            }
            for (Path p : xmls) {
                String t = Files.readString(p, StandardCharsets.UTF_8);
                String n = map(t);
                if (!n.equals(t)) Files.writeString(p, n, StandardCharsets.UTF_8);
            }
        }
    }
}
