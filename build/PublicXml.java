/*
 * Reads the resource ids that the committed R.java assigns, grouped by type, then walks the given
 * res folders to collect the names each type defines. It writes public.xml with an entry for every
 * name found in both, and ids.xml declaring each pinned id. TreeMaps and TreeSets keep the output
 * sorted by type and then by name, so it is the same from run to run.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes OUT/values/public.xml, pinning every resource that the given res folders define to
 * the id that the committed R.java gives it, and OUT/values/ids.xml, defining the ids that are only
 * created as "@+id/..." so that they may be pinned too.
 * Usage: java build/PublicXml.java OUT RES_DIR...
 */
public class PublicXml {
    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only decimal values match; the optional minus lets ids with the top bit set parse as
     * negative ints.
     */
    static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
    /**
     * The lookahead needs whitespace after the tag, so "<string-array" is not taken as "<string".
     * Group 2 holds the attributes before name, group 3 the name, and group 4 the attributes after
     * it.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|bool|integer|string-array|integer-array|array|style|attr|declare-styleable|item|plurals|drawable)(?=\\s)([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    static final Pattern TYPE_ATTR = Pattern.compile("\\btype=\"(\\w+)\"");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        String type = null;
        // The path is relative to the working directory, so the tool must run from the project
        // root.
        for (String line : Files.readAllLines(Paths.get("src/main/java/com/belralix/uscan/R.java"))) {
            Matcher c = R_CLASS.matcher(line), f = R_FIELD.matcher(line);
            // A class line sets the type that every following field belongs to, until the next
            // class line.
            if (c.find()) type = c.group(1);
            else if (f.find() && !"styleable".equals(type))
                ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.valueOf(f.group(2)));
        }
        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> newIds = new TreeSet<>();
        // args[0] is the output folder, so res folders start at index 1; a path that is not a
        // folder is skipped.
        for (int i = 1; i < args.length; i++) {
            Path res = Paths.get(args[i]);
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> files = Files.walk(res)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    // The qualifier is cut off at the first dash, so "drawable-hdpi" and
                    // "values-fr" become "drawable" and "values".
                    String dir = file.getParent().getFileName().toString().split("-")[0];
                    String name = file.getFileName().toString();
                    // Only .xml files are read; any other file contributes no ids but is still
                    // defined by its file name.
                    String text = name.endsWith(".xml") ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
                    Matcher n = NEW_ID.matcher(text);
                    while (n.find()) newIds.add(n.group(1));
                    if (!dir.equals("values")) {
                        // The resource name is the file name up to its first dot, so "icon.9.png"
                        // defines drawable "icon".
                        define(defined, dir, name.substring(0, name.indexOf('.')));
                        continue;
                    }
                    Matcher v = VALUE.matcher(text);
                    while (v.find()) {
                        // Dots become underscores to match R.java field names, so "Theme.App"
                        // becomes "Theme_App".
                        String tag = v.group(1), resName = v.group(3).replace('.', '_');
                        // These names refer to framework attributes, which the app does not
                        // define.
                        if (resName.startsWith("android:")) continue;
                        if (tag.equals("item")) {
                            // The type attribute may come before or after name; an item with no
                            // type defines nothing.
                            Matcher t = TYPE_ATTR.matcher(v.group(2) + v.group(4));
                            if (t.find()) define(defined, t.group(1), resName);
                        } else if (tag.equals("attr")) {
                            // An attr defines a name only if it has a body or a format; a bare
                            // self-closing attr merely references one.
                            if (!v.group(4).trim().endsWith("/") || (v.group(2) + v.group(4)).contains("format")) define(defined, "attr", resName);
                        } else if (!tag.equals("declare-styleable")) {
                            // All array tags map to the single type "array", as R.java does.
                            define(defined, tag.endsWith("array") ? "array" : tag, resName);
                            // Keeps the dotted name so styleName can restore it.
                            if (tag.equals("style")) define(defined, "style.raw", v.group(3));
                        }
                    }
                }
            }
        }
        defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(newIds);
        Path values = Paths.get(args[0], "values");
        Files.createDirectories(values);
        try (PrintWriter pub = new PrintWriter(Files.newBufferedWriter(values.resolve("public.xml")));
             PrintWriter idx = new PrintWriter(Files.newBufferedWriter(values.resolve("ids.xml")))) {
            pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            idx.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            for (Map.Entry<String, Map<String, Integer>> t : ids.entrySet()) {
                // A type with no defined names gets an empty set, so every field of that type is
                // skipped.
                Set<String> have = defined.getOrDefault(t.getKey(), new TreeSet<>());
                for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                    if (!have.contains(e.getKey())) continue;
                    String resName = e.getKey();
                    if (t.getKey().equals("style")) resName = styleName(resName, defined.get("style.raw"));
                    // For example, 2130771968 prints as 0x7f010000, and a negative int prints as
                    // its eight-digit two's complement.
                    pub.printf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t.getKey(), resName, e.getValue());
                    if (t.getKey().equals("id")) idx.printf("  <item type=\"id\" name=\"%s\"/>%n", e.getKey());
                }
            }
            pub.println("</resources>");
            idx.println("</resources>");
        }
    }

    static void define(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }

    /** R.java writes a style "A.B" as A_B; public.xml needs the name as the style is declared. */
    static String styleName(String javaName, Set<String> declared) {
        // Returns the first declared style whose dotted name matches the R.java name once dots
        // become underscores. With no styles declared, the R.java name is returned unchanged.
        if (declared != null) for (String s : declared) if (s.replace('.', '_').equals(javaName)) return s;
        return javaName;
    }
}
