/*
 * Stand-in shared by the Epson ePOS2 and Star StarIO printer stand-ins: the printers "configured on this
 * machine" and the paper they print on. No vendor code; written for this project's printing code.
 *
 * Printers: the file named by the system property printer.config (default stubs/printers.conf), one printer a
 * line: "<model> <target> [mac]"; '#' starts a comment. Models starting with "TM" are Epson, the others Star.
 * Paper: each job is written to the directory named by the system property printer.out
 * (default <java.io.tmpdir>/printer-out) as <time>-<n>.txt: a header line, then the printed text lines, with
 * "[image WxH file]" for an image (saved beside it as PNG), "[cut]" and "[drawer kick]".
 */
package printerstub;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PrinterOutput {
    private static final AtomicInteger jobCount = new AtomicInteger();

    /** A configured printer: model name, target (port name) and MAC address. */
    public static class Device {
        public final String model, target, mac;

        Device(String model, String target, String mac) {
            this.model = model;
            this.target = target;
            this.mac = mac;
        }

        public boolean isEpson() {
            return model.startsWith("TM");
        }
    }

    public static List<Device> devices() {
        List<Device> devices = new ArrayList<>();
        File config = new File(System.getProperty("printer.config", "stubs/printers.conf"));
        if (!config.isFile()) return devices;
        try {
            for (String line : Files.readAllLines(config.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f.length >= 2) devices.add(new Device(f[0], f[1], f.length > 2 ? f[2] : ""));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + config, e);
        }
        return devices;
    }

    /** The configured printer at this target ("TCP:" may be left out of an IP target), or null. */
    public static Device find(String target) {
        if (target == null) return null;
        for (Device d : devices()) {
            if (bare(d.target).equalsIgnoreCase(bare(target))) return d;
        }
        return null;
    }

    private static String bare(String target) {
        return target.startsWith("TCP:") ? target.substring(4) : target;
    }

    public static File directory() {
        return new File(System.getProperty("printer.out",
                new File(System.getProperty("java.io.tmpdir"), "printer-out").getPath()));
    }

    /** One sheet being printed: text goes on the current line until a line ends. */
    public static class Job {
        private final StringBuilder text = new StringBuilder();
        private final StringBuilder line = new StringBuilder();
        private final List<Bitmap> images = new ArrayList<>();

        public void text(String s) {
            line.append(s);
        }

        public void endLine() {
            text.append(line).append('\n');
            line.setLength(0);
        }

        /** A marker such as "cut" or "drawer kick" on a line of its own. */
        public void mark(String what) {
            if (line.length() > 0) endLine();
            line.append('[').append(what).append(']');
            endLine();
        }

        public void image(Bitmap image) {
            images.add(image);
            mark("image " + image.getWidth() + "x" + image.getHeight() + " #" + images.size());
        }

        public boolean isEmpty() {
            return text.length() == 0 && line.length() == 0;
        }

        public void clear() {
            text.setLength(0);
            line.setLength(0);
            images.clear();
        }

        /** Writes the job out as printed by this device and starts a new sheet. */
        public File print(Device device) {
            if (line.length() > 0) endLine();
            File dir = directory();
            dir.mkdirs();
            String name = System.currentTimeMillis() + "-" + jobCount.incrementAndGet();
            String body = text.toString();
            try {
                for (int i = 0; i < images.size(); i++) {
                    String png = name + "-" + (i + 1) + ".png";
                    try (FileOutputStream out = new FileOutputStream(new File(dir, png))) {
                        images.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    body = body.replace(" #" + (i + 1) + "]", " " + png + "]");
                }
                File file = new File(dir, name + ".txt");
                Files.write(file.toPath(), ("# " + device.model + " " + device.target + "\n" + body)
                        .getBytes(StandardCharsets.UTF_8));
                return file;
            } catch (IOException e) {
                throw new IllegalStateException("Can't write the printed job", e);
            } finally {
                clear();
            }
        }
    }
}
