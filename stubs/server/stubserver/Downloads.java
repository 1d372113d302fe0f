package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stubserver.StubServer.m;
import static stubserver.StubServer.on;

/**
 * What the app downloads as files: a plain placeholder picture for each picture URL the stand-in
 * hands out (banners, course covers: /webapp/FOLDER/NAME.png), and the app's releases by install
 * channel, whose update check offers the channel's release when it is newer than the version the
 * app sends, and whose package it serves.
 */
final class Downloads {

    /** The latest release of each install channel: version, what is new. */
    private static final Map<String, String[]> RELEASES = Map.of("official", new String[]{"9.1.0", "<p>Faster quotes.</p><p>Fixes.</p>"});

    private Downloads() {
    }

    static void routes() {
        on("/webapp/*/*.png", r -> new StubServer.Bytes("image/png", picture(r.path)));
        on("/config-manager/api/v1/app-update", r -> {
            String channel = r.s("channel", "");
            String[] release = RELEASES.get(channel);
            if (release == null || !newer(release[0], r.s("version", ""))) {
                return m("update", false, "mainland", false, "updateMode", 0, "title", "", "versionNo", "", "content", "", "filePath", "");
            }
            return m("update", true, "mainland", false, "updateMode", 0, "title", "Version " + release[0], "versionNo", release[0],
                    "content", release[1], "filePath", "http://" + r.host + "/webapp/app/" + channel + "-" + release[0] + ".apk");
        });
        on("/webapp/app/*", r -> {
            String name = r.path.substring("/webapp/app/".length());
            String[] release = name.contains("-") ? RELEASES.get(name.substring(0, name.indexOf('-'))) : null;
            if (release == null || !name.endsWith("-" + release[0] + ".apk")) {
                throw new StubServer.Fail(404, "no such package: " + name);
            }
            return new StubServer.Bytes("application/vnd.android.package-archive", archive(name, release[0]));
        });
    }

    /** Whether version a is newer than b, comparing their dot-separated numbers in turn (missing ones are 0). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    /** A 4:1 picture of one plain colour, which the path picks. */
    private static byte[] picture(String path) {
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The release's package: an archive naming its version (no real app is built here). */
    private static byte[] archive(String name, String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write((name + " version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
