/*
 * Turns the AARs in target/aar-files, the app's res folder and an android-all jar into what a
 * plain javac/kotlinc build and Robolectric tests need: unpacked classes, R sources, a compiled
 * resource package and a test config. main runs every step in a fixed order. Each helper class
 * gets its paths as arguments and shares only AndroidRes's static helpers list, unzip, deleteTree,
 * run and manifestPackage. AarResFixer rewrites the AAR res in place before TypePins' probe and
 * the main aapt run read it, LibraryR reads the R.txt that run just wrote, and the copies of the
 * app's R come last so they replace any library R in the same package. Any failed aapt run throws
 * and stops the build before later steps.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources:
 *   java -DandroidAll=<android-all jar> build/AndroidRes.java BASEDIR
 *  1. unzips every AAR copied by dependency:copy-dependencies (target/aar-files) to target/aar/NAME/
 *  2. copies the classes of classes.jar and libs/*.jar into target/classes (so javac, kotlinc, kapt and
 *     surefire see them without further class path configuration)
 *  3. rewrites the AARs' resources where Debian's aapt v1 cannot read what aapt2 wrote (AarResFixer)
 *  4. builds target/framework-ext.apk: the API 30-35 public framework ids aapt's API 29 framework lacks
 *  5. if public.xml puts attr at a type id other than 0x01, pins the other types away from 0x01 (TypePins)
 *  6. runs aapt: app res first (highest priority), then every AAR's res -> the app's R.java in
 *     target/generated-sources/aapt, target/resources.ap_ and target/aapt-symbols/R.txt; then one small
 *     R class per AAR package from that AAR's R.txt (LibraryR; -DfullR=true uses --extra-packages instead)
 *  7. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
 *  8. links src/main/java into target/main-sources, less the files build/excluded-sources.txt names
 *     (both compilers read that tree), and copies the app's R into the other packages that name an R
 */
