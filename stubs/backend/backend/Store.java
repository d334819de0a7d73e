/*
 * Part of the stand-in of the app's backend server: the shared in-memory state (users, tokens,
 * provinces, events, comments, RSVPs, ratings, follows, groups and memberships, posts, photos,
 * messages, devices, notification settings, reports, plans, offers, medals, activity), loaded from
 * the seed files in seed/ next to this class. All access happens while holding the Store's lock
 * (the server dispatches every handler inside synchronized(store)).
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Store {

    public static final class User {
        public String id, username, email, password, sexo = "", edad = "", deportes = "", ocios = "", localidad = "",
                nombre = "", avatar = "", usertype = "Registered", socialId, platform, pseudoId;
        public boolean activated = true, moderator, editAll;
        public long registerDate, lastvisit;
        public int basePoints;
        public final Map<String, Conf> confs = new LinkedHashMap<>();
        public final Set<String> blocked = new LinkedHashSet<>();
    }

    /** Per-province settings of a user, as the login configuration carries them. */
    public static final class Conf {
        public String prov, ajustes = "000000", grupos = "", categorias = "";
    }

    public static final class Event {
        public String id, prov, authorId, catId, title, content = "", location = "";
        public Double lat, lng;
        public long start, created;
        public int published = 1, rsvpMax, commentAllow = 1, commentEmailOwner, rsvpAllow = 1;
        public String rsvpDate = "", nivel = "", edad = "", punto = "";
        /** userId -> 0 no, 1 yes, 2 maybe */
        public final Map<String, Integer> rsvp = new LinkedHashMap<>();
        public final Set<String> followers = new LinkedHashSet<>();
        public final Map<String, Rating> ratings = new LinkedHashMap<>();
    }

    public static final class Rating {
        public String userId, comment = "";
        public double rating;
        public long time;
    }

    public static final class Comment {
        public String id, eventId, userId, text = "", lat = "", lng = "", photoId;
        public long created;
    }

    public static final class Group {
        public String id, name, catId, parent, desc = "", logo = "", moderator = "";
        public final Set<String> members = new LinkedHashSet<>();
    }

    public static final class Post {
        public String id, groupId, userId, reply = "0", text = "", photoId;
        public long fecha;
    }

    public static final class Photo {
        public String id, userId, prov, eventId, groupId, catId, title = "", desc = "", file;
        public long created;
    }

    public static final class Report {
        public String photoId, userId, cause = "", explanation = "";
        public long time;
    }

    public static final class Message {
        public String id, fromId, toId, replyId = "0", text = "";
        public long fecha;
        public boolean read, delFrom, delTo;
    }

    public static final class Device {
        public String idDevice, userId, prov, tipo;
        public long time;
    }

    public static final class Activity {
        public String prov, objeto, tipo, userId, idObj, nameObj, salida;
        public long time;
    }

    public static final class Medal {
        public String userId, reason;
        public int medal;
        public long date;
    }

    public static final class Plan {
        public String id, prov, catId, title, image = "", icon = "", weekdays = "", place = "", website = "", email = "",
                phone = "", city = "", address = "", country = "", desc = "", shortdesc = "";
        public double lat, lng;
        /** Each occurrence's start (seconds); duration gives the end. */
        public final List<Long> dates = new ArrayList<>();
        public long duration;
    }

    public static final class PlanCat {
        public String id, title, color, desc;
    }

    public static final class GeoOffer {
        public String id, prov;
        public final Map<String, String> f = new LinkedHashMap<>();
        public final List<String> catids = new ArrayList<>();
        public long start, end; // milliseconds
        public int featured;
    }

    public static final class FileData {
        public final String type;
        public final byte[] data;

        FileData(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    public final List<String> provinces = new ArrayList<>();
    public long adsEnabled;
    private final String configXmlRaw;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Event> events = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Medal> medals = new ArrayList<>();
    public final Map<String, Plan> plans = new LinkedHashMap<>();
    public final Map<String, PlanCat> planCats = new LinkedHashMap<>();
    public final Map<String, GeoOffer> offers = new LinkedHashMap<>();
    public final Map<String, FileData> files = new HashMap<>();
    /** Password-recovery requests (e-mail addresses), in order. */
    public final List<String> recoveries = new ArrayList<>();
    public final Map<String, String> texts = new HashMap<>();

    Store(BackendServer server) {
        this.server = server;
        configXmlRaw = new String(seed("config.xml"), StandardCharsets.UTF_8);
        readProvinces();
        loadSeed();
    }

    // ---------- helpers ----------

    public static long now() { return System.currentTimeMillis() / 1000L; }

    public String newId() { return String.valueOf(++seq); }

    /** "yyyy-MM-dd HH:mm:ss" in the local time zone, from seconds. */
    public static String fmt(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(secs * 1000L));
    }

    public static <T> List<T> page(List<T> all, int offset, int size) {
        if (offset < 0) offset = 0;
        if (offset >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + size)));
    }

    public static boolean empty(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    public String url(String path) { return server.url(path); }

    public String configXml() { return configXmlRaw.replace("{base}", server.base()); }

    public String issueToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    /** The first token of a user (seed users have a fixed one), or a new one. */
    public String tokenOf(User u) {
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(u.id)) return e.getKey();
        return issueToken(u);
    }

    public User authenticate(String username, String token) {
        if (username == null || token == null) return null;
        User u = byName(username);
        if (u == null || !u.activated) return null;
        return u.id.equals(tokens.get(token)) ? u : null;
    }

    public User user(String id) { return id == null ? null : users.get(id); }

    public User byName(String name) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    public User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public String nameOf(String userId) { User u = user(userId); return u == null ? "" : u.username; }

    public String avatarOf(String userId) { User u = user(userId); return u == null ? "" : url(u.avatar); }

    /** The user's settings in a province, created on first use. */
    public Conf conf(User u, String prov) {
        Conf c = u.confs.get(prov);
        if (c == null) {
            c = new Conf();
            c.prov = prov;
            u.confs.put(prov, c);
        }
        return c;
    }

    /** The "configuracion" array of the login and configuration replies. */
    public List<Object> configurations(User u) {
        List<Object> out = new ArrayList<>();
        for (Conf c : u.confs.values()) {
            out.add(Json.o().with("prov", c.prov).with("id", u.id).with("avatar", url(u.avatar))
                    .with("ajustes", c.ajustes).with("grupos", c.grupos).with("categorias", c.categorias)
                    .with("permisos", Json.o().with("permiso_crear_evento", true)
                            .with("permiso_editar_todos_eventos", u.editAll)
                            .with("permiso_moderar_imagenes", u.moderator)
                            .with("permiso_borrar_comentarios", u.moderator)
                            .with("permiso_evento_geokeda", u.moderator)));
        }
        return out;
    }

    public String storeFile(byte[] data, String type) {
        return storeFile(newId(), data, type);
    }

    /** Keeps an uploaded file, served at /files/<id>.jpg (or .png); returns that path. */
    public String storeFile(String id, byte[] data, String type) {
        String name = id + (type != null && type.contains("png") ? ".png" : ".jpg");
        files.put(name, new FileData(type == null || type.isEmpty() ? "image/jpeg" : type, data));
        return "/files/" + name;
    }

    public Photo addPhoto(User u, String prov, byte[] data, String type, String eventId, String groupId, String catId) {
        Photo p = new Photo();
        p.id = newId();
        p.userId = u.id;
        p.prov = prov;
        p.eventId = empty(eventId) ? null : eventId;
        p.groupId = empty(groupId) ? null : groupId;
        p.catId = empty(catId) ? null : catId;
        p.created = now();
        p.file = storeFile(p.id, data, type);
        photos.put(p.id, p);
        return p;
    }

    /** Removes a photo, its file, its reports and the links to it from comments and posts. */
    public void deletePhoto(Photo p) {
        photos.remove(p.id);
        files.remove(p.file.substring(p.file.lastIndexOf('/') + 1));
        reports.removeIf(x -> x.photoId.equals(p.id));
        for (Comment c : comments.values()) if (p.id.equals(c.photoId)) c.photoId = null;
        for (Post x : posts.values()) if (p.id.equals(x.photoId)) x.photoId = null;
    }

    /** The photo fields parsePhoto reads. */
    public Json.Obj photoJson(Photo p) {
        return Json.o().with("id_img", p.id).with("url_img", url(p.file)).with("url_img_mini", url(p.file))
                .with("user_id", p.userId).with("username", nameOf(p.userId));
    }

    public void activity(String prov, String objeto, String tipo, String userId, String idObj, String nameObj, String salida) {
        Activity a = new Activity();
        a.prov = prov;
        a.objeto = objeto;
        a.tipo = tipo;
        a.userId = userId;
        a.idObj = idObj;
        a.nameObj = nameObj;
        a.salida = salida;
        a.time = now();
        activities.add(a);
    }

    /** Points from what the user did: seed points + 10 per event created, 3 per comment, 2 per sign-up. */
    public int points(User u) {
        int pts = u.basePoints;
        for (Activity a : activities) {
            if (!a.userId.equals(u.id)) continue;
            pts += a.tipo.equals("creado") ? 10 : a.tipo.equals("comentado") ? 3 : 2;
        }
        return pts;
    }

    public int levelrank(User u) { return 1 + points(u) / 50; }

    /** {average, count} of the ratings others gave to this user's events. */
    public double[] ratingOf(User u) {
        double sum = 0;
        int n = 0;
        for (Event e : events.values()) {
            if (!e.authorId.equals(u.id)) continue;
            for (Rating r : e.ratings.values()) {
                sum += r.rating;
                n++;
            }
        }
        return new double[]{n == 0 ? 0 : sum / n, n};
    }

    public List<Medal> medalsOf(User u) {
        List<Medal> out = new ArrayList<>();
        for (Medal m : medals) if (m.userId.equals(u.id)) out.add(m);
        return out;
    }

    /** The category title of an event category: the name of the group linked to it. */
    public String catTitle(String catId) {
        for (Group g : groups.values()) if (g.catId.equals(catId)) return g.name;
        return "Otros";
    }

    public Group groupOfCat(String catId) {
        for (Group g : groups.values()) if (g.catId.equals(catId)) return g;
        return null;
    }

    public static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    // ---------- seed ----------

    /** Reads seed/<name> from the class path, else from stubs/backend/backend/seed/ under the project. */
    public static byte[] seed(String name) {
        try (InputStream in = Store.class.getResourceAsStream("seed/" + name)) {
            if (in != null) return BackendServer.readAll(in);
        } catch (Exception ignored) {
            // fall back to the source folder
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir", ".")).getAbsoluteFile());
        if (System.getProperty("basedir") != null) starts.add(new File(System.getProperty("basedir")).getAbsoluteFile());
        if (System.getProperty("maven.multiModuleProjectDirectory") != null)
            starts.add(new File(System.getProperty("maven.multiModuleProjectDirectory")).getAbsoluteFile());
        try {
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsoluteFile());
        } catch (URISyntaxException | RuntimeException ignored) {
            // no code source
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/backend/backend/seed/" + name);
                if (!f.isFile()) f = new File(d, "backend/seed/" + name);
                if (f.isFile()) {
                    try {
                        return Files.readAllBytes(f.toPath());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("seed file not found: " + name);
    }

    /** A '|'-separated table: the first non-comment line names the columns. */
    static List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : new String(seed(name), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\\|", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    private void readProvinces() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            org.w3c.dom.Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(configXmlRaw.getBytes(StandardCharsets.UTF_8)));
            NodeList paths = doc.getElementsByTagName("path");
            for (int i = 0; i < paths.getLength(); i++) provinces.add(paths.item(i).getTextContent().trim());
            NodeList ads = doc.getElementsByTagName("ads_enable");
            if (ads.getLength() > 0) adsEnabled = Long.parseLong(((Element) ads.item(0)).getTextContent().trim());
        } catch (Exception e) {
            throw new IllegalStateException("seed config.xml unreadable", e);
        }
    }

    /** Seconds of day-offset d at "HH:mm" local time. */
    static long at(int days, String hhmm) {
        LocalTime t = hhmm.isEmpty() ? LocalTime.NOON : LocalTime.parse(hhmm);
        return LocalDate.now().plusDays(days).atTime(t).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static boolean flag(String s) { return s.equals("1") || s.equalsIgnoreCase("true"); }

    private static int num(String s) { return s.isEmpty() ? 0 : Integer.parseInt(s); }

    private void loadSeed() {
        long now = now();
        for (Map<String, String> r : table("users.txt")) {
            User u = new User();
            u.id = r.get("id");
            u.username = r.get("username");
            u.email = r.get("email");
            u.password = r.get("password");
            u.sexo = r.get("sexo");
            u.edad = r.get("edad");
            u.deportes = r.get("deportes");
            u.ocios = r.get("ocios");
            u.localidad = r.get("localidad");
            u.nombre = r.get("nombre");
            u.avatar = "/img/avatar_" + u.username + ".png";
            u.moderator = flag(r.get("moderador"));
            u.editAll = flag(r.get("editar_todos"));
            u.activated = flag(r.get("activo"));
            u.usertype = u.moderator ? "Moderator" : "Registered";
            u.basePoints = num(r.get("puntos"));
            u.registerDate = now - 86400L * (30 + num(u.id) * 20);
            u.lastvisit = now - 3600L * num(u.id);
            for (String prov : csv(r.get("provincias"))) {
                Conf c = conf(u, prov);
                c.ajustes = r.get("ajustes");
                c.grupos = r.get("grupos");
                c.categorias = r.get("categorias");
            }
            users.put(u.id, u);
            tokens.put(r.get("token"), u.id);
        }
        for (Map<String, String> r : table("groups.txt")) {
            Group g = new Group();
            g.id = r.get("id");
            g.name = r.get("nombre");
            g.catId = r.get("catid");
            g.parent = r.get("padre");
            g.desc = r.get("descripcion");
            g.moderator = nameOf(r.get("moderador"));
            g.logo = "/img/group_" + g.id + ".png";
            g.members.addAll(csv(r.get("miembros")));
            groups.put(g.id, g);
        }
        for (Map<String, String> r : table("events.txt")) {
            Event e = new Event();
            e.id = r.get("id");
            e.prov = r.get("prov");
            e.authorId = r.get("autor");
            e.catId = r.get("catid");
            e.title = r.get("titulo");
            e.content = r.get("contenido");
            e.location = r.get("lugar");
            e.lat = r.get("lat").isEmpty() ? null : Double.valueOf(r.get("lat"));
            e.lng = r.get("lng").isEmpty() ? null : Double.valueOf(r.get("lng"));
            e.start = at(num(r.get("dias")), r.get("hora"));
            e.created = Math.min(now, e.start) - 3 * 86400L;
            e.rsvpMax = num(r.get("rsvp_max"));
            e.nivel = r.get("nivel");
            e.edad = r.get("edad");
            e.punto = r.get("punto");
            for (String a : csv(r.get("asistentes"))) {
                String[] kv = a.split(":");
                e.rsvp.put(kv[0], Integer.valueOf(kv[1]));
            }
            events.put(e.id, e);
            seedActivity(e.prov, "Evento", "creado", e.authorId, e.id, e.title, e.title, e.created);
            for (Map.Entry<String, Integer> a : e.rsvp.entrySet())
                if (a.getValue() == 1 && !a.getKey().equals(e.authorId))
                    seedActivity(e.prov, "Evento", "apunta", a.getKey(), e.id, e.title, "", e.created + 3600);
        }
        for (Map<String, String> r : table("comments.txt")) {
            Comment c = new Comment();
            c.id = r.get("id");
            c.eventId = r.get("evento");
            c.userId = r.get("usuario");
            c.text = r.get("texto");
            c.created = now - 3600L * num(r.get("horas_atras"));
            comments.put(c.id, c);
            Event e = events.get(c.eventId);
            seedActivity(e.prov, "Evento", "comentado", c.userId, e.id, e.title, c.text, c.created);
        }
        for (Map<String, String> r : table("ratings.txt")) {
            Rating rt = new Rating();
            rt.userId = r.get("usuario");
            rt.rating = Double.parseDouble(r.get("rating"));
            rt.comment = r.get("comentario");
            rt.time = now - 86400L;
            events.get(r.get("evento")).ratings.put(rt.userId, rt);
        }
        for (Map<String, String> r : table("medals.txt")) {
            Medal m = new Medal();
            m.userId = r.get("usuario");
            m.medal = num(r.get("medalla"));
            m.date = now - 86400L * num(r.get("dias_atras"));
            m.reason = r.get("motivo");
            medals.add(m);
        }
        for (Map<String, String> r : table("plancats.txt")) {
            PlanCat c = new PlanCat();
            c.id = r.get("id");
            c.title = r.get("titulo");
            c.color = r.get("color");
            c.desc = r.get("desc");
            planCats.put(c.id, c);
        }
        for (Map<String, String> r : table("plans.txt")) {
            Plan p = new Plan();
            p.id = r.get("id");
            p.prov = r.get("prov");
            p.catId = r.get("catid");
            p.title = r.get("titulo");
            for (String d : csv(r.get("dias"))) p.dates.add(at(Integer.parseInt(d), r.get("hora_inicio")));
            p.duration = at(0, r.get("hora_fin")) - at(0, r.get("hora_inicio"));
            p.place = r.get("lugar");
            p.address = r.get("direccion");
            p.city = r.get("ciudad");
            p.country = "España";
            p.lat = Double.parseDouble(r.get("lat"));
            p.lng = Double.parseDouble(r.get("lng"));
            p.website = r.get("web");
            p.email = r.get("email");
            p.phone = r.get("telefono");
            p.weekdays = r.get("diasemana");
            p.desc = r.get("desc");
            p.shortdesc = r.get("corta");
            p.image = "/img/plan_" + p.id + ".png";
            p.icon = "/img/plancat_" + p.catId + ".png";
            plans.put(p.id, p);
        }
        for (Map<String, String> r : table("geooffers.txt")) {
            GeoOffer o = new GeoOffer();
            o.id = r.get("id_cupon");
            o.prov = r.get("prov");
            for (String k : Arrays.asList("id_cupon", "merchant_id", "name_merchant", "descripcion_merchant", "address",
                    "website", "phone", "name_cupon", "type_cupon", "coupon_code", "coupon_code_link",
                    "short_description", "description"))
                o.f.put(k, r.get(k));
            o.f.put("logo_merchant", "/img/merchant_" + r.get("merchant_id") + ".png");
            o.f.put("printable_coupon", r.get("type_cupon").equals("printable_coupon") ? "/img/coupon_" + o.id + ".png" : "");
            o.catids.addAll(csv(r.get("catid")));
            o.start = at(num(r.get("dias_inicio")), "00:00") * 1000L;
            o.end = at(num(r.get("dias_fin")), "23:59") * 1000L;
            o.featured = num(r.get("featured"));
            offers.put(o.id, o);
        }
        for (String t : Arrays.asList("ayuda", "condiciones", "condiciones_eventos"))
            texts.put(t, new String(seed(t + ".html"), StandardCharsets.UTF_8));
        Collections.sort(activities, (a, b) -> Long.compare(a.time, b.time));
    }

    private void seedActivity(String prov, String objeto, String tipo, String userId, String idObj, String nameObj, String salida, long time) {
        activity(prov, objeto, tipo, userId, idObj, nameObj, salida);
        activities.get(activities.size() - 1).time = time;
    }
}
