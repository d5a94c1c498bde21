/*
 * Builds the byte commands that a Star printer gets around a raster job, from seven settings fixed
 * at construction. getBeginCommands writes them in a fixed order, passing each through raster,
 * which puts ESC * r in front. getEndCommands builds the closing command the same way. Nothing is
 * cached, so each call builds a new array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Star raster-mode job settings: the commands sent before the raster rows (density, then raster
 * mode with its quality, cut modes, margins and page length) and the one that ends raster mode.
 */
class PrintSettings {
    /**
     * Each of these enums holds one constant, and its number is what gets written into the begin
     * commands.
     */
    enum Density {
        Medium(3);

        final int level;

        Density(int level) {
            this.level = level;
        }
    }

    enum CutMode {
        FeedAndFullCut(9);

        final int code;

        CutMode(int code) {
            this.code = code;
        }
    }

    enum PrintQuality {
        Standard(1);

        final int code;

        PrintQuality(int code) {
            this.code = code;
        }
    }

    private final Density density;
    private final CutMode pageCut;
    private final CutMode documentCut;
    private final PrintQuality quality;
    private final int topMargin;
    private final int leftMargin;
    private final int pageLength;

    PrintSettings(Density density, CutMode pageCut, CutMode documentCut, PrintQuality quality, int topMargin,
                  int leftMargin, int pageLength) {
        this.density = density;
        this.pageCut = pageCut;
        this.documentCut = documentCut;
        this.quality = quality;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.pageLength = pageLength;
    }

    byte[] getBeginCommands() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(27);
        out.write(30);
        out.write('d');
        // Written as one raw byte, so only the low eight bits of level count; the values that
        // follow go in as decimal text instead.
        out.write(density.level);
        raster(out, "A");
        // Numeric values are written as decimal ASCII digits followed by a NUL, so Standard
        // quality gives ESC * r Q 1 NUL.
        raster(out, "Q" + quality.code + "\0");
        raster(out, "F" + pageCut.code + "\0");
        raster(out, "E" + documentCut.code + "\0");
        raster(out, "T" + topMargin + "\0");
        raster(out, "ml" + leftMargin + "\0");
        raster(out, "P" + pageLength + "\0");
        return out.toByteArray();
    }

    byte[] getEndCommands() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        raster(out, "B");
        return out.toByteArray();
    }

    /** ESC * r and the rest of a raster-mode command. */
    private static void raster(ByteArrayOutputStream out, String command) {
        // US-ASCII covers every character these commands use; the prefix is ESC followed by '*'
        // and 'r'.
        byte[] bytes = ("\u001b*r" + command).getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