public class AndroidRes {
    /**
     * Set once at the start of main from the first argument; the helper classes never read them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // Base is made absolute and normalized, so every path derived from it is too; unzip relies
        // on this when it compares a normalized entry path with dest by startsWith. With no
        // argument the working directory is used.
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = base.resolve("target");
        Path aarFiles = target.resolve("aar-files"), aars = target.resolve("aar");
        Path classes = target.resolve("classes"), gen = target.resolve("generated-sources/aapt");
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        // An ANDROID_FRAMEWORK_RES environment variable overrides the default framework-res.apk
        // path.
        String framework = System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES",
                "/usr/share/android-framework-res/framework-res.apk");
        // Checked before anything is deleted or written: the build stops unless the framework file
        // exists and some PATH entry holds an executable named aapt.
        if (!Files.exists(Paths.get(framework)) || Stream.of(System.getenv("PATH").split(File.pathSeparator))
                .noneMatch(d -> Files.isExecutable(Paths.get(d, "aapt"))))
            throw new IllegalStateException("needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res");

        // Runs independently of the AAR steps; it wipes and relinks target/main-sources on every
        // run.
        SourceTree.link(base.resolve("src/main/java"), base.resolve("build/excluded-sources.txt"), target.resolve("main-sources"));
        // Unpacked AARs and generated R sources are rebuilt from scratch, so a removed dependency
        // leaves nothing behind; target/classes is only created, so earlier unpacked classes
        // remain and are overwritten by name.
        deleteTree(aars);
        deleteTree(gen);
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        // list sorts by path, so AARs unpack in file-name order and a class file present in two
        // AARs ends up as the copy from the later one.
        List<Path> aarList = list(aarFiles, p -> p.toString().endsWith(".aar"));
        // a served class that a stand-in in stubs/android replaces is not unpacked over the stand-in
        Set<String> replaced = new HashSet<>();
        // Keys are stub paths relative to stubs/android with '/' separators and no .java suffix,
        // e.g. p/q/Foo.java gives p/q/Foo.
        Path stubs = base.resolve("stubs/android");
        if (Files.isDirectory(stubs))
            try (Stream<Path> w = Files.walk(stubs)) {
                w.filter(p -> p.toString().endsWith(".java")).forEach(p -> replaced.add(
                        stubs.relativize(p).toString().replace(File.separatorChar, '/').replaceAll("\\.java$", "")));
            }
        for (Path aar : aarList) {
            // One folder per AAR, named after the file without .aar, e.g. foo-1.0.aar unpacks to
            // target/aar/foo-1.0.
            Path dir = aars.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            // Only the entries that later steps read are extracted; every other entry in the AAR
            // is skipped.
            unzip(aar, dir, n -> n.equals("classes.jar") || n.startsWith("libs/") || n.startsWith("res/")
                    || n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.startsWith("assets/"));
            List<Path> jars = new ArrayList<>();
            // classes.jar goes first and the libs jars follow in sorted order, so a libs jar
            // overwrites a same-named class from classes.jar.
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            jars.addAll(list(dir.resolve("libs"), p -> p.toString().endsWith(".jar")));
            for (Path jar : jars)
                unzip(jar, classes, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
                        && !n.startsWith("META-INF/versions/") && !replaced.contains(n.replaceAll("(\\$.*)?\\.class$", "")));
        }

        // resource directories + package names of AARs that have resources
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // This sorted folder order becomes the order of the AAR -S arguments below.
        for (Path dir : list(aars, Files::isDirectory)) {
            Path res = dir.resolve("res");
            // An AAR with no res folder, or an empty one, adds neither a res dir nor a package.
            if (!Files.isDirectory(res) || list(res, p -> true).isEmpty()) continue;
            resDirs.add(res);
            // A missing manifest or package attribute still keeps the res dir; a package shared by
            // two AARs is listed once.
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
        }
        // Rewrites the files in place, so it must run before TypePins and the aapt run below read
        // these folders.
        AarResFixer.fix(resDirs);

        // aapt only knows the API 29 framework: give it the public ids added in API 30..35 (lStar,
        // system_* colors, ...) as a second "android" package built from android-all's android.R
        String androidAll = System.getProperty("androidAll");
        // Without -DandroidAll no extension package is built and ext stays null, so only the API
        // 29 framework is included.
        Path ext = androidAll == null ? null : FrameworkExt.build(Paths.get(androidAll), framework, target.resolve("framework-ext"));

        // Argument order matters to aapt: framework includes, then app res, then the pins folder,
        // then AAR res, so among the res folders the app's own come first.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework));
        if (ext != null) { cmd.add("-I"); cmd.add(ext.toString()); }
        cmd.add("-S"); cmd.add(appRes.toString());
        // aapt v1 aborts ("First type is not attr!") unless type 0x01 is attr or empty: if public.xml pins attr
        // elsewhere (aapt2 apps have attr at 0x7f04), pin every other type away from 0x01
        Path typePins = TypePins.write(appRes, resDirs, new ArrayList<>(cmd), target.resolve("aapt-type-pins"));
        // The pins folder sits right after the app res and before every AAR res; a null result
        // adds nothing.
        if (typePins != null) { cmd.add("-S"); cmd.add(typePins.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        boolean fullR = Boolean.getBoolean("fullR");   // -DfullR=true: aapt's --extra-packages (every R gets every symbol)
        // aapt takes the packages joined by ':', e.g. [a.b, c.d] becomes a.b:c.d; with no AAR
        // packages the flag is left out.
        if (fullR && !packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Path symbols = target.resolve("aapt-symbols");
        Files.createDirectories(symbols);
        // aapt writes R.txt into the symbols folder, R.java under gen in the manifest package's
        // folder, and the compiled resources to resources.ap_.
        cmd.addAll(List.of("--output-text-symbols", symbols.toString(), "-J", gen.toString(), "-F", apk.toString()));
        System.out.println("[AndroidRes] " + aarList.size() + " AARs, " + resDirs.size() + " res dirs; " + String.join(" ", cmd));
        int rc = run(cmd);
        // A failed aapt run stops here, before any R class, test config or deletion of aar-files.
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
        // With fullR, --extra-packages already made the library R classes, so LibraryR runs only
        // without it and reads the merged R.txt just written.
        if (!fullR) LibraryR.write(symbols.resolve("R.txt"), aars, gen);
        // the SDKs' code names the app's resources through R classes of their own packages: same ids
        String appPkg = manifestPackage(manifest);
        // The app R is read from the folder of the manifest package, e.g. package x.y gives
        // gen/x/y/R.java.
        String appR = Files.readString(gen.resolve(appPkg.replace('.', '/')).resolve("R.java"));
        // These copies are written after LibraryR, so for a listed package that is also an AAR
        // package this full copy replaces the smaller library R.
        for (String pkg : List.of("com.synevik.library", "com.branovex.sdk", "com.branovex.sdk.debug", "com.branovex.sdk.playerui",
                "com.branovex.sdk.subtitles", "com.branovex.sdk.thumbs", "app", "app.chat.core")) {
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            // Only the package line changes, so every copy holds the same ids as the app's R; the
            // replace matches the exact 'package NAME;' text of the generated file.
            Files.writeString(out, appR.replace("package " + appPkg + ";", "package " + pkg + ";"));
        }

        // Properties for Robolectric: the manifest path, the resource package written above and
        // the manifest's package name.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", manifestPackage(manifest));
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by build/AndroidRes.java"); }
        // copy-dependencies never deletes an AAR of an older version: start from an empty folder next time
        deleteTree(aarFiles);
    }

    /** Runs a command, dropping the harmless ResTable warnings caused by the two "android" packages. */
    static int run(List<String> cmd) throws Exception {
        // Merging stderr into stdout lets one reader drain all output, so aapt cannot stall on a
        // full error pipe. waitFor runs only after the stream ends, and its exit code is returned.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; )
                if (!l.startsWith("ResourceType W ") && !l.startsWith("warning: Package not found for resource #01")
                        && !l.isBlank()) System.out.println(l);
        }
        return p.waitFor();
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Finds the first manifest tag and its double-quoted package attribute, e.g. package="x.y"
        // gives x.y; a missing file, a missing attribute or single quotes give null.
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static List<Path> list(Path dir, java.util.function.Predicate<Path> f) throws IOException {
        // A missing folder yields an empty list instead of an exception; results are sorted so
        // every caller sees a stable order.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(f).sorted().collect(Collectors.toList()); }
    }

    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> want) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !want.test(n)) continue;
                // Entries whose normalized path leaves dest, such as ../x, are skipped rather than
                // written. Directory entries are skipped too, since parent folders are created per
                // file.
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Copies the current entry's bytes from the stream, replacing any file of the same
                // name.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parent folder, so each folder is empty
            // when it is deleted; a missing path is a no-op.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}

