/*
 * The community part of the replacement server (stands for the app's web API behind http.WebAPI): users, posts,
 * likes and reports, kept in <folder>/social/social.json (JSON lines: one flat record a line, the likes as "uid,uid"),
 * and the posted images in <folder>/social/images. Only the JDK: a small JSON writer and a reader of flat objects.
 * Every call needs a non-empty Authorization header and answers {"ResponseCode", "ResponseMsg", ...}.
 *   POST <API>login.php            social_id, type, full_name, user_name, email, image -> "1" + UserData (finds or adds)
 *   POST <API>get_post.php         user_id, list_count (0-based page) -> "1" + Post (absent for an empty page)
 *   POST <API>get_user_post.php    the same, only that user's posts
 *   POST <API>add_remove_likes.php user_id, social_id, post_id -> "1" "liked-<count>" / "2" "unliked-<count>"
 *   POST <API>delete_post.php      post_id, user_id, social_id -> "1" only for the owner
 *   POST <API>addReportedPost.php  postId, reason, userId, appName -> "1"
 *   POST <API>upload.php           multipart: "id" (uid) and the image -> "1" + the stored name in ResponseMsg
 *   POST <API>add_post.php         user_id, social_id, post_image (an uploaded name), post_description, app_name,
 *                                  image_app_url -> "1"
 *   GET  <IMAGES><name>            a posted image (the app's image base URL)
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SocialApi {
    static final String API = "/Suit_App/SocialSuit/apiTest/";
    static final String IMAGES = "/Suit_App/SocialSuit/uploads/";
    static final int PAGE_SIZE = 10;

    static class User {
        String uid, social_id, type, full_name, user_name, email, image, token, created_date;
    }

    static class StoredPost {
        String post_id, user_id, post_image, post_description, app_name, image_app_url, created_date;
        List<String> likes = new ArrayList<>();
    }

    static class Report {
        String postId, reason, userId, appName, created_date;
    }

    static class Store {
        int lastUserId, lastPostId;
        List<User> users = new ArrayList<>();
        List<StoredPost> posts = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
    }

    private interface Endpoint {
        Map<String, Object> answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    private final File dataFile;
    private final File imageDir;
    private Store store;

    private SocialApi(File dir) throws IOException {
        dataFile = new File(dir, "social.json");
        imageDir = new File(dir, "images");
        imageDir.mkdirs();
        store = new Store();
        if (!dataFile.isFile()) return;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            Map<String, String> in = object(line);
            String kind = String.valueOf(in.get("kind"));
            if (kind.equals("ids")) {
                store.lastUserId = Integer.parseInt(in.get("lastUserId"));
                store.lastPostId = Integer.parseInt(in.get("lastPostId"));
            } else if (kind.equals("user")) {
                store.users.add(fill(new User(), in));
            } else if (kind.equals("post")) {
                store.posts.add(fill(new StoredPost(), in));
            } else if (kind.equals("report")) {
                store.reports.add(fill(new Report(), in));
            }
        }
    }

    private void save() throws IOException {
        Map<String, Object> ids = new LinkedHashMap<>();
        ids.put("kind", "ids");
        ids.put("lastUserId", String.valueOf(store.lastUserId));
        ids.put("lastPostId", String.valueOf(store.lastPostId));
        StringBuilder out = new StringBuilder(toJson(ids)).append('\n');
        for (User user : store.users) out.append(toJson(record("user", user))).append('\n');
        for (StoredPost post : store.posts) out.append(toJson(record("post", post))).append('\n');
        for (Report report : store.reports) out.append(toJson(record("report", report))).append('\n');
        Files.write(dataFile.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A stored record's fields as a flat map (a list of uids joined with ","). */
    private static Map<String, Object> record(String kind, Object record) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("kind", kind);
        try {
            for (Field field : record.getClass().getDeclaredFields()) {
                if (field.isSynthetic()) continue;
                Object value = field.get(record);
                map.put(field.getName(), value instanceof List ? String.join(",", (List<String>) value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static <T> T fill(T record, Map<String, String> in) {
        try {
            for (Field field : record.getClass().getDeclaredFields()) {
                if (field.isSynthetic()) continue;
                String value = in.get(field.getName());
                if (field.getType() != List.class) field.set(record, value);
                else if (!empty(value)) field.set(record, new ArrayList<>(Arrays.asList(value.split(","))));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return record;
    }

    static void register(HttpServer server, File folder) throws IOException {
        SocialApi api = new SocialApi(new File(folder, "social"));
        api.add(server, "login.php", (ex, body) -> api.login(json(body)));
        api.add(server, "get_post.php", (ex, body) -> api.page(json(body), false));
        api.add(server, "get_user_post.php", (ex, body) -> api.page(json(body), true));
        api.add(server, "add_remove_likes.php", (ex, body) -> api.like(json(body)));
        api.add(server, "delete_post.php", (ex, body) -> api.delete(json(body)));
        api.add(server, "addReportedPost.php", (ex, body) -> api.report(json(body)));
        api.add(server, "upload.php", api::upload);
        api.add(server, "add_post.php", (ex, body) -> api.addPost(json(body)));
        server.createContext(IMAGES, ex -> ReplacementServer.sendFile(ex,
                new File(api.imageDir, new File(ex.getRequestURI().getPath()).getName())));
    }

    private void add(HttpServer server, String name, Endpoint endpoint) {
        server.createContext(API + name, exchange -> {
            byte[] body = ReplacementServer.readAll(exchange.getRequestBody());
            String key = exchange.getRequestHeaders().getFirst("Authorization");
            Map<String, Object> answer;
            if (key == null || key.trim().isEmpty()) {
                answer = answer("0", "Invalid request");
            } else {
                synchronized (this) {
                    answer = endpoint.answer(exchange, body);
                    save();
                }
            }
            ReplacementServer.sendJson(exchange, toJson(answer));
        });
    }

    private static Map<String, String> json(byte[] body) {
        return object(new String(body, StandardCharsets.UTF_8));
    }

    private static final String STRING = "\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"";
    private static final Pattern PAIR = Pattern.compile(STRING + "\\s*:\\s*(?:" + STRING + "|([^,}\\s]+))");

    /** A flat JSON object (string, number, true/false or null values) as a map, as the app's Gson sends it. */
    private static Map<String, String> object(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = PAIR.matcher(text);
        while (m.find()) {
            map.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2))
                    : m.group(3).equals("null") ? null : m.group(3));
        }
        return map;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** JSON text of a string, number, map or list; a map's null entries are left out, as Gson does. */
    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Number) {
            out.append(value);
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() == null) continue;
                out.append(out.length() == 0 ? "{" : ",").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            out.append(out.length() == 0 ? "{}" : "}");
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) out.append(out.length() == 0 ? "[" : ",").append(toJson(item));
            out.append(out.length() == 0 ? "[]" : "]");
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
        return out.toString();
    }

    private static Map<String, Object> answer(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResponseCode", code);
        answer.put("ResponseMsg", message);
        return answer;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private User userById(String uid) {
        for (User user : store.users) if (user.uid.equals(uid)) return user;
        return null;
    }

    /** The user whose uid and social id the call names, or null. */
    private User caller(Map<String, String> in) {
        User user = userById(in.get("user_id"));
        return user != null && user.social_id.equals(in.get("social_id")) ? user : null;
    }

    private StoredPost postById(String id) {
        for (StoredPost post : store.posts) if (post.post_id.equals(id)) return post;
        return null;
    }

    private int uploads(String uid) {
        int count = 0;
        for (StoredPost post : store.posts) if (post.user_id.equals(uid)) count++;
        return count;
    }

    private Map<String, Object> login(Map<String, String> in) {
        String socialId = in.get("social_id"), type = in.get("type");
        if (empty(socialId) || empty(type)) return answer("0", "Login failed: no account id");
        User user = null;
        for (User u : store.users) if (u.social_id.equals(socialId) && u.type.equals(type)) user = u;
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(++store.lastUserId);
            user.social_id = socialId;
            user.type = type;
            user.token = UUID.randomUUID().toString();
            user.created_date = now("yyyy-MM-dd HH:mm:ss");
            store.users.add(user);
        }
        if (in.get("full_name") != null) user.full_name = in.get("full_name"); // the profile as the sign-in gave it now
        if (in.get("user_name") != null) user.user_name = in.get("user_name");
        if (in.get("email") != null) user.email = in.get("email");
        if (in.get("image") != null) user.image = in.get("image");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", user.uid);
        data.put("social_id", user.social_id);
        data.put("status", "1");
        data.put("login_type", user.type);
        data.put("user_name", user.user_name);
        data.put("full_name", user.full_name);
        data.put("user_email", user.email);
        data.put("user_token", user.token);
        data.put("user_image", user.image);
        data.put("created_date", user.created_date);
        data.put("uploads", String.valueOf(uploads(user.uid)));
        Map<String, Object> answer = answer("1", "Login successful");
        answer.put("UserData", data);
        return answer;
    }

    /** One page of the posts, newest first (only the user's own when mine). */
    private Map<String, Object> page(Map<String, String> in, boolean mine) {
        int page;
        try {
            page = Integer.parseInt(in.get("list_count"));
        } catch (NumberFormatException e) {
            return answer("0", "Invalid list_count");
        }
        String uid = in.get("user_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        int index = 0;
        for (int i = store.posts.size() - 1; i >= 0 && rows.size() < PAGE_SIZE; i--) {
            StoredPost post = store.posts.get(i);
            if (mine && !post.user_id.equals(uid)) continue;
            if (index++ >= page * PAGE_SIZE) rows.add(row(post, uid));
        }
        if (rows.isEmpty()) return answer("1", "No more posts");
        Map<String, Object> answer = answer("1", "success");
        answer.put("Post", rows);
        return answer;
    }

    private Map<String, Object> row(StoredPost post, String viewer) {
        User author = userById(post.user_id);
        boolean liked = post.likes.contains(viewer);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("post_id", post.post_id);
        row.put("post_image", post.post_image);
        row.put("post_like_count", String.valueOf(post.likes.size()));
        row.put("post_description", post.post_description);
        row.put("user_id", post.user_id);
        row.put("image_app_url", post.image_app_url);
        row.put("created_date", post.created_date);
        row.put("full_name", author == null ? "" : author.full_name);
        row.put("user_image", author == null || empty(author.image) ? null : author.image);
        row.put("liked", liked ? 1 : 0);
        row.put("reaction", liked ? "like" : "");
        row.put("reactions_all", String.valueOf(post.likes.size()));
        row.put("post_date", post.created_date.substring(0, 10));
        row.put("app_name", post.app_name);
        return row;
    }

    private Map<String, Object> like(Map<String, String> in) {
        User user = caller(in);
        if (user == null) return answer("0", "Please log in first");
        StoredPost post = postById(in.get("post_id"));
        if (post == null) return answer("0", "Post not found");
        if (post.likes.remove(user.uid)) return answer("2", "unliked-" + post.likes.size());
        post.likes.add(user.uid);
        return answer("1", "liked-" + post.likes.size());
    }

    private Map<String, Object> delete(Map<String, String> in) {
        User user = caller(in);
        StoredPost post = postById(in.get("post_id"));
        if (post == null) return answer("0", "Post not found");
        if (user == null || !post.user_id.equals(user.uid)) return answer("0", "You can delete only your own posts");
        store.posts.remove(post);
        new File(imageDir, post.post_image).delete();
        return answer("1", "Post deleted");
    }

    private Map<String, Object> report(Map<String, String> in) {
        if (postById(in.get("postId")) == null) return answer("0", "Post not found");
        Report report = new Report();
        report.postId = in.get("postId");
        report.reason = in.get("reason");
        report.userId = in.get("userId");
        report.appName = in.get("appName");
        report.created_date = now("yyyy-MM-dd HH:mm:ss");
        store.reports.add(report);
        return answer("1", "Thank you, the post was reported");
    }

    /** Stores the multipart's image under a new name for the user named by the "id" part. */
    private Map<String, Object> upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String uid = null;
        byte[] image = null;
        for (String[] part : multipart(type == null ? "" : type, body)) {
            if ("id".equals(part[0])) uid = part[2];
            else if (part[1] != null) image = part[2].getBytes(StandardCharsets.ISO_8859_1);
        }
        if (userById(uid) == null) return answer("0", "Please log in first");
        if (image == null || image.length == 0) return answer("0", "No image");
        String name = "post_" + uid + "_" + UUID.randomUUID().toString().replace("-", "") + ".png";
        Files.write(new File(imageDir, name).toPath(), image);
        return answer("1", name);
    }

    /** The parts of a multipart/form-data body as {name, file name or null, content as ISO-8859-1 text}. */
    private static List<String[]> multipart(String contentType, byte[] body) {
        List<String[]> parts = new ArrayList<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) return parts;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        for (String chunk : text.split(Pattern.quote(delimiter))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0 || !chunk.endsWith("\r\n")) continue;
            String headers = chunk.substring(0, split);
            String content = chunk.substring(split + 4, chunk.length() - 2);
            String name = attribute(headers, "name"), file = attribute(headers, "filename");
            parts.add(new String[]{name, file, file == null
                    ? new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : content});
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private Map<String, Object> addPost(Map<String, String> in) {
        User user = caller(in);
        if (user == null) return answer("0", "Please log in first");
        String image = in.get("post_image");
        if (empty(image) || !image.equals(new File(image).getName()) || !new File(imageDir, image).isFile()) {
            return answer("0", "Upload the image first");
        }
        StoredPost post = new StoredPost();
        post.post_id = String.valueOf(++store.lastPostId);
        post.user_id = user.uid;
        post.post_image = image;
        post.post_description = in.get("post_description");
        post.app_name = in.get("app_name");
        post.image_app_url = in.get("image_app_url");
        post.created_date = now("yyyy-MM-dd HH:mm:ss");
        store.posts.add(post);
        return answer("1", "Post added");
    }
}
