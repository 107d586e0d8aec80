/*
 * The art part of the replacement server (stands for the app's art-effect server): lists the effects,
 * applies one to an uploaded JPEG on its pixels, stores the result in <folder>/art and serves it.
 *   GET  /Suit_App/SocialSuit/apiTest/getArtEffects.php  -> {"ResponseCode":"1","ArtEffects":[{"id","artValue"}]}
 *   POST /art/<artValue>/apply, form field image = base64 JPEG -> {"output_file":"<name>"} ("error" on failure)
 *   GET  /art/output/<name> -> the stored PNG
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

class ArtApi {
    /** id (never "0") and art value (also the app's thumbnail drawable, '-' read as '_'). */
    static final String[][] EFFECTS = {{"1", "cartoon"}, {"2", "grey"}, {"3", "pencil-sketch"}};

    private final File outputDir;

    private ArtApi(File outputDir) {
        this.outputDir = outputDir;
        outputDir.mkdirs();
    }

    static void register(HttpServer server, File folder) {
        ArtApi api = new ArtApi(new File(folder, "art"));
        server.createContext("/Suit_App/SocialSuit/apiTest/getArtEffects.php", api::listEffects);
        server.createContext("/art/", api::handle);
    }

    private void listEffects(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"ResponseCode\":\"1\",\"ResponseMsg\":\"success\",\"ArtEffects\":[");
        for (int i = 0; i < EFFECTS.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(EFFECTS[i][0])
                    .append("\",\"artValue\":\"").append(EFFECTS[i][1]).append("\"}");
        }
        ReplacementServer.sendJson(exchange, json.append("]}").toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/art/".length());
        if (path.startsWith("output/")) {
            ReplacementServer.sendFile(exchange, new File(outputDir, new File(path).getName()));
        } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/apply")) {
            String effect = path.substring(0, path.length() - "/apply".length());
            String name = apply(effect, ReplacementServer.readAll(exchange.getRequestBody()));
            ReplacementServer.sendJson(exchange, "{\"output_file\":\"" + name + "\"}");
        } else {
            ReplacementServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Decodes the form's image, applies the effect and stores the result; its file name, or "error". */
    private String apply(String effect, byte[] body) {
        try {
            String image = null;
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("image")) {
                    image = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            if (image == null) return "error";
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
            if (in == null) return "error";
            int w = in.getWidth(), h = in.getHeight();
            int[] px = in.getRGB(0, 0, w, h, null, 0, w);
            int[] out;
            switch (effect) {
                case "cartoon": out = cartoon(px, w, h); break;
                case "grey": out = grey(px); break;
                case "pencil-sketch": out = sketch(px, w, h); break;
                default: return "error";
            }
            BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            result.setRGB(0, 0, w, h, out, 0, w);
            String name = UUID.randomUUID() + ".png";
            ImageIO.write(result, "png", new File(outputDir, name));
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    private static int luma(int p) {
        return (299 * ((p >> 16) & 255) + 587 * ((p >> 8) & 255) + 114 * (p & 255)) / 1000;
    }

    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    static int[] grey(int[] px) {
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int l = luma(px[i]);
            out[i] = rgb(l, l, l);
        }
        return out;
    }

    /** Posterised to four levels per channel (0, 85, 170, 255), with black outlines where the brightness jumps. */
    static int[] cartoon(int[] px, int w, int h) {
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = px[i];
                int gx = luma(px[y * w + Math.min(x + 1, w - 1)]) - luma(px[y * w + Math.max(x - 1, 0)]);
                int gy = luma(px[Math.min(y + 1, h - 1) * w + x]) - luma(px[Math.max(y - 1, 0) * w + x]);
                out[i] = gx * gx + gy * gy > 40 * 40 ? 0
                        : rgb(level(p >> 16), level(p >> 8), level(p));
            }
        }
        return out;
    }

    private static int level(int v) {
        return Math.round((v & 255) / 85f) * 85;
    }

    /** Pencil sketch: the grey image colour-dodged with its blurred negative. */
    static int[] sketch(int[] px, int w, int h) {
        int[] grey = new int[px.length], out = new int[px.length];
        for (int i = 0; i < px.length; i++) grey[i] = luma(px[i]);
        int r = 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0, n = 0;
                for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
                    for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++) {
                        sum += 255 - grey[yy * w + xx];
                        n++;
                    }
                }
                int blurredNegative = sum / n, g = grey[y * w + x];
                int v = blurredNegative >= 255 ? 255 : Math.min(255, g * 255 / (255 - blurredNegative));
                out[y * w + x] = rgb(v, v, v);
            }
        }
        return out;
    }
}