/** A tree of links to the source files, less the excluded ones (a path, or a folder ending in '/'; '#' comments). */
class SourceTree {
    static void link(Path src, Path excludedList, Path dest) throws IOException {
        Set<String> excluded = new HashSet<>();
        if (Files.exists(excludedList))
            for (String l : Files.readAllLines(excludedList)) {
                // Text after '#' is dropped and the rest trimmed; blank lines add nothing.
                l = l.replaceAll("#.*", "").trim();
                if (!l.isEmpty()) excluded.add(l);
            }
        // The link tree is rebuilt from scratch, so a newly excluded file disappears on the next
        // run.
        AndroidRes.deleteTree(dest);
        int n = 0;
        try (Stream<Path> w = Files.walk(src)) {
            for (Path p : w.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
                boolean out = excluded.contains(rel);
                // Checks every ancestor folder with its trailing slash: for a/b/C.java it tests a/
                // and then a/b/, so a folder entry without the final slash never matches.
                for (int i = rel.indexOf('/'); !out && i > 0; i = rel.indexOf('/', i + 1))
                    out = excluded.contains(rel.substring(0, i + 1));
                if (out) continue;
                Path q = dest.resolve(rel);
                Files.createDirectories(q.getParent());
                // Links point at the source files themselves, so edits show through without
                // rerunning, while added or deleted files need a rerun.
                Files.createSymbolicLink(q, p);
                n++;
            }
        }
        System.out.println("[AndroidRes] " + n + " source files in the build, " + excluded.size() + " entries excluded");
    }
}

/** Builds framework-ext.apk: package "android" (-x, id 0x01) with the public resources of android-all's android.R
 *  that framework-res.apk (API 29) lacks, each pinned to its real id by public.xml. Values are dummies:
 *  only names, ids (and for attrs: no format = any) matter at compile time; at run time Robolectric
 *  uses the real SDK 35 framework. */
class FrameworkExt {
    /**
     * Only these android.R nested classes are read; a type the jar lacks is skipped.
     */
    static final List<String> TYPES = List.of("attr", "color", "dimen", "string", "style", "drawable", "id", "bool", "integer");

