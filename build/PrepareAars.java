/*
 * Clears target/aars, then walks the main AARs in sorted name order, giving each one its own
 * folder there while the classes of its jars go into target/classes. Test AARs whose file name is
 * not also among the main ones go to target/test-classes instead. A main AAR that holds a res
 * folder and a non-empty R.txt has its XML resources patched in place, and its res folder and
 * manifest package are collected. Those become the extra -S arguments and the --extra-packages
 * list of a single aapt run, which writes the R sources and the packaged resources file.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts
 * their classes on the class path (target/classes, or target/test-classes for test-only AARs),
 * rewrites recyclerview-multiselect's old support-library references to androidx, and runs
 * Debian's aapt over the app's and the libraries' resources to make R and target/resources.ap_.
 *
 * Usage: java -cp asm.jar:asm-commons.jar build/PrepareAars.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class PrepareAars {

    /**
     * Keys and values are slash-separated internal names, the form ASM's SimpleRemapper looks up.
     * The lookup is by whole name, so each nested type needs its own $ entry. Map.of fails at
     * class initialisation if a key appears twice.
     */
    private static final Map<String, String> SUPPORT_TO_ANDROIDX = Map.of(
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView",
            "android/support/v7/widget/RecyclerView$ViewHolder", "androidx/recyclerview/widget/RecyclerView$ViewHolder",
            // Stays beside RecyclerView so its package-private overrides keep overriding.
            "android/support/v7/widget/RebindReportingHolder", "androidx/recyclerview/widget/RebindReportingHolder",
            "android/support/v7/view/ActionMode", "androidx/appcompat/view/ActionMode",
            "android/support/v7/view/ActionMode$Callback", "androidx/appcompat/view/ActionMode$Callback");

    /**
     * args[0] is the target directory and args[1] the framework resource APK. With fewer arguments
     * this fails with an index exception before touching anything.
     */
    public static void main(String[] args) throws Exception {
        File target = new File(args[0]);
        File frameworkRes = new File(args[1]);
        File unpacked = new File(target, "aars");
        // Starts from an empty target/aars, so folders left by an AAR from an earlier run cannot
        // feed aapt a second time.
        deleteTree(unpacked.toPath());

        List<File> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Holds file names, so a test AAR that is also a main dependency is not unpacked again
        // into target/test-classes.
        Set<String> mainAars = new HashSet<>();
        for (File aar : listAars(new File(target, "aar/main"))) {
            mainAars.add(aar.getName());
            File dir = unpack(aar, unpacked, new File(target, "classes"));
            File res = new File(dir, "res");
            File rTxt = new File(dir, "R.txt");
            // File.length is 0 for a missing file as well as an empty one, so both cases leave the
            // AAR out of aapt.
            if (res.isDirectory() && rTxt.length() > 0) {
                fixResources(res.toPath());
                resDirs.add(res);
                // Added at the same step as resDirs, so the package list lines up with the -S
                // folders one for one.
                packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
            }
        }
        for (File aar : listAars(new File(target, "aar/test"))) {
            if (!mainAars.contains(aar.getName())) {
                unpack(aar, unpacked, new File(target, "test-classes"));
            }
        }

        File rDir = new File(target, "generated-sources/r");
        rDir.mkdirs();
        // -m puts R.java under package folders below -J. --auto-add-overlay lets the later -S
        // folders add resources that the earlier ones lack. The app's own src/main/res is given
        // first, ahead of every library folder.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes.getPath(), "-S", "src/main/res"));
        for (File res : resDirs) {
            command.add("-S");
            command.add(res.getPath());
        }
        // --extra-packages makes aapt also write an R class for each library package, so the
        // libraries' compiled references to their own R resolve.
        command.addAll(Arrays.asList("-J", rDir.getPath(), "-F", new File(target, "resources.ap_").getPath(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to the build's console. A non-zero exit throws, so the
        // build stops without a partial R.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, which is treated as
     * no AARs. Sorting fixes the order of unpacking, of the -S folders and of any class that two
     * AARs both write.
     */
    private static File[] listAars(File dir) {
        File[] aars = dir.listFiles((d, name) -> name.endsWith(".aar"));
        if (aars == null) {
            return new File[0];
        }
        Arrays.sort(aars);
        return aars;
    }

    /**
     * Unzips the AAR into its own folder and the classes of its jars into classesDir.
     */
    private static File unpack(File aar, File unpacked, File classesDir) throws IOException {
        // Strips only a trailing .aar, so "foo.aar" unpacks into target/aars/foo.
        File dir = new File(unpacked, aar.getName().replaceAll("\\.aar$", ""));
        boolean remap = aar.getName().startsWith("recyclerview-multiselect");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            // getNextEntry moves to the next entry, and readAllBytes then reads only that entry's
            // data.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                byte[] bytes = zip.readAllBytes();
                // Any jar in the AAR, at whatever path, is expanded into classesDir and is not
                // kept as a file. A class already written there by an earlier AAR is overwritten.
                if (entry.getName().endsWith(".jar")) {
                    unpackJar(bytes, classesDir, remap);
                } else {
                    write(new File(dir, entry.getName()), bytes);
                }
            }
        }
        return dir;
    }

    /**
     * Reads the jar from memory and keeps only .class entries; manifests and other resources in
     * the jar are dropped.
     */
    private static void unpackJar(byte[] jar, File classesDir, boolean remap) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.endsWith(".class")) {
                    continue;
                }
                byte[] bytes = zip.readAllBytes();
                if (remap) {
                    // Flag 0 keeps the existing max sizes and stack map frames. Renaming types
                    // changes no instructions, so those stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, new SimpleRemapper(SUPPORT_TO_ANDROIDX)), 0);
                    bytes = writer.toByteArray();
                    // The written path follows the class's new name. For example,
                    // android/support/v7/widget/RebindReportingHolder.class is written as
                    // androidx/recyclerview/widget/RebindReportingHolder.class, while classes not
                    // in the map keep their own path.
                    String className = name.substring(0, name.length() - ".class".length());
                    name = SUPPORT_TO_ANDROIDX.getOrDefault(className, className) + ".class";
                }
                write(new File(classesDir, name), bytes);
            }
        }
    }

    /**
     * Rewrites the three constructs in these libraries' resources that aapt v1 rejects.
     */
    private static void fixResources(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(file, StandardCharsets.UTF_8);
                // For example, <id name="row"/> becomes <item type="id" name="row"/>. Both <attr
                // name="android:textSize" format="dimension"/> and <attr format="dimension"
                // name="android:textSize"/> lose their format. Attributes outside the android:
                // namespace keep theirs.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // Matches every folder whose name starts with "layout", qualified ones such as
                // layout-land included. Turning @id/ into @+id/ lets a layout declare an id it
                // only refers to.
                if (file.getParent().getFileName().toString().startsWith("layout")) {
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                // Only changed files are written back, so untouched resources keep their
                // modification times.
                if (!fixed.equals(xml)) {
                    Files.writeString(file, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }

    private static String manifestPackage(File manifest) throws IOException {
        // Takes the first package="..." anywhere in the manifest text, whichever element it sits
        // on.
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest.toPath()));
        if (!matcher.find()) {
            throw new IOException("No package in " + manifest);
        }
        return matcher.group(1);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * A child's path sorts after its parent's, so the reversed order deletes files before the
     * folders that hold them, leaving each folder empty when its turn comes.
     */
    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }
}
