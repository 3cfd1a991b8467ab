// Stand-in for the campus server (cis, webmail and imap hosts) for the tests and the start: answers the app's requests from the data set in stubs/data.
package cisstub;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reads each tab-separated file in the data folder once in start(), skipping blank and # lines,
 * then opens a GreenMail IMAP server with one account per person whose password is not "-", fills
 * the inboxes from mails.tsv, and serves HTTPS on port 443 with the PKCS12 keystore. If any step
 * fails, stop() tears down whatever was already started and start() can run again. Each request
 * goes through handle, which merges the query with a url-encoded form body, and then route, which
 * asks for Basic auth on private paths; webmail paths use a Horde cookie that webmailLogin stores
 * in the sessions map. Lesson dates are worked out against today in Europe/Vienna on every
 * request, so timetable, detail and infoterminal answers move with the clock. In select, an empty
 * semester, version or group part matches any value.
 */
public final class CisServer {
    private static final ZoneId ZONE = ZoneId.of("Europe/Vienna");
    private static final String MAIL_DOMAIN = "@technikum-wien.at";
    private static final String WEBMAIL = "https://webmail.technikum-wien.at";
    private static final String[] START = {"", "08:00", "08:45", "09:40", "10:25", "11:20", "12:05", "12:50", "13:35",
            "14:30", "15:15", "16:10", "16:55", "17:50", "18:35", "19:30", "20:15"};
    private static final String[] DAYS = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"};
    private static final String HTML = "text/html; charset=UTF-8";

    private static HttpsServer https;
    private static ExecutorService pool;
    private static GreenMail greenMail;
    private static Path data;
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();

    // the data set, read by start()
    private static Map<String, Person> persons;
    private static List<Room> rooms;
    private static List<String[]> programmes, grades, news, mails;
    private static Map<String, String[]> courses;
    private static List<Lesson> lessons;

    private CisServer() {
    }

    // persons.tsv: uid, password (- = no login), first name, surname, person_id, lecturer yes/no, student group label
    private static final class Person {
        final String uid, password, first, last, id, group;
        final boolean lecturer;

        Person(String[] r) {
            uid = r[0]; password = r[1]; first = r[2]; last = r[3]; id = r[4]; lecturer = r[5].equals("yes"); group = r[6];
        }
    }

    // rooms.tsv: kurzbz, type (EDV|HS|SEM|Lab), description
    private static final class Room {
        final String kurzbz, type, text;

        Room(String[] r) {
            kurzbz = r[0]; type = r[1]; text = r[2];
        }
    }

    // lessons.tsv: day, first period, last period, lvid, lecturer uid, room, group labels, info, sticky yes/no
    private static final class Lesson {
        final String day, course, lecturer, room, info;
        final int from, to;
        final List<String> groups;
        final boolean sticky;

        Lesson(String[] r) {
            day = r[0]; from = Integer.parseInt(r[1]); to = Integer.parseInt(r[2]); course = r[3]; lecturer = r[4]; room = r[5];
            groups = Arrays.asList(r[6].split(" ")); info = r[7]; sticky = r[8].equals("yes");
        }