    static Path build(Path androidAllJar, String frameworkRes, Path dir) throws Exception {
        // The apk lands beside the work folder, e.g. dir target/framework-ext gives
        // target/framework-ext.apk.
        Path apk = dir.resolveSibling("framework-ext.apk");
        // public names known to aapt already
        Set<String> known = new HashSet<>();
        Process d = new ProcessBuilder("aapt", "dump", "resources", frameworkRes).redirectErrorStream(true).start();
        // Matches public entries of package 0x01 in aapt's dump and records them as type/name, the
        // same key form checked below.
        Pattern spec = Pattern.compile("spec resource 0x01[0-9a-f]{6} android:([a-z]+)/([^:]+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(d.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = spec.matcher(l);
                if (m.find()) known.add(m.group(1) + "/" + m.group(2));
            }
        }
        d.waitFor();
        StringBuilder pub = new StringBuilder("<resources>\n"), defs = new StringBuilder("<resources>\n");
        int n = 0;
        // A null parent limits class lookup to the android-all jar, so android.R is never taken
        // from the build's own class path.
        try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[]{androidAllJar.toUri().toURL()}, null)) {
            for (String type : TYPES) {
                Class<?> c;
                try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
                // ids staged in API 33+ (e.g. 0x01b7xxxx) live in a second type id, which aapt v1 cannot express
                Map<Integer, Integer> typeIds = new HashMap<>();
                for (java.lang.reflect.Field f : c.getDeclaredFields())
                    if (f.getType() == int.class) typeIds.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum);
                // The most common type byte is taken as the type's own; ids under any other byte
                // are skipped below.
                int mainType = Collections.max(typeIds.entrySet(), Map.Entry.comparingByValue()).getKey();
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getType() != int.class || !java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    // Style fields use '_' where the resource names use '.', so a field A_B
                    // becomes style A.B.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    // Names that framework-res.apk already makes public are left out, so the
                    // package holds only additions.
                    if (known.contains(type + "/" + name)) continue;
                    int id = f.getInt(null);
                    if (((id >> 16) & 0xff) != mainType) continue;
                    // Each kept name is pinned to its android.R id, printed as eight hex digits.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    switch (type) {
                        case "attr": defs.append("  <attr name=\"").append(name).append("\"/>\n"); break;
                        case "color": case "drawable": defs.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\">#00000000</item>\n"); break;
                        case "dimen": defs.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                        case "string": defs.append("  <string name=\"").append(name).append("\">").append(name).append("</string>\n"); break;
                        case "style": defs.append("  <style name=\"").append(name).append("\" parent=\"\"/>\n"); break;
                        case "id": defs.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                        case "bool": defs.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
                        case "integer": defs.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
                    }
                    n++;
                }
            }
        }
        pub.append("</resources>\n"); defs.append("</resources>\n");
        // The work folder is wiped and rewritten on every call.
        AndroidRes.deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub);
        Files.writeString(dir.resolve("res/values/defs.xml"), defs);
        // A failing aapt run throws; otherwise the apk path is returned even when no resource was
        // added.
        if (AndroidRes.run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString())) != 0) throw new IllegalStateException("aapt failed building " + apk);
        System.out.println("[AndroidRes] framework-ext.apk: " + n + " API 30+ public resources from " + androidAllJar.getFileName());
        return apk;
    }
}

/** Keeps resource type 0x01 empty when the app's public.xml puts attr at another type id. */
class TypePins {
    /**
     * Expects the attributes in the order type, name, id; a public tag written in another order is
     * not seen.
     */
    static final Pattern PUBLIC = Pattern.compile("<public\\s+type=\"([a-z-]+)\"\\s+name=\"[^\"]+\"\\s+id=\"0x([0-9a-fA-F]{8})\"");

