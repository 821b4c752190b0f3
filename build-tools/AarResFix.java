import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Rewrites the res/ folders of unpacked AARs (aarsDir/<artifact>/res) so that Debian's aapt
 * (Android 10's aapt 1) can compile them.
 *
 * Usage: java AarResFix.java <aarsDir>
 *
 * 1. <id name="x"/> becomes <item type="id" name="x"/>;
 * 2. format="..." is dropped from <attr name="android:..."> (aapt 1 reads it as a redefinition);
 * 3. "@id/x" outside values becomes "@+id/x" (aapt 1 cannot resolve forward references).
 * Running it twice changes nothing more.
 */
public class AarResFix {
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ANDROID_ATTR_FORMAT_FIRST = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    static final Pattern ANDROID_ATTR_FORMAT_LAST = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");

    public static void main(String[] args) throws Exception {
        List<Path> xmlFiles;
        try (Stream<Path> s = Files.walk(Path.of(args[0]))) {
            xmlFiles = s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getParent() != null
                    && p.getParent().getParent().getFileName().toString().equals("res"))
                    .collect(Collectors.toList());
        }
        int changed = 0;
        for (Path f : xmlFiles) {
            String s = Files.readString(f, StandardCharsets.UTF_8);
            String o = s;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                s = ANDROID_ATTR_FORMAT_FIRST.matcher(s).replaceAll("<attr name=\"$1\"");
                s = ANDROID_ATTR_FORMAT_LAST.matcher(s).replaceAll("<attr name=\"$1\"");
            } else {
                s = s.replace("\"@id/", "\"@+id/");
            }
            if (!s.equals(o)) {
                Files.writeString(f, s, StandardCharsets.UTF_8);
                changed++;
            }
        }
        System.out.println("AarResFix: " + changed + " files rewritten");
    }
}
