// Stand-in for Quizer's backend server (a test/run double, not the real backend): the state behind it,
// seeded from stubs/seed.json, and the work each endpoint does on it. Wire contract: /tmp/q/CONTRACT.md.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final long DEFAULT_ACCESS_SECONDS = 3600;
    /** Field names map camelCase <-> snake_case, for the seed and for objects written out as they are. */
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls().disableHtmlEscaping().create();
    private static final Set<String> PUBLIC = Set.of("POST auth/login", "POST auth/signup", "POST auth/refresh", "POST auth/logout");
    private static final Set<String> PROTECTED = Set.of("GET profile", "PUT profile", "POST profile/upload", "GET banners",
            "GET subjects", "POST subjects/enroll", "GET chapters", "GET practice-sets", "GET practice-sets/{id}",
            "POST quizzes/start", "POST quizzes/save", "POST quizzes/finish", "GET quizzes/ongoing",
            "GET quizzes/leaderboard/{id}", "POST questions/report", "GET bookmarks", "POST bookmarks/toggle");
    private static final Pattern ID_PATH = Pattern.compile("(practice-sets|quizzes/leaderboard)/(\\d+)");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    // ---- model (field names follow seed.json through the naming policy) ----
    static final class User { int id; String firstName, lastName, email, password, role, profilePic;
        List<Integer> enrolled = new ArrayList<>(); List<Integer> bookmarks = new ArrayList<>(); }
    static final class Banner { int id; String title, imageUrl, actionUrl, targetType; int displayOrder; }
    static final class Subject { int id; String name; int serialNumber; String iconUrl, bannerUrl; }
    static final class Chapter { int id; int subjectId; String name; }
    static final class Option { String id, text; }
    static final class Exam { String examName; JsonElement year; }
    static final class Question { int id; String stem; List<Option> options; List<String> correctOptions;
        List<Exam> exams = new ArrayList<>(); String explanation; }
    static final class PSet { int id; int subjectId; Integer chapterId; String type, name; int duration; List<Question> questions; }
    static final class Session { int id; int userId; int setId; String status; int currentIndex; Integer score;
        String finishedAt; JsonObject responses = new JsonObject(); }
    static final class Seed { List<User> users; List<Banner> banners; List<Subject> subjects; List<Chapter> chapters;
        List<PSet> sets; List<Session> sessions; }
    /** An issued token: its user, its login "family" (one per login, kept across refreshes) and issue time. */
    record Token(int userId, String family, long issuedAt) {}
    /** A reply: HTTP status and the envelope as JSON text. */
    record Reply(int status, String json) {}
    /** A refusal: 200 for business refusals, 401/404 otherwise; becomes an envelope with success=false. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Refusal(int status, String message) { super(message, null, false, false); this.status = status; }
    }
    static Refusal no(String message) { return new Refusal(200, message); }

    private final File dir;
    private Seed db;
    private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private long accessSeconds = DEFAULT_ACCESS_SECONDS;
    private int nextUserId, nextSessionId, uploadCount;

    Store(File dir) { this.dir = dir; reset(); }

    synchronized void reset() {
        try {
            db = GSON.fromJson(Files.readString(new File(dir, "seed.json").toPath(), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        db.sessions.sort(Comparator.comparingInt(s -> s.id));
        nextUserId = db.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
        nextSessionId = db.sessions.stream().mapToInt(s -> s.id).max().orElse(0) + 1;
        accessTokens.clear();
        refreshTokens.clear();
        uploads.clear();
        reports.clear();
        uploadCount = 0;
        accessSeconds = DEFAULT_ACCESS_SECONDS;
    }

    synchronized void setAccessTokenSeconds(long seconds) { accessSeconds = seconds; }

    synchronized List<Map<String, Object>> reports() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> r : reports) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    /** Bytes of images/<file> (from stubs/images) or uploads/<file> (uploaded pictures), or null. */
    synchronized byte[] image(String path) throws IOException {
        int slash = path.indexOf('/');
        String name = path.substring(slash + 1);
        if (!SAFE_NAME.matcher(name).matches()) return null;
        if (path.startsWith("uploads/")) return uploads.get(name);
        File f = new File(new File(dir, "images"), name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    // ---- dispatch ----

    synchronized Reply handle(String method, String path, Map<String, String> query, String authHeader,
                              String contentType, byte[] body) {
        try {
            Matcher m = ID_PATH.matcher(path);
            boolean withId = m.matches();
            String route = method + " " + (withId ? m.group(1) + "/{id}" : path);
            boolean isPublic = PUBLIC.contains(route);
            if (!isPublic && !PROTECTED.contains(route)) throw new Refusal(404, "Not found");
            int uid = isPublic ? 0 : authenticate(authHeader);
            JsonObject in = route.equals("POST profile/upload") ? new JsonObject() : json(body);
            Object data = switch (route) {
                case "POST auth/login" -> login(in);
                case "POST auth/signup" -> signup(in);
                case "POST auth/refresh" -> refresh(in);
                case "POST auth/logout" -> logout(in);
                case "GET profile" -> userJson(user(uid));
                case "PUT profile" -> updateProfile(uid, in);
                case "POST profile/upload" -> upload(uid, contentType, body);
                case "GET banners" -> db.banners.stream().sorted(Comparator.comparingInt(b -> b.displayOrder)).toList();
                case "GET subjects" -> subjects(uid, "1".equals(query.get("enrolled")));
                case "POST subjects/enroll" -> enroll(uid, in);
                case "GET chapters" -> chapters(query);
                case "GET practice-sets" -> sets(uid, query);
                case "GET practice-sets/{id}" -> questions(uid, Integer.parseInt(m.group(2)));
                case "POST quizzes/start" -> start(uid, in);
                case "POST quizzes/save" -> save(uid, in);
                case "POST quizzes/finish" -> finish(uid, in);
                case "GET quizzes/ongoing" -> ongoing(uid);
                case "GET quizzes/leaderboard/{id}" -> leaderboard(Integer.parseInt(m.group(2)));
                case "POST questions/report" -> report(uid, in);
                case "GET bookmarks" -> user(uid).bookmarks;
                case "POST bookmarks/toggle" -> toggleBookmark(uid, in);
                default -> throw new Refusal(404, "Not found");
            };
            return new Reply(200, envelope(true, data, null));
        } catch (Refusal r) {
            return new Reply(r.status, envelope(false, null, r.getMessage()));
        } catch (NumberFormatException e) {
            return new Reply(404, envelope(false, null, "Not found"));
        }
    }

    static String envelope(boolean success, Object data, String error) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("success", success);
        env.put("data", data);
        env.put("error", error);
        return GSON.toJson(env);
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // fall through to the refusal
        }
        throw no("Invalid JSON body");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Integer num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            throw no(key + " must be a number");
        }
    }

    private static int required(Integer value, String key) {
        if (value == null) throw no(key + " is required");
        return value;
    }

    private static Integer queryInt(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isBlank()) return null;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw no(key + " must be a number");
        }
    }

    private static String blankToNull(String s) { return s == null || s.isBlank() ? null : s.trim(); }

    // ---- auth ----

    private int authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) throw new Refusal(401, "Unauthorized");
        Token t = accessTokens.get(header.substring(7).trim());
        if (t == null) throw new Refusal(401, "Unauthorized");
        if (System.currentTimeMillis() >= t.issuedAt() + accessSeconds * 1000) throw new Refusal(401, "Token expired");
        return t.userId();
    }

    /** Issues an access and a refresh token in the given login family. */
    private Map<String, Object> issue(int uid, String family) {
        String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
        Token t = new Token(uid, family, System.currentTimeMillis());
        accessTokens.put(access, t);
        refreshTokens.put(refresh, t);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", access);
        out.put("refresh_token", refresh);
        return out;
    }

    private Map<String, Object> signedIn(User u) {
        Map<String, Object> out = issue(u.id, UUID.randomUUID().toString());
        out.put("user", userJson(u));
        return out;
    }

    private Object login(JsonObject in) {
        String login = str(in, "login"), password = str(in, "password");
        if (login == null || password == null) throw no("login and password are required");
        for (User u : db.users) {
            if (u.email.equalsIgnoreCase(login.trim()) && u.password.equals(password)) return signedIn(u);
        }
        throw no("Invalid login or password");
    }

    private Object signup(JsonObject in) {
        String first = blankToNull(str(in, "first_name")), email = blankToNull(str(in, "email")), password = str(in, "password");
        if (first == null) throw no("first_name is required");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw no("A valid email is required");
        if (password == null || password.length() < 6) throw no("Password must be at least 6 characters");
        for (User u : db.users) if (u.email.equalsIgnoreCase(email)) throw no("Email already registered");
        User u = new User();
        u.id = nextUserId++;
        u.firstName = first;
        u.lastName = blankToNull(str(in, "last_name"));
        u.email = email;
        u.password = password;
        u.role = "student";
        db.users.add(u);
        return signedIn(u);
    }

    private Object refresh(JsonObject in) {
        String rt = str(in, "refresh_token");
        Token old = rt == null ? null : refreshTokens.remove(rt);
        if (old == null) throw new Refusal(401, "Invalid refresh token");
        return issue(old.userId(), old.family());
    }

    private Object logout(JsonObject in) {
        String rt = str(in, "refresh_token");
        if (rt == null) throw no("refresh_token is required");
        Token t = refreshTokens.remove(rt);
        if (t != null) accessTokens.values().removeIf(a -> a.family().equals(t.family()));
        return null;
    }

    // ---- profile ----

    private User user(int uid) {
        for (User u : db.users) if (u.id == uid) return u;
        throw new Refusal(401, "Unauthorized");
    }

    static Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("first_name", u.firstName);
        m.put("last_name", u.lastName);
        m.put("email", u.email);
        m.put("role", u.role);
        m.put("profile_pic", u.profilePic);
        return m;
    }

    private static String fullName(User u) { return u.lastName == null ? u.firstName : u.firstName + " " + u.lastName; }

    private Object updateProfile(int uid, JsonObject in) {
        String first = blankToNull(str(in, "first_name"));
        if (first == null) throw no("first_name is required");
        User u = user(uid);
        u.firstName = first;
        u.lastName = blankToNull(str(in, "last_name"));
        return userJson(u);
    }

    private Object upload(int uid, String contentType, byte[] body) {
        String[] part = StubServer.multipartPart(contentType, body, "profile_pic");
        if (part == null || part[2].isEmpty()) throw no("profile_pic file is required");
        String fileName = part[0] == null ? "" : part[0].toLowerCase(Locale.ROOT);
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        if (!Set.of("png", "jpg", "jpeg", "gif", "webp").contains(ext)) {
            ext = switch (part[1] == null ? "" : part[1].toLowerCase(Locale.ROOT)) {
                case "image/png" -> "png";
                case "image/jpeg", "image/jpg" -> "jpg";
                case "image/gif" -> "gif";
                case "image/webp" -> "webp";
                default -> throw no("Unsupported image type");
            };
        }
        String name = "u" + uid + "_" + (++uploadCount) + "." + ext;
        uploads.put(name, part[2].getBytes(StandardCharsets.ISO_8859_1));
        User u = user(uid);
        u.profilePic = "uploads/" + name;
        return userJson(u);
    }

    // ---- subjects, chapters, sets, questions ----

    private Subject subject(Integer id) {
        for (Subject s : db.subjects) if (id != null && s.id == id) return s;
        throw no("Subject not found");
    }

    private PSet set(int id) {
        for (PSet s : db.sets) if (s.id == id) return s;
        throw no("Set not found");
    }

    private Chapter chapter(Integer id) {
        for (Chapter c : db.chapters) if (id != null && c.id == id) return c;
        return null;
    }

    /** The caller's sessions for a set, oldest first. */
    private List<Session> sessionsOf(int uid, int setId) {
        return db.sessions.stream().filter(s -> s.userId == uid && s.setId == setId).toList();
    }

    private boolean completedBy(int uid, PSet set) {
        return sessionsOf(uid, set.id).stream().anyMatch(s -> "completed".equals(s.status));
    }

    private Object subjects(int uid, boolean enrolledOnly) {
        User u = user(uid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Subject s : db.subjects.stream().sorted(Comparator.comparingInt(x -> x.serialNumber)).toList()) {
            boolean enrolled = u.enrolled.contains(s.id);
            if (enrolledOnly && !enrolled) continue;
            List<PSet> sets = db.sets.stream().filter(p -> p.subjectId == s.id).toList();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.id);
            m.put("name", s.name);
            m.put("serial_number", s.serialNumber);
            m.put("icon_url", s.iconUrl);
            m.put("banner_url", s.bannerUrl);
            m.put("chapter_count", db.chapters.stream().filter(c -> c.subjectId == s.id).count());
            m.put("practice_set_count", sets.size());
            m.put("completed_count", sets.stream().filter(p -> completedBy(uid, p)).count());
            m.put("is_enrolled", enrolled ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    private Object enroll(int uid, JsonObject in) {
        JsonElement ids = in.get("subjectIds");
        if (ids == null || !ids.isJsonArray()) throw no("subjectIds is required");
        LinkedHashSet<Integer> chosen = new LinkedHashSet<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            int id;
            try {
                id = e.getAsInt();
            } catch (RuntimeException x) {
                throw no("subjectIds must be numbers");
            }
            if (db.subjects.stream().noneMatch(s -> s.id == id)) throw no("Unknown subject id: " + id);
            chosen.add(id);
        }
        user(uid).enrolled = new ArrayList<>(chosen);
        return null;
    }

    private Object chapters(Map<String, String> q) {
        Subject s = subject(required(queryInt(q, "subjectId"), "subjectId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Chapter c : db.chapters) {
            if (c.subjectId != s.id) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("name", c.name);
            out.add(m);
        }
        return out;
    }

    private Object sets(int uid, Map<String, String> q) {
        Subject s = subject(required(queryInt(q, "subjectId"), "subjectId"));
        Integer chapterId = queryInt(q, "chapterId");
        String type = blankToNull(q.get("type"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (PSet p : db.sets) {
            if (p.subjectId != s.id || (chapterId != null && !chapterId.equals(p.chapterId))
                    || (type != null && !type.equalsIgnoreCase(p.type))) continue;
            out.add(setJson(uid, p));
        }
        return out;
    }

    private Map<String, Object> setJson(int uid, PSet p) {
        List<Session> mine = sessionsOf(uid, p.id);
        Session latest = mine.isEmpty() ? null : mine.get(mine.size() - 1), done = null;
        for (Session x : mine) if ("completed".equals(x.status)) done = x;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("name", p.name);
        m.put("duration", p.duration);
        m.put("type", p.type);
        m.put("chapter_id", p.chapterId);
        m.put("user_status", latest == null ? "not_started" : "ongoing".equals(latest.status) ? "ongoing" : "completed");
        m.put("last_score", done == null ? null : done.score);
        m.put("last_index", latest == null ? 0 : latest.currentIndex);
        m.put("last_date", done == null ? null : done.finishedAt);
        m.put("total_questions", p.questions.size());
        m.put("was_completed", done != null);
        return m;
    }

    private Object questions(int uid, int setId) {
        User u = user(uid);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Question qn : set(setId).questions) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", qn.id);
            m.put("stem", qn.stem);
            m.put("options", qn.options);
            m.put("correct_options", qn.correctOptions);
            m.put("exams", qn.exams);
            m.put("explanation", qn.explanation);
            m.put("is_bookmarked", u.bookmarks.contains(qn.id) ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    private boolean questionExists(int id) {
        return db.sets.stream().flatMap(p -> p.questions.stream()).anyMatch(qn -> qn.id == id);
    }

    // ---- quiz sessions ----

    private Session session(int uid, JsonObject in) {
        int id = required(num(in, "sessionId"), "sessionId");
        for (Session s : db.sessions) if (s.id == id && s.userId == uid) return s;
        throw no("Session not found");
    }

    private static Map<String, Object> sessionJson(Session s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("set_id", s.setId);
        m.put("status", s.status);
        m.put("current_index", s.currentIndex);
        m.put("responses", s.responses == null ? new JsonObject() : s.responses);
        return m;
    }

    private Object start(int uid, JsonObject in) {
        PSet p = set(required(num(in, "setId"), "setId"));
        JsonElement r = in.get("restart");
        boolean restart = r != null && r.isJsonPrimitive() && r.getAsBoolean();
        List<Session> mine = sessionsOf(uid, p.id);
        if (!restart && !mine.isEmpty()) return sessionJson(mine.get(mine.size() - 1));
        for (Session old : mine) if ("ongoing".equals(old.status)) old.status = "abandoned";
        Session s = new Session();
        s.id = nextSessionId++;
        s.userId = uid;
        s.setId = p.id;
        s.status = "ongoing";
        db.sessions.add(s);
        return sessionJson(s);
    }

    private Object save(int uid, JsonObject in) {
        Session s = session(uid, in);
        if ("abandoned".equals(s.status)) throw no("Session is no longer active");
        Integer index = num(in, "currentIndex");
        if (index != null && index < 0) throw no("currentIndex must not be negative");
        JsonElement responses = in.get("responses");
        if (responses != null && !responses.isJsonNull() && !responses.isJsonObject()) throw no("responses must be an object");
        // A save that lands after finish (the client does not wait for it) still updates the answers and times.
        if (index != null) s.currentIndex = index;
        if (responses != null && responses.isJsonObject()) s.responses = responses.getAsJsonObject().deepCopy();
        return null;
    }

    private Object finish(int uid, JsonObject in) {
        Session s = session(uid, in);
        int score = required(num(in, "score"), "score");
        if (!"ongoing".equals(s.status)) throw no("Session already finished");
        if (score < 0 || score > set(s.setId).questions.size()) throw no("score is out of range");
        s.status = "completed";
        s.score = score;
        s.finishedAt = LocalDate.now().toString();
        return null;
    }

    private Object ongoing(int uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        for (int i = db.sessions.size() - 1; i >= 0; i--) {
            Session s = db.sessions.get(i);
            if (s.userId != uid || !seen.add(s.setId) || !"ongoing".equals(s.status)) continue;
            PSet p = set(s.setId);
            Subject subj = subject(p.subjectId);
            Chapter c = chapter(p.chapterId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.id);
            m.put("set_id", p.id);
            m.put("set_name", p.name);
            m.put("subject_id", subj.id);
            m.put("subject_name", subj.name);
            m.put("chapter_id", c == null ? null : c.id);
            m.put("chapter_name", c == null ? null : c.name);
            m.put("set_type", p.type);
            m.put("current_index", s.currentIndex);
            m.put("total_questions", p.questions.size());
            m.put("duration", p.duration);
            out.add(m);
        }
        return out;
    }

    /** Sum of the saved timeTakenPerQuestion values, in seconds. */
    private static long timeTaken(Session s) {
        JsonElement t = s.responses == null ? null : s.responses.get("timeTakenPerQuestion");
        double sum = 0;
        if (t != null && t.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
                try {
                    sum += e.getValue().getAsDouble();
                } catch (RuntimeException ignored) {
                    // a non-numeric entry counts as no time
                }
            }
        }
        return Math.round(sum);
    }

    private Object leaderboard(int setId) {
        set(setId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Session s : db.sessions) {
            if (s.setId != setId || !"completed".equals(s.status)) continue;
            User u = db.users.stream().filter(x -> x.id == s.userId).findFirst().orElse(null);
            if (u == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.id);
            m.put("user_name", fullName(u));
            m.put("score", s.score);
            m.put("time_taken_seconds", timeTaken(s));
            m.put("profile_pic", u.profilePic);
            m.put("date", s.finishedAt);
            out.add(m);
        }
        out.sort(Comparator.<Map<String, Object>>comparingInt(m -> -(Integer) m.get("score"))
                .thenComparingLong(m -> (Long) m.get("time_taken_seconds")));
        return out;
    }

    // ---- bookmarks and reports ----

    private Object toggleBookmark(int uid, JsonObject in) {
        int qid = required(num(in, "questionId"), "questionId");
        if (!questionExists(qid)) throw no("Question not found");
        User u = user(uid);
        boolean now = !u.bookmarks.remove(Integer.valueOf(qid));
        if (now) u.bookmarks.add(qid);
        return Map.of("bookmarked", now);
    }

    private Object report(int uid, JsonObject in) {
        int qid = required(num(in, "questionId"), "questionId");
        if (!questionExists(qid)) throw no("Question not found");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", reports.size() + 1);
        r.put("user_id", uid);
        r.put("question_id", qid);
        r.put("report_type", str(in, "reportType"));
        r.put("description", str(in, "description"));
        r.put("created_at", LocalDate.now().toString());
        reports.add(r);
        return null;
    }
}