    static Path write(Path appRes, List<Path> aarRes, List<String> baseCmd, Path dir) throws Exception {
        Map<String, Integer> pinned = new HashMap<>();
        // Reads the top-level XML files of every values* folder of the app res, in sorted order.
        for (Path f : AndroidRes.list(appRes, Files::isDirectory).stream()
                .filter(d -> d.getFileName().toString().startsWith("values")).collect(Collectors.toList()))
            for (Path x : AndroidRes.list(f, p -> p.toString().endsWith(".xml"))) {
                Matcher m = PUBLIC.matcher(Files.readString(x));
                while (m.find()) pinned.put(m.group(1), (int) ((Long.parseLong(m.group(2), 16) >> 16) & 0xff));
            }
        // The folder is wiped before the check, so pins from an earlier run vanish once attr is at
        // 0x01 or unpinned.
        AndroidRes.deleteTree(dir);
        Integer attrType = pinned.get("attr");
        // null tells main to add no pins folder.
        if (attrType == null || attrType == 1) return null;
        // pass 1: same aapt run on a copy of the app res without public declarations -> list of types + names
        Path probeRes = dir.resolve("probe-res"), probeOut = dir.resolve("probe-out");
        try (Stream<Path> w = Files.walk(appRes)) {
            for (Path p : w.collect(Collectors.toList())) {
                Path q = probeRes.resolve(appRes.relativize(p).toString());
                if (Files.isDirectory(p)) { Files.createDirectories(q); continue; }
                // ISO-8859-1 maps every byte to one char and back, so each file, binary ones
                // included, is copied byte for byte apart from the removed tags.
                String t = Files.readString(p, StandardCharsets.ISO_8859_1);
                if (p.getParent().getFileName().toString().startsWith("values") && t.contains("<public "))
                    t = t.replaceAll("<public\\b[^>]*/>", "");
                Files.writeString(q, t, StandardCharsets.ISO_8859_1);
            }
        }
        Files.createDirectories(probeOut);
        List<String> cmd = new ArrayList<>();
        // Drops every -S and the path after it from the main command, keeping the -I includes, the
        // manifest and the flags.
        for (int i = 0; i < baseCmd.size(); i++) {
            if (baseCmd.get(i).equals("-S")) { i++; continue; }
            cmd.add(baseCmd.get(i));
        }
        // The probe sees the same res as the real run minus the public pins, and writes only R.txt
        // and R.java.
        cmd.add("-S"); cmd.add(probeRes.toString());
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("--output-text-symbols", probeOut.toString(), "-J", probeOut.toString()));
        if (AndroidRes.run(cmd) != 0) throw new IllegalStateException("aapt (type probe) failed");
        Map<String, String> firstName = new LinkedHashMap<>();
        // R.txt lines read as 'int color foo 0x7f050000': f[1] is the type and f[2] the name. The
        // first name of each type is kept in R.txt order, and styleables are skipped.
        for (String l : Files.readAllLines(probeOut.resolve("R.txt"))) {
            String[] f = l.split(" ");
            if (f.length >= 4 && !f[1].equals("styleable")) firstName.putIfAbsent(f[1], f[2]);
        }
        // Pinned type ids and 0x01 are reserved, so no generated pin lands on them.
        Set<Integer> used = new HashSet<>(pinned.values());
        used.add(1);
        StringBuilder sb = new StringBuilder("<resources>\n");
        // Free ids are handed out upward from 2: with attr pinned to 4 and color, drawable and
        // string unpinned, they get 0x7f02, 0x7f03 and 0x7f05.
        int next = 2;
        for (Map.Entry<String, String> e : firstName.entrySet()) {
            if (pinned.containsKey(e.getKey())) continue;
            while (used.contains(next)) next++;
            used.add(next);
            // Pinning one name of a type to entry 0 fixes the whole type's id.
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", e.getKey(), e.getValue(), next));
        }
        sb.append("</resources>\n");
        Path res = dir.resolve("res");
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/public-type-pins.xml"), sb);
        System.out.println("[AndroidRes] attr pinned to type 0x" + Integer.toHexString(attrType)
                + ": pinned the other types away from 0x01 in " + res.resolve("values/public-type-pins.xml"));
        return res;
    }
}

/** Like AGP: one R class per AAR package holding only the symbols of that AAR's R.txt, with the ids
 *  aapt gave them in the merged table (target/aapt-symbols/R.txt). Far smaller than --extra-packages. */
