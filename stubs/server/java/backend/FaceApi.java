// Stand-in backend for the driver app: the real backend and the face cloud API can't be had here.
// This file is the face cloud part (token, detect, match): it measures the images it is sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Token, detect and match in the cloud API's JSON shapes. Quality and similarity are computed from the
 * sent pixels: illumination = mean grey level (0..255); blur = 1 - (mean absolute neighbour difference
 * of a 128-px-wide grey copy) / 4, clamped to 0..1; no face when the grey level barely varies
 * (standard deviation under 4); match score = 100 x the normalised cross-correlation of 32x32 grey
 * thumbnails, floored at 0.
 */
final class FaceApi {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong logIds = new AtomicLong(System.currentTimeMillis());

    /** /oauth/2.0/token with grant_type, client_id and client_secret. */
    JsonObject token(Map<String, String> q) {
        JsonObject r = new JsonObject();
        if (!"client_credentials".equals(q.get("grant_type"))) {
            r.addProperty("error", "unsupported_grant_type");
            r.addProperty("error_description", "The authorization grant type is not supported");
        } else if (blank(q.get("client_id")) || blank(q.get("client_secret"))) {
            r.addProperty("error", "invalid_client");
            r.addProperty("error_description", "unknown client id");
        } else {
            String token = "24." + UUID.randomUUID().toString().replace("-", "") + "." + q.get("client_id").hashCode();
            // Tokens are kept for the life of this object and never removed, so one stays valid
            // past its expires_in, unlike a real issued token, which stops working once it
            // expires.
            tokens.add(token);
            r.addProperty("access_token", token);
            r.addProperty("expires_in", 2592000);
            r.addProperty("scope", "public brain_all_scope vis-faceverify_faceverify");
            r.addProperty("session_key", UUID.randomUUID().toString());
        }
        return r;
    }

    /** /rest/2.0/face/v3/detect: one image, quality of the face found. */
    JsonObject detect(String accessToken, JsonElement body) {
        if (!tokens.contains(accessToken)) return error(110, "Access token invalid or no longer valid");
        if (body == null || !body.isJsonObject()) return error(222200, "request body should be json format");
        Measured m = measure(body.getAsJsonObject());
        if (m.error != null) return m.error;
        JsonObject quality = new JsonObject();
        quality.addProperty("blur", m.blur);
        quality.addProperty("illumination", Math.round(m.mean));
        JsonObject face = new JsonObject();
        face.addProperty("face_token", m.token);
        face.addProperty("face_probability", round2(Math.min(1, m.std / 40)));
        face.add("quality", quality);
        JsonArray list = new JsonArray();
        list.add(face);
        JsonObject result = new JsonObject();
        result.addProperty("face_num", 1);
        result.add("face_list", list);
        return ok(result);
    }

    /** /rest/2.0/face/v3/match: an array of two images, their similarity 0..100. */
    JsonObject match(String accessToken, JsonElement body) {
        if (!tokens.contains(accessToken)) return error(110, "Access token invalid or no longer valid");
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() != 2) {
            return error(222208, "the number of image is incorrect");
        }
        Measured a = measure(body.getAsJsonArray().get(0).getAsJsonObject());
        if (a.error != null) return a.error;
        Measured b = measure(body.getAsJsonArray().get(1).getAsJsonObject());
        if (b.error != null) return b.error;
        double[] x = a.thumb, y = b.thumb;
        double mx = avg(x), my = avg(y), sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        double ncc = sxx == 0 || syy == 0 ? 0 : sxy / Math.sqrt(sxx * syy);
        JsonArray faces = new JsonArray();
        for (Measured m : new Measured[]{a, b}) {
            JsonObject f = new JsonObject();
            f.addProperty("face_token", m.token);
            faces.add(f);
        }
        JsonObject result = new JsonObject();
        result.addProperty("score", round2(Math.max(0, ncc) * 100));
        result.add("face_list", faces);
        return ok(result);
    }

    /** Decoded and measured image of one request item, or the error reply for it. */
    private static final class Measured {
        JsonObject error;
        String token;
        double mean, std, blur;
        double[] thumb;
    }

    private Measured measure(JsonObject item) {
        Measured m = new Measured();
        String image = item.has("image") && !item.get("image").isJsonNull() ? item.get("image").getAsString() : null;
        if (blank(image)) {
            m.error = error(222001, "param[image] is null");
            return m;
        }
        // Every image_type other than BASE64 is refused here with the download-fail error, even a
        // URL, which the cloud API would download and check.
        if (item.has("image_type") && !"BASE64".equals(item.get("image_type").getAsString())) {
            m.error = error(222204, "image_url_download_fail");
            return m;
        }
        BufferedImage img;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image);
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            bytes = null;
            img = null;
        }
        if (img == null) {
            m.error = error(222203, "image check fail");
            return m;
        }
        int w = Math.min(128, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
        double[] g = grey(img, w, h);
        m.mean = avg(g);
        double var = 0, grad = 0;
        int n = 0;
        for (double v : g) var += (v - m.mean) * (v - m.mean);
        m.std = Math.sqrt(var / g.length);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = g[y * w + x];
                if (x + 1 < w) { grad += Math.abs(g[y * w + x + 1] - v); n++; }
                if (y + 1 < h) { grad += Math.abs(g[(y + 1) * w + x] - v); n++; }
            }
        }
        if (m.std < 4) {
            m.error = error(222202, "pic not has face");
            return m;
        }
        m.blur = round2(Math.max(0, Math.min(1, 1 - (n == 0 ? 0 : grad / n) / 4)));
        m.thumb = grey(img, 32, 32);
        m.token = md5(bytes);
        return m;
    }

    /** Box-averaged grey levels (0..255) of img scaled to w x h, row by row. */
    static double[] grey(BufferedImage img, int w, int h) {
        double[] out = new double[w * h];
        int iw = img.getWidth(), ih = img.getHeight();
        for (int ty = 0; ty < h; ty++) {
            for (int tx = 0; tx < w; tx++) {
                int x0 = tx * iw / w, x1 = Math.max(x0 + 1, (tx + 1) * iw / w);
                int y0 = ty * ih / h, y1 = Math.max(y0 + 1, (ty + 1) * ih / h);
                double sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = img.getRGB(x, y);
                        sum += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                    }
                }
                out[ty * w + tx] = sum / ((x1 - x0) * (y1 - y0));
            }
        }
        return out;
    }

    private JsonObject ok(JsonObject result) {
        JsonObject r = envelope(0, "SUCCESS");
        r.add("result", result);
        return r;
    }

    private JsonObject error(int code, String msg) {
        JsonObject r = envelope(code, msg);
        r.add("result", JsonNull.INSTANCE);
        return r;
    }

    private JsonObject envelope(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("error_code", code);
        r.addProperty("error_msg", msg);
        r.addProperty("log_id", logIds.incrementAndGet());
        r.addProperty("timestamp", System.currentTimeMillis() / 1000);
        r.addProperty("cached", 0);
        return r;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static double avg(double[] v) {
        double s = 0;
        for (double d : v) s += d;
        return s / v.length;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }
}