        // "+1", "0", "-2": days from today; "Mo+1": that weekday of the week 1 week from this one
        LocalDate date(LocalDate today) {
            if (Character.isLetter(day.charAt(0))) {
                int weekday = Arrays.asList(DAYS).indexOf(day.substring(0, 2));
                return today.with(DayOfWeek.MONDAY).plusWeeks(Integer.parseInt(day.substring(2))).plusDays(weekday);
            }
            return today.plusDays(Integer.parseInt(day));
        }
    }

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        try {
            data = Paths.get(System.getProperty("cis.data", "stubs/data"));
            load();
            startMail();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("cis.keystore", "target/cis-stub.p12")))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("cis.technikum-wien.at"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", CisServer::handle);
            pool = Executors.newCachedThreadPool();
            https.setExecutor(pool);
            https.start();
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        if (greenMail != null) {
            greenMail.stop();
            greenMail = null;
        }
        sessions.clear();
    }

    public static void main(String[] a) throws Exception {
        start();
        System.out.println("CIS stand-in: HTTPS on port 443, IMAP on port 143 of the addresses stubs/hosts gives, data " + data.toAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data set

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.split("\t", -1));
            }
        }
        return out;
    }

    private static void load() throws IOException {
        persons = new LinkedHashMap<>();
        for (String[] r : rows("persons.tsv")) {
            persons.put(r[0], new Person(r));
        }
        rooms = new ArrayList<>();
        for (String[] r : rows("rooms.tsv")) {
            rooms.add(new Room(r));
        }
        programmes = rows("programmes.tsv");
        courses = new LinkedHashMap<>();
        for (String[] r : rows("courses.tsv")) {
            courses.put(r[0], r);
        }
        lessons = new ArrayList<>();
        for (String[] r : rows("lessons.tsv")) {
            lessons.add(new Lesson(r));
        }
        // parallel lessons appear in a stable order (by subject) so that equal neighbours merge
        lessons.sort((x, y) -> (courses.get(x.course)[1] + "\t" + x.course).compareTo(courses.get(y.course)[1] + "\t" + y.course));
        grades = rows("grades.tsv");
        news = rows("news.tsv");
        mails = rows("mails.tsv");
    }

    private static void startMail() throws Exception {
        greenMail = new GreenMail(new ServerSetup(143, InetAddress.getByName("imap.technikum-wien.at").getHostAddress(), ServerSetup.PROTOCOL_IMAP));
        greenMail.start();
        Map<String, GreenMailUser> users = new HashMap<>();
        for (Person p : persons.values()) {
            if (!p.password.equals("-")) {
                users.put(p.uid, greenMail.setUser(p.uid + MAIL_DOMAIN, p.uid, p.password));
            }
        }
        Session session = Session.getInstance(new Properties());
        for (String[] m : mails) {
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(m[2], m[1], "UTF-8"));
            msg.setRecipients(Message.RecipientType.TO, m[0] + MAIL_DOMAIN);
            msg.setSubject(m[3], "UTF-8");
            msg.setSentDate(new Date());
            if (m[6].equals("-")) {
                msg.setText(m[4], "UTF-8");
            } else {
                MimeBodyPart text = new MimeBodyPart();
                text.setText(m[4], "UTF-8");
                MimeBodyPart file = new MimeBodyPart();
                file.attachFile(data.resolve(m[6]).toFile());
                msg.setContent(new MimeMultipart(text, file));
            }
            msg.saveChanges();
            Flags flags = new Flags();
            if (m[5].equals("yes")) {
                flags.add(Flags.Flag.SEEN);
            }
            greenMail.getManagers().getImapHostManager().getInbox(users.get(m[0])).appendMessage(msg, flags, new Date());
        }
    }

    // group label KURZBZ-<sem><ver><grp> (e.g. BIF-2A1, BIF-2A, BIF-2) -> {stg_kz, sem, ver, grp}, or null
    private static String[] group(String label) {
        int dash = label.indexOf('-');
        if (dash < 0) {
            return null;
        }
        for (String[] p : programmes) {
            if (p[1].equals(label.substring(0, dash))) {
                String rest = label.substring(dash + 1);
                int i = 0;
                while (i < rest.length() && Character.isDigit(rest.charAt(i))) {
                    i++;
                }
                int j = i;
                while (j < rest.length() && Character.isLetter(rest.charAt(j))) {
                    j++;
                }
                return new String[]{p[0], rest.substring(0, i), rest.substring(i, j), rest.substring(j)};
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b);
    }

    // the lessons of the entity a timetable or detail request names; no type: the authenticated user's own
    private static List<Lesson> select(Map<String, String> q, Person user) {
        String type = q.getOrDefault("type", "");
        String[] want = null;
        String lecturer = null, room = null;
        if (type.isEmpty()) {
            if (user.lecturer) {
                lecturer = user.uid;
            } else {
                want = group(user.group);
            }
        } else if (type.equals("student")) {
            Person p = persons.get(q.getOrDefault("pers_uid", ""));
            want = p == null || p.lecturer ? null : group(p.group);
        } else if (type.equals("lektor")) {
            lecturer = q.getOrDefault("pers_uid", "");
        } else if (type.equals("ort")) {
            room = q.getOrDefault("ort_kurzbz", "");
        } else if (type.equals("verband")) {
            want = new String[]{q.getOrDefault("stg_kz", ""), q.getOrDefault("sem", ""), q.getOrDefault("ver", ""), q.getOrDefault("grp", "")};
        }
        List<Lesson> out = new ArrayList<>();
        for (Lesson l : lessons) {
            boolean match = l.lecturer.equals(lecturer) || l.room.equals(room);
            for (String label : l.groups) {
                String[] g = group(label);
                match |= want != null && g != null && !want[0].isEmpty() && g[0].equals(want[0])
                        && same(g[1], want[1]) && same(g[2], want[2]) && same(g[3], want[3]);
            }
            if (match) {
                out.add(l);
            }
        }
        return out;
    }

    // the query part that names the same entity again, for the detail links
    private static String entity(Map<String, String> q, Person user) {
        String type = q.getOrDefault("type", "");
        if (type.isEmpty()) {
            return "type=" + (user.lecturer ? "lektor" : "student") + "&pers_uid=" + user.uid;
        } else if (type.equals("ort")) {
            return "type=ort&ort_kurzbz=" + q.getOrDefault("ort_kurzbz", "");
        } else if (type.equals("verband")) {
            return "type=verband&stg_kz=" + q.getOrDefault("stg_kz", "") + "&sem=" + q.getOrDefault("sem", "")
                    + "&ver=" + q.getOrDefault("ver", "") + "&grp=" + q.getOrDefault("grp", "");
        }
        return "type=" + type + "&pers_uid=" + q.getOrDefault("pers_uid", "");
    }

    private static String surname(String uid) {
        Person p = persons.get(uid);
        return p == null ? uid : p.last;
    }

    private static int minutes(String hhmm) {
        LocalTime t = LocalTime.parse(hhmm);
        return t.getHour() * 60 + t.getMinute();
    }

    private static String dateText(LocalDate d) {
        return String.format("%02d. %s %d", d.getDayOfMonth(), MONTHS[d.getMonthValue() - 1], d.getYear());
    }

    private static LocalDate day(String unixSeconds, LocalDate otherwise) {
        try {
            return Instant.ofEpochSecond(Long.parseLong(unixSeconds.trim())).atZone(ZONE).toLocalDate();
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (path.equals("/cis/private/lvplan/stpl_detail.php") && raw != null) {
                // a merged lesson sends its notes joined by '@': answer for the first one
                raw = raw.replace("%40", "@");
                raw = raw.substring(0, raw.indexOf('@') < 0 ? raw.length() : raw.indexOf('@'));
            }
            Map<String, String> q = params(raw);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            route(ex, path, q);
        } catch (Exception e) {
            send(ex, 500, HTML, page("Fehler", e.toString()));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Person user = auth(ex);
        if (user == null && (path.startsWith("/cis/private/") || path.equals("/cis/menu.php"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"CIS\"");
            send(ex, 401, HTML, page("Anmeldung erforderlich", "Benutzername und Passwort sind erforderlich."));
            return;
        }
        if (path.startsWith("/cis/private/lehre/documents/")) {
            document(ex, path.substring("/cis/private/lehre/documents/".length()));
            return;
        }
        String[] course = courses.get(q.getOrDefault("lvid", ""));
        switch (path) {
            case "/cis/public/bild.php": // any person_id, also unknown ones
                send(ex, 200, "image/png", Files.readAllBytes(data.resolve("photo.png")));
                break;
            case "/cis/infoterminal/index.php":
                send(ex, 200, HTML, infoterminal(q.getOrDefault("raumtyp_kurzbz", "")));
                break;
            case "/cms/news.php":
                send(ex, 200, HTML, news());
                break;
            case "/cis/private/profile/index.php":
                send(ex, 200, HTML, profile(user));
                break;
            case "/cis/menu.php":
                send(ex, 200, HTML, menu(user));
                break;
            case "/cis/private/lvplan/index.php":
                send(ex, 200, HTML, lvplan());
                break;
            case "/cis/private/lvplan/lvplan_autocomplete.php":
                send(ex, 200, "application/json; charset=UTF-8", search(q.getOrDefault("term", "")));
                break;
            case "/cis/private/lvplan/stpl_kalender.php":
                send(ex, 200, HTML, timetable(q, user));
                break;
            case "/cis/private/lvplan/stpl_detail.php":
                send(ex, 200, HTML, detail(q, user));
                break;
            case "/cis/private/lehre/notenliste.php":
                send(ex, 200, HTML, grades(user));
                break;
            case "/cis/private/lehre/lesson.php":
                send(ex, course == null ? 404 : 200, HTML, course == null ? page("Nicht gefunden", "Lehrveranstaltung unbekannt") : course(course));
                break;
            case "/login.php":
                webmailLogin(ex, q);
                break;
            case "/imp/smartmobile.php":
            case "/imp/attachment.php":
                webmail(ex, path, q);
                break;
            default:
                send(ex, 404, HTML, page("Nicht gefunden", "Seite unbekannt"));
        }
    }

    private static Map<String, String> params(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return out;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                out.put(k, v);
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Person login(String uid, String password) {
        Person p = persons.get(uid);
        return p != null && !p.password.equals("-") && p.password.equals(password) ? p : null;
    }

    // Basic auth; the app also writes the scheme as "basic"
    private static Person auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : login(pair.substring(0, colon), pair.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    // always with Content-Length (a fixed length, never chunked)
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, HTML, page("Weiterleitung", "<a href=\"" + location + "\">weiter</a>"));
    }

    private static void file(HttpExchange ex, File f) throws IOException {
        String name = f.getName();
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(ex, 200, name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static String page(String title, String content) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n<h1>" + title + "</h1>\n"
                + content + "\n</body></html>\n";
    }

    // ---------------------------------------------------------------- cis pages

    private static String profile(Person p) {
        return page("Profil", "<img src=\"../../public/bild.php?src=person&person_id=" + p.id + "\" alt=\"Foto\" height=\"120\">\n<p>\n"
                + "Vorname: " + p.first + "<br />\n"
                + "Nachname: " + p.last + "<br>\n"
                + "UID: " + p.uid + "<br>\n"
                + (p.lecturer ? "Funktion: Lektor<br>\n" : "Gruppe: " + p.group + "<br>\n")
                + "E-Mail: " + p.uid + MAIL_DOMAIN + "<br>\n</p>");
    }

    // the courses of the user's own lessons
    private static String menu(Person user) {
        TreeSet<String> ids = new TreeSet<>();
        for (Lesson l : select(new HashMap<String, String>(), user)) {
            ids.add(l.course);
        }
        StringBuilder sb = new StringBuilder("<ul>\n");
        for (String id : ids) {
            String name = courses.get(id)[1];
            sb.append("<li><a class=\"item2\" title=\"").append(name).append("\" href=\"private/lehre/lesson.php?lvid=").append(id)
                    .append("\" target=\"content\">").append(name).append("</a></li>\n");
        }
        return page("Menü", sb.append("</ul>").toString());
    }

    private static String infoterminal(String type) {
        LocalDate today = LocalDate.now(ZONE);
        LocalTime t = LocalTime.now(ZONE);
        int now = t.getHour() * 60 + t.getMinute();
        StringBuilder sb = new StringBuilder("<div id=\"content\">\n<table>\n");
        for (Room r : rooms) {
            if (!r.type.equals(type)) {
                continue;
            }
            // rot: a lesson runs now; orange: one starts within 30 minutes; gruen: otherwise
            String state = "gruen";
            for (Lesson l : lessons) {
                if (l.room.equals(r.kurzbz) && l.date(today).equals(today)) {
                    int a = minutes(START[l.from]), b = minutes(START[l.to]) + 45;
                    if (now >= a && now < b) {
                        state = "rot";
                    } else if (now < a && a - now <= 30 && !state.equals("rot")) {
                        state = "orange";
                    }
                }
            }
            sb.append("<tr><td>\n<span class=\"").append(state).append("\">").append(r.kurzbz).append("\n</span></td></tr>\n");
        }
        sb.append("</table><br>\n</div>");
        return page("Raumbelegung " + type, sb.toString());
    }

    private static String lvplan() {
        StringBuilder sb = new StringBuilder("<form action=\"stpl_week.php\" method=\"get\">\n<select name=\"ort_kurzbz\">\n");
        sb.append("<option value=\"stpl_week.php\" selected>Raum</option>");
        for (Room r : rooms) {
            sb.append("<option value=\"").append(r.kurzbz).append("\">").append(r.kurzbz).append(" (").append(r.text).append(")</option>");
        }
        sb.append("\n</select>\n<select name=\"stg_kz\">\n<option value=\"\" selected>Studiengang</option>");
        TreeSet<String> sem = new TreeSet<>(), ver = new TreeSet<>(), grp = new TreeSet<>();
        for (String[] p : programmes) {
            sb.append("<option value=\"").append(p[0]).append("\">").append(p[1]).append(" (").append(p[2]).append(")</option>");
            for (String g : p[3].split(" ")) {
                String[] parts = group(p[1] + "-" + g);
                sem.add(parts[1]);
                ver.add(parts[2]);
                grp.add(parts[3]);
            }
        }
        sb.append("\n</select>\n");
        String[] selects = {"<select id=\"sem\" name=\"sem\" onchange=\"LoadVerband()\">",
                "<select id=\"ver\" name=\"ver\" onchange=\"LoadGruppe()\">", "<select id=\"grp\" name=\"grp\">"};
        int i = 0;
        for (TreeSet<String> values : Arrays.asList(sem, ver, grp)) {
            sb.append(selects[i++]).append("\n<option value=\"\">*</option>\n");
            for (String v : values) {
                if (!v.isEmpty()) {
                    sb.append("<option value=\"").append(v).append("\">").append(v).append("</option>\n");
                }
            }
            sb.append("</select>\n");
        }
        return page("Lehrveranstaltungsplan", sb.append("</form>").toString());
    }

    // one-line JSON; the app reads the fields by position
    private static String search(String term) {
        StringBuilder sb = new StringBuilder("[");
        String t = term.trim().toLowerCase();
        for (Person p : persons.values()) {
            if (t.isEmpty() || !(p.first + "\n" + p.last + "\n" + p.uid).toLowerCase().contains(t)) {
                continue;
            }
            sb.append(sb.length() > 1 ? "," : "").append("{\"vorname\":\"").append(json(p.first)).append("\",\"nachname\":\"")
                    .append(json(p.last)).append("\",\"uid\":\"").append(p.uid).append("\",\"mitarbeiter_uid\":\"")
                    .append(p.lecturer ? p.uid : "").append("\"}");
        }
        return sb.append("]").toString();
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String timetable(Map<String, String> q, Person user) {
        LocalDate today = LocalDate.now(ZONE);
        LocalDate from = day(q.getOrDefault("begin", ""), today);
        LocalDate to = day(q.getOrDefault("ende", ""), from.plusDays(365));
        TreeMap<LocalDate, List<Lesson>> days = new TreeMap<>();
        for (Lesson l : select(q, user)) {
            LocalDate d = l.date(today);
            if (!d.isBefore(from) && !d.isAfter(to)) {
                days.computeIfAbsent(d, k -> new ArrayList<>()).add(l);
            }
        }
        String entity = entity(q, user);
        StringBuilder sb = new StringBuilder("<table class=\"stdplan\">\n<tr><th>Tag</th>");
        for (int p = 1; p <= 16; p++) {
            sb.append("<th>").append(p).append("</th>");
        }
        sb.append("</tr>\n");
        for (Map.Entry<LocalDate, List<Lesson>> e : days.entrySet()) {
            LocalDate d = e.getKey();
            sb.append("<tr><td>").append(DAYS[d.getDayOfWeek().getValue() - 1]).append("<br>").append(dateText(d)).append("<br></td>\n");
            int last = 0;
            for (Lesson l : e.getValue()) {
                last = Math.max(last, l.to);
            }
            for (int p = 1; p <= last; p++) {
                List<Lesson> cell = new ArrayList<>();
                boolean sticky = false;
                for (Lesson l : e.getValue()) {
                    if (l.from <= p && p <= l.to) {
                        cell.add(l);
                        sticky |= l.sticky;
                    }
                }
                if (cell.isEmpty()) {
                    sb.append("<td valign=\"top\"></td>\n");
                    continue;
                }
                // one line per period: colour, detail link and sticky mark before the subject, each value in a <DIV>
                sb.append("<td style=\"background-color: #").append(courses.get(cell.get(0).course)[2])
                        .append(";\" onClick=\"window.open('stpl_detail.php?").append(entity).append("&datum=").append(d)
                        .append("&stunde=").append(p).append("','Details');\"><DIV>").append(sticky ? "<img src=\"sticky.png\">" : "");
                for (int i = 0; i < cell.size(); i++) {
                    Lesson l = cell.get(i);
                    sb.append(i == 0 ? "<A href=\"#\">" : "<A class=\"stpl\" href=\"#\">").append(courses.get(l.course)[1]).append("</A>");
                    sb.append("<DIV>").append(surname(l.lecturer)).append("</DIV>");
                    for (String g : l.groups) {
                        sb.append("<DIV>").append(g).append("</DIV>");
                    }
                    sb.append("<DIV>").append(l.room).append("</DIV>");
                }
                sb.append("</DIV></td>\n");
            }
            sb.append("</tr>\n");
        }
        return page("Stundenplan", sb.append("</table>").toString());
    }

    private static String detail(Map<String, String> q, Person user) {
        LocalDate d;
        int period;
        try {
            d = LocalDate.parse(q.getOrDefault("datum", ""));
            period = Integer.parseInt(q.getOrDefault("stunde", ""));
        } catch (RuntimeException e) {
            d = null;
            period = 0;
        }
        LocalDate today = LocalDate.now(ZONE);
        StringBuilder sb = new StringBuilder();
        sb.append("Datum: ").append(d == null ? "" : String.format("%02d.%02d.%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()))
                .append("<BR>\nStunde: ").append(period).append("<BR>\n<table class=\"stdplan\">\n")
                .append("<tr><th>Lehrfach</th><th>Lektor</th><th>Ort</th><th>Gruppe</th><th>Info</th></tr>\n");
        int row = 1;
        for (Lesson l : select(q, user)) {
            if (l.date(today).equals(d) && l.from <= period && period <= l.to) {
                Person p = persons.get(l.lecturer);
                String name = p == null ? l.lecturer : p.first + " " + p.last;
                sb.append("<tr class=\"liste").append(row++ % 2).append("\"><td>").append(courses.get(l.course)[1])
                        .append("</td><td><A href=\"mailto:").append(l.lecturer).append(MAIL_DOMAIN).append("\" title=\"").append(name)
                        .append("\">").append(surname(l.lecturer)).append("</A></td><td align=\"left\">").append(l.room).append("</td><td>")
                        .append(String.join(" ", l.groups)).append("</td><td nowrap>").append(l.info).append("</td></tr>\n");
            }
        }
        sb.append("</table>\n<A class=\"Item\" href=\"stpl_week.php\">Wochenplan</A>");
        return page("Details", sb.toString());
    }

    private static String grades(Person user) {
        StringBuilder sb = new StringBuilder("<table>\n<tr><th>Lehrveranstaltung</th><th>Note</th></tr>\n");
        for (String[] g : grades) {
            if (g[0].equals(user.uid)) {
                sb.append("<tr><td>").append(courses.get(g[1])[1]).append("</td><td>").append(g[2]).append("</td></tr>\n");
            }
        }
        return page("Leistungsübersicht", sb.append("</table>").toString());
    }

    private static String news() {
        LocalDate today = LocalDate.now(ZONE);
        StringBuilder sb = new StringBuilder();
        for (String[] n : news) {
            LocalDate d = today.plusDays(Integer.parseInt(n[0]));
            sb.append("<h2>").append(String.format("%02d.%02d.%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()))
                    .append(" ").append(n[1]).append("</h2>\n<p>").append(n[2]).append("</p>\n");
        }
        return page("News", sb.toString());
    }

    private static String course(String[] course) {
        StringBuilder sb = new StringBuilder("<h2>Lektoren</h2>\n<ul>\n");
        TreeSet<String> lecturers = new TreeSet<>();
        for (Lesson l : lessons) {
            if (l.course.equals(course[0]) && lecturers.add(l.lecturer)) {
                Person p = persons.get(l.lecturer);
                sb.append("<li><a href=\"mailto:").append(l.lecturer).append(MAIL_DOMAIN).append("\">")
                        .append(p == null ? l.lecturer : p.first + " " + p.last).append("</a></li>\n");
            }
        }
        sb.append("</ul>\n<h2>Dokumente</h2>\n<ul>\n");
        File[] docs = data.resolve("documents").resolve(course[0]).toFile().listFiles();
        if (docs != null) {
            Arrays.sort(docs);
            for (File f : docs) {
                sb.append("<li><a href=\"documents/").append(course[0]).append("/").append(f.getName()).append("\">")
                        .append(f.getName()).append("</a></li>\n");
            }
        }
        return page(course[1], sb.append("</ul>").toString());
    }

    // /cis/private/lehre/documents/<lvid>/<file>
    private static void document(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        File f = parts.length == 2 && courses.containsKey(parts[0]) && !parts[1].startsWith(".")
                ? data.resolve("documents").resolve(parts[0]).resolve(parts[1]).toFile() : null;
        if (f == null || !f.isFile()) {
            send(ex, 404, HTML, page("Nicht gefunden", "Dokument unbekannt"));
        } else {
            file(ex, f);
        }
    }

    // ---------------------------------------------------------------- webmail (session cookie)

    private static Person session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("Horde") && sessions.containsKey(kv[1])) {
                    return persons.get(sessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    private static void webmailLogin(HttpExchange ex, Map<String, String> q) throws IOException {
        Person p = login(q.getOrDefault("horde_user", ""), q.getOrDefault("horde_pass", ""));
        if (p != null) {
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            String id = Base64.getUrlEncoder().withoutPadding().encodeToString(token);
            sessions.put(id, p.uid);
            ex.getResponseHeaders().add("Set-Cookie", "Horde=" + id + "; Path=/; Secure; HttpOnly");
            redirect(ex, WEBMAIL + "/imp/smartmobile.php");
            return;
        }
        send(ex, 200, HTML, page("Webmail", "<form method=\"post\" action=\"/login.php\">\n"
                + "<input type=\"hidden\" name=\"login_post\" value=\"1\">\n"
                + "<input name=\"horde_user\"> <input type=\"password\" name=\"horde_pass\">\n"
                + "<input type=\"hidden\" name=\"horde_select_view\" value=\"smartmobile\">\n"
                + "<input type=\"submit\" value=\"Anmelden\">\n</form>"));
    }

    private static void webmail(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Person user = session(ex);
        if (user == null) {
            redirect(ex, WEBMAIL + "/login.php?url=" + URLEncoder.encode(WEBMAIL + path, "UTF-8"));
            return;
        }
        if (path.equals("/imp/attachment.php")) {
            int id;
            try {
                id = Integer.parseInt(q.getOrDefault("id", ""));
            } catch (NumberFormatException e) {
                id = -1;
            }
            if (id >= 0 && id < mails.size() && mails.get(id)[0].equals(user.uid) && !mails.get(id)[6].equals("-")) {
                file(ex, data.resolve(mails.get(id)[6]).toFile());
            } else {
                send(ex, 404, HTML, page("Nicht gefunden", "Anhang unbekannt"));
            }
            return;
        }
        StringBuilder sb = new StringBuilder("<a class=\"smartmobile-logout ui-btn-right\" href=\"/login.php?logout_reason=logout\">Abmelden</a>\n<ul>\n");
        for (int i = 0; i < mails.size(); i++) {
            String[] m = mails.get(i);
            if (m[0].equals(user.uid)) {
                sb.append("<li").append(m[5].equals("yes") ? "" : " class=\"unseen\"").append("><b>").append(m[1]).append(": ")
                        .append(m[3]).append("</b><p>").append(m[4]).append("</p>");
                if (!m[6].equals("-")) {
                    sb.append("<a href=\"/imp/attachment.php?id=").append(i).append("\">").append(new File(m[6]).getName()).append("</a>");
                }
                sb.append("</li>\n");
            }
        }
        send(ex, 200, HTML, page("Posteingang", sb.append("</ul>").toString()));
    }
}