class LibraryR {
    static void write(Path appSymbols, Path aars, Path gen) throws IOException {
        // "type name" -> full line of the merged R.txt; styleable children are keyed "styleable X_attr"
        Map<String, String[]> merged = new HashMap<>();
        for (String l : Files.readAllLines(appSymbols)) {
            // Limit 4 keeps a value with spaces, such as an int[] list, whole in f[3]; the key is
            // 'type name'.
            String[] f = l.split(" ", 4);
            if (f.length == 4) merged.put(f[1] + " " + f[2], f);
        }
        // Sorted by package; AARs that share a package pool their symbols into one R class.
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path dir : AndroidRes.list(aars, Files::isDirectory)) {
            Path rtxt = dir.resolve("R.txt");
            String pkg = AndroidRes.manifestPackage(dir.resolve("AndroidManifest.xml"));
            // An AAR needs both a manifest package and an R.txt to get an R class.
            if (pkg == null || !Files.exists(rtxt)) continue;
            Set<String> keys = byPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String l : Files.readAllLines(rtxt)) {
                String[] f = l.split(" ", 4);
                if (f.length == 4) keys.add(f[1] + " " + f[2]);
            }
        }
        int missing = 0;
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            // A package whose R.txt held no four-field line gets no class.
            if (e.getValue().isEmpty()) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String key : e.getValue()) {
                String[] f = merged.get(key);
                String type = key.substring(0, key.indexOf(' ')), name = key.substring(key.indexOf(' ') + 1);
                StringBuilder b = types.computeIfAbsent(type, t -> new StringBuilder());
                // An unmatched styleable key without '_' is an array and gets {}, while one with
                // '_' is an index and gets 0, e.g. 'styleable Foo' versus 'styleable Foo_bar'.
                if (f == null) {            // symbol of the AAR that the merged table lacks
                    missing++;
                    b.append(key.startsWith("styleable ") && !name.contains("_") ? "    public static final int[] " + name + " = {};\n"
                            : "    public static final int " + name + " = 0;\n");
                } else if (f[0].equals("int[]")) {
                    b.append("    public static final int[] ").append(name).append(" = ").append(f[3]).append(";\n");
                } else {
                    b.append("    public static final int ").append(name).append(" = ").append(f[3]).append(";\n");
                }
            }
            // Nested classes follow the TreeMap order of type names and fields the TreeSet order
            // of keys, so output is stable between runs.
            StringBuilder src = new StringBuilder("/* generated by build/AndroidRes.java from R.txt */\npackage ")
                    .append(e.getKey()).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            src.append("}\n");
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
        System.out.println("[AndroidRes] library R classes for " + byPackage.size() + " packages"
                + (missing > 0 ? " (" + missing + " symbols not in the merged table, set to 0)" : ""));
    }
}

/** Rewrites aapt2-era constructs in AAR resources into forms aapt v1 accepts. */
class AarResFixer {
    /**
     * Leading whitespace is part of the match, so a deleted definition takes its indentation
     * along. DOTALL lets the body span lines, and the lazy body stops at the first </macro>.
     */
    static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * All XML files of all AAR res folders are gathered first, so a macro defined in one AAR can
     * be inlined in another.
     */
    static void fix(List<Path> resDirs) throws IOException {
        List<Path> files = new ArrayList<>();
        for (Path r : resDirs)
            try (Stream<Path> s = Files.walk(r)) {
                s.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
            }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            // Definitions are collected only from values* folders; a later one with the same name
            // replaces an earlier one.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO_DEF.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        int changed = 0;
        for (Path f : files) {
            // The original text is kept so a file is written only when some rewrite changed it.
            String s = Files.readString(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // <id name="x"/>  ->  <item type="id" name="x"/>
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // The same rewrite for an empty element with a closing tag.
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // <attr format="float" name="android:alpha"/> inside a styleable: drop the format
                s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                // Same as the line above, with name before format.
                s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
                // <dimen name="x">30%</dimen> (material 1.6+): aapt v1 wants an explicit fraction item
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                // <macro> (material 1.7+): delete definitions, inline references below
                s = MACRO_DEF.matcher(s).replaceAll("");
            } else {
                // forward references to ids declared later with @+id
                s = s.replace("\"@id/", "\"@+id/");
            }
            // Runs on every file, values or not, after the definitions are gone, so each @macro
            // reference becomes the macro's trimmed body.
            if (!macros.isEmpty()) s = expandMacros(s, macros, 0);
            if (!s.equals(o)) { Files.writeString(f, s); changed++; }
        }
        System.out.println("[AndroidRes] rewrote " + changed + " AAR resource files, inlined " + macros.size() + " macros");
    }

    /**
     * Recurses so that a macro whose body names another macro is expanded too; past depth 10 the
     * text is returned as is, which ends self-referencing macros.
     */
    static String expandMacros(String s, Map<String, String> macros, int depth) {
        if (depth > 10) return s;
        Matcher m = MACRO_REF.matcher(s);
        // No reference left ends the recursion.
        if (!m.find()) return s;
        StringBuilder sb = new StringBuilder();
        // reset is needed because the find above moved the matcher past the first reference.
        m.reset();
        while (m.find()) {
            String v = macros.get(m.group(1));
            // Unknown names keep their @macro text, so a file holding one recurses up to the depth
            // cap. quoteReplacement stops a $ or \ in a body from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
        }
        m.appendTail(sb);
        return expandMacros(sb.toString(), macros, depth + 1);
    }
}
