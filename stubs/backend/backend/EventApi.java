/*
 * Part of the stand-in of the app's backend server: events: list by province, dates
 * and category, detail with paged comments, create/edit, comments, RSVP and participants, follow,
 * recommendations, ratings, unpublish, and a user's events.
 */
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class EventApi {

    static void register(BackendServer s) {
        s.get("/eventos/{prov}", EventApi::list);
        s.post("/eventos/{prov}", EventApi::create);
        s.get("/eventos/{prov}/historial_ev", EventApi::ofUser);
        s.get("/eventos/{prov}/ev_recomendacion", EventApi::recommended);
        s.post("/eventos/{prov}/cancelar", EventApi::unpublish);
        s.get("/eventos/{prov}/{id}", EventApi::detail);
        s.post("/eventos/{prov}/{id}/editar", EventApi::edit);
        s.post("/eventos/{prov}/{id}/comentario", EventApi::comment);
        s.post("/eventos/{prov}/{id}/comentario_editar", EventApi::commentEdit);
        s.post("/eventos/{prov}/{id}/comentario_borrar", EventApi::commentRemove);
        s.post("/eventos/{prov}/{id}/asistir", EventApi::assist);
        s.get("/eventos/{prov}/{id}/asistir", EventApi::participants);
        s.get("/eventos/{prov}/{id}/rating_users", EventApi::ratings);
        s.post("/eventos/{prov}/{id}/votar_evento", EventApi::rate);
        s.post("/notificacion/{prov}/seguir_evento", EventApi::follow);
    }

    // ---- JSON ----

    static int attendees(Store.Event e) {
        int n = 0;
        for (int st : e.rsvp.values()) if (st == 1) n++;
        return n;
    }

    static List<Store.Comment> commentsOf(Store st, Store.Event e) {
        List<Store.Comment> out = new ArrayList<>();
        for (Store.Comment c : st.comments.values()) if (c.eventId.equals(e.id)) out.add(c);
        out.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Integer.parseInt(b.id) - Integer.parseInt(a.id));
        return out;
    }

    static int photosOf(Store st, Store.Event e) {
        int n = 0;
        for (Store.Photo p : st.photos.values()) if (e.id.equals(p.eventId)) n++;
        return n;
    }

    /** The event fields UtilParser.parserEvent reads. */
    static Json.Obj eventJson(Req r, Store.Event e) {
        List<Object> avatars = new ArrayList<>();
        for (Map.Entry<String, Integer> a : e.rsvp.entrySet())
            if (a.getValue() == 1 && avatars.size() < 4) avatars.add(Json.o().with("avatar", r.st.avatarOf(a.getKey())));
        return Json.o().with("id", e.id).with("created_by_name", r.st.nameOf(e.authorId)).with("created_by", e.authorId)
                .with("avatar", r.st.avatarOf(e.authorId)).with("cat_id", e.catId).with("cat_title", r.st.catTitle(e.catId))
                .with("event_start", Store.fmt(e.start)).with("location", e.location).with("titulo", e.title)
                .with("latitude", e.lat).with("longitude", e.lng).with("numero_inscritos", attendees(e))
                .with("numero_comentarios", commentsOf(r.st, e).size()).with("num_fotos", photosOf(r.st, e))
                .with("lista_avatares", avatars).with("published", e.published);
    }

    static Json.Obj commentJson(Req r, Store.Comment c) {
        Json.Obj j = Json.o().with("id", c.id).with("userid", c.userId).with("username", r.st.nameOf(c.userId))
                .with("comment", c.text).with("created", c.created).with("avatar", r.st.avatarOf(c.userId))
                .with("latitude", c.lat).with("longitude", c.lng);
        Store.Photo p = c.photoId == null ? null : r.st.photos.get(c.photoId);
        if (p != null)
            j.with("url_imagen_comentario", r.st.url(p.file)).with("url_mini_imagen_comentario", r.st.url(p.file))
                    .with("id_imagen", p.id);
        return j;
    }

    private static Store.Event event(Req r, String id) {
        return id == null ? null : r.st.events.get(id);
    }

    /**
     * A date bound sent by the app in seconds (milliseconds are scaled); absent or unreadable is -1.
     */
    static long bound(String raw) {
        long v;
        try {
            v = Long.parseLong(raw.trim());
        } catch (Exception e) {
            return -1;
        }
        if (v > 100000000000L) v /= 1000;
        return v;
    }

    private static boolean mayEdit(Req r, Store.Event e) {
        return e.authorId.equals(r.me.id) || r.me.editAll;
    }

    // ---- lists ----

    private static Resp list(Req r) {
        long desde = bound(r.ps("desde")), hasta = bound(r.ps("hasta"));
        List<String> cats = Store.csv(r.p("catid"));
        List<Store.Event> found = new ArrayList<>();
        for (Store.Event e : r.st.events.values()) {
            if (!e.prov.equals(r.prov()) || e.published < 0) continue;
            if (e.start < desde || (hasta >= 0 && e.start > hasta)) continue;
            if (!cats.isEmpty() && !cats.contains(e.catId)) continue;
            found.add(e);
        }
        found.sort(Comparator.comparingLong(e -> e.start));
        List<Object> lista = new ArrayList<>();
        for (Store.Event e : found) lista.add(eventJson(r, e));
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos", lista.size()).with("lista", lista));
    }

    private static Resp ofUser(Req r) {
        String other = Store.empty(r.p("otherid")) ? r.me.id : r.p("otherid");
        if (r.st.user(other) == null) return Resp.msg("No existe el perfil de usuario");
        List<String> cats = Store.csv(r.p("catid"));
        long now = Store.now();
        List<Store.Event> next = new ArrayList<>(), past = new ArrayList<>();
        for (Store.Event e : r.st.events.values()) {
            if (!e.prov.equals(r.prov())) continue;
            if (!e.authorId.equals(other) && !Integer.valueOf(1).equals(e.rsvp.get(other))) continue;
            if (e.published < 0 && !r.me.id.equals(e.authorId)) continue;
            if (!cats.isEmpty() && !cats.contains(e.catId)) continue;
            (e.start >= now ? next : past).add(e);
        }
        next.sort(Comparator.comparingLong(e -> e.start));
        past.sort((a, b) -> Long.compare(b.start, a.start));
        int pos = Math.max(0, r.pi("pos", 0));
        List<Object> ln = new ArrayList<>(), lp = new ArrayList<>();
        for (Store.Event e : Store.page(next, pos, 10)) ln.add(eventJson(r, e));
        for (Store.Event e : Store.page(past, pos, 10)) lp.add(eventJson(r, e));
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos_prox", ln.size()).with("lista_proximos", ln)
                .with("NumElementos_pas", lp.size()).with("lista_pasados", lp));
    }

    private static Resp recommended(Req r) {
        String eid = r.ps("eid"), cat = r.ps("catid"), creator = r.ps("idcreador");
        long now = Store.now();
        List<Store.Event> found = new ArrayList<>();
        for (Store.Event e : r.st.events.values()) {
            if (!e.prov.equals(r.prov()) || e.published < 0 || e.start < now || e.id.equals(eid)) continue;
            if (e.catId.equals(cat) || e.authorId.equals(creator)) found.add(e);
        }
        found.sort(Comparator.comparingLong(e -> e.start));
        List<Object> lista = new ArrayList<>();
        for (Store.Event e : Store.page(found, 0, 10)) lista.add(eventJson(r, e));
        return Resp.json(Json.o().with("NumElementos_recomendados", lista.size()).with("lista_recomendados", lista));
    }

    // ---- detail ----

    private static Resp detail(Req r) {
        Store.Event e = event(r, r.v("id"));
        if (e == null) return Resp.msg("No existe el evento");
        List<Object> cs = new ArrayList<>();
        for (Store.Comment c : Store.page(commentsOf(r.st, e), Math.max(0, r.pi("pos", 0)), 10)) cs.add(commentJson(r, c));
        double sum = 0;
        for (Store.Rating rt : e.ratings.values()) sum += rt.rating;
        Store.Rating mine = e.ratings.get(r.me.id);
        Store.User author = r.st.user(e.authorId);
        Json.Obj j = eventJson(r, e).with("mensaje", "ok").with("content", e.content).with("created", Store.fmt(e.created))
                .with("status", e.rsvp.containsKey(r.me.id) ? e.rsvp.get(r.me.id) : -1)
                .with("siguiendo", e.followers.contains(r.me.id) ? 1 : 0)
                .with("rating", e.ratings.isEmpty() ? 0.0 : sum / e.ratings.size())
                .with("created_by_rating", author == null ? 0.0 : r.st.ratingOf(author)[0])
                .with("count_rating", e.ratings.size())
                .with("params", Json.o().with("rsvp_date", e.rsvpDate).with("rsvp_max", e.rsvpMax)
                        .with("comment_allow", e.commentAllow).with("moreinfo_nivel", e.nivel).with("moreinfo_edad", e.edad)
                        .with("moreinfo_punto_de_encuentro", e.punto).with("rsvp_allow", e.rsvpAllow)
                        .with("comment_emailowner", e.commentEmailOwner))
                .with("comentarios", cs);
        if (mine != null) j.with("my_rating", mine.rating);
        return Resp.json(j);
    }

    // ---- create / edit ----

    /** Copies the create/edit form fields into the event; returns an error text or null. */
    private static String fill(Req r, Store.Event e) {
        if (r.p("title") != null) e.title = r.ps("title").trim();
        if (r.p("catid") != null) e.catId = r.ps("catid").trim();
        if (r.p("event_start") != null) {
            long start = bound(r.ps("event_start"));
            if (start < 0) return "Fecha incorrecta";
            e.start = start;
        }
        if (r.p("location") != null) e.location = r.ps("location");
        if (r.p("content") != null) e.content = r.ps("content");
        if (r.p("latitude") != null || r.p("longitude") != null) {
            try {
                e.lat = Double.valueOf(r.ps("latitude"));
                e.lng = Double.valueOf(r.ps("longitude"));
            } catch (NumberFormatException ex) {
                e.lat = null;
                e.lng = null;
            }
        }
        if (r.p("rsvp_allow") != null) e.rsvpAllow = r.pi("rsvp_allow", 1);
        if (r.p("rsvp_max") != null) e.rsvpMax = Math.max(0, r.pi("rsvp_max", 0));
        if (r.p("rsvp_date") != null) e.rsvpDate = bound(r.ps("rsvp_date")) < 0 ? "" : String.valueOf(bound(r.ps("rsvp_date")));
        if (r.p("comment_allow") != null) e.commentAllow = r.pi("comment_allow", 1);
        if (r.p("comment_emailowner") != null) e.commentEmailOwner = r.pi("comment_emailowner", 0);
        if (r.p("moreinfo_nivel") != null) e.nivel = r.ps("moreinfo_nivel");
        if (r.p("moreinfo_edad") != null) e.edad = r.ps("moreinfo_edad");
        if (r.p("moreinfo_punto_de_encuentro") != null) e.punto = r.ps("moreinfo_punto_de_encuentro");
        if (Store.empty(e.title) || Store.empty(e.catId) || e.start <= 0) return "Faltan datos del evento";
        return null;
    }

    private static Resp create(Req r) {
        Store.Event e = new Store.Event();
        e.id = r.st.newId();
        e.prov = r.prov();
        e.authorId = r.me.id;
        e.created = Store.now();
        String err = fill(r, e);
        if (err != null) return Resp.msg(err);
        e.rsvp.put(r.me.id, 1);
        r.st.events.put(e.id, e);
        r.st.activity(e.prov, "Evento", "creado", r.me.id, e.id, e.title, e.title);
        return Resp.json(Json.o().with("mensaje", "ok").with("eid", e.id));
    }

    private static Resp edit(Req r) {
        Store.Event e = event(r, r.p("id") != null ? r.p("id") : r.v("id"));
        if (e == null) return Resp.msg("El evento a editar no existe");
        if (!mayEdit(r, e)) return Resp.msg("sin permisos");
        Store.Event copy = new Store.Event();
        copy.title = e.title;
        copy.catId = e.catId;
        copy.start = e.start;
        String err = fill(r, copy);
        if (err != null) return Resp.msg(err);
        fill(r, e);
        return Resp.ok();
    }

    // ---- comments ----

    private static Resp comment(Req r) {
        Store.Event e = event(r, r.p("eid") != null ? r.p("eid") : r.v("id"));
        if (e == null) return Resp.msg("No existe el evento");
        if (e.commentAllow == 0) return Resp.msg("sin permisos");
        Part img = r.files.get("img[0]");
        if (r.ps("comment").trim().isEmpty() && img == null) return Resp.msg("Comentario vac\u00edo");
        Store.Comment c = new Store.Comment();
        c.id = r.st.newId();
        c.eventId = e.id;
        c.userId = r.me.id;
        c.text = r.ps("comment");
        c.created = Store.now();
        if (r.p("latitude") != null && r.p("longitude") != null) {
            c.lat = r.ps("latitude");
            c.lng = r.ps("longitude");
        }
        Json.Obj j = Json.o().with("mensaje", "ok").with("id", c.id);
        if (img != null) {
            Store.Photo p = r.st.addPhoto(r.me, e.prov, img.data, img.contentType, e.id, null, e.catId);
            p.title = e.title;
            c.photoId = p.id;
            j.putAll(r.st.photoJson(p));
        }
        r.st.comments.put(c.id, c);
        r.st.activity(e.prov, "Evento", "comentado", r.me.id, e.id, e.title, c.text);
        if (!c.lat.isEmpty()) j.with("latitude", c.lat).with("longitude", c.lng);
        return Resp.json(j);
    }

    private static Store.Comment commentOf(Req r) {
        String id = r.p("id_comentario") != null ? r.p("id_comentario") : r.v("id");
        return r.st.comments.get(id);
    }

    private static Resp commentEdit(Req r) {
        Store.Comment c = commentOf(r);
        if (c == null) return Resp.msg("ya no existe el comentario");
        Store.Event e = r.st.events.get(c.eventId);
        if (!c.userId.equals(r.me.id) && (e == null || !e.authorId.equals(r.me.id))) return Resp.msg("sin permisos");
        if (r.p("comment") != null) c.text = r.ps("comment");
        if (r.p("latitude") != null && r.p("longitude") != null) {
            c.lat = r.ps("latitude");
            c.lng = r.ps("longitude");
        }
        return Resp.ok();
    }

    private static Resp commentRemove(Req r) {
        Store.Comment c = commentOf(r);
        if (c == null) return Resp.msg("ya no existe el comentario");
        Store.Event e = r.st.events.get(c.eventId);
        if (!c.userId.equals(r.me.id) && (e == null || !e.authorId.equals(r.me.id)) && !r.me.moderator)
            return Resp.msg("sin permisos");
        r.st.comments.remove(c.id);
        Store.Photo p = c.photoId == null ? null : r.st.photos.get(c.photoId);
        if (p != null) r.st.deletePhoto(p);
        return Resp.ok();
    }

    // ---- RSVP, follow ----

    private static Resp assist(Req r) {
        Store.Event e = event(r, r.p("id") != null ? r.p("id") : r.v("id"));
        if (e == null || e.published < 0) return Resp.msg("No existe el evento");
        int status = r.pi("status", -1);
        if (status < 0 || status > 2) return Resp.msg("Estado incorrecto");
        Integer before = e.rsvp.get(r.me.id);
        if (status == 1 && !Integer.valueOf(1).equals(before)) {
            if (e.rsvpAllow == 0) return Resp.msg("Inscripci\u00f3n cerrada");
            if (!e.rsvpDate.isEmpty() && Long.parseLong(e.rsvpDate) < Store.now()) return Resp.msg("Inscripci\u00f3n cerrada");
            if (e.rsvpMax > 0 && attendees(e) >= e.rsvpMax) return Resp.msg("Evento completo");
            r.st.activity(e.prov, "Evento", "apunta", r.me.id, e.id, e.title, "");
        }
        e.rsvp.put(r.me.id, status);
        return Resp.json(Json.o().with("mensaje", "ok").with("status", status));
    }

    private static Resp participants(Req r) {
        Store.Event e = event(r, r.v("id"));
        if (e == null) return Resp.msg("No existe el evento");
        List<Object> lista = new ArrayList<>();
        for (Map.Entry<String, Integer> a : e.rsvp.entrySet())
            if (a.getValue() == 1 || a.getValue() == 2)
                lista.add(Json.o().with("user_id", a.getKey()).with("username", r.st.nameOf(a.getKey()))
                        .with("avatar", r.st.avatarOf(a.getKey())).with("status", a.getValue()));
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos", lista.size()).with("asistentes", lista));
    }

    private static Resp follow(Req r) {
        Store.Event e = event(r, r.p("id_evento"));
        if (e == null) return Resp.json(404, Json.msg("No existe el evento"));
        if (r.ps("seguir").equals("1")) e.followers.add(r.me.id);
        else e.followers.remove(r.me.id);
        return Resp.ok();
    }

    private static Resp unpublish(Req r) {
        Store.Event e = event(r, r.p("eid"));
        if (e == null) return Resp.msg("No existe el evento");
        if (!mayEdit(r, e)) return Resp.msg("sin permisos");
        e.published = -1;
        return Resp.json(201, Json.msg("ok"));
    }

    // ---- ratings ----

    private static Json.Obj ratingJson(Req r, Store.Rating rt) {
        return Json.o().with("userid", rt.userId).with("username", r.st.nameOf(rt.userId))
                .with("avatar", r.st.avatarOf(rt.userId)).with("rating", rt.rating).with("comment", rt.comment);
    }

    private static Resp ratings(Req r) {
        Store.Event e = event(r, r.v("id"));
        if (e == null) return Resp.msg("No existe el evento");
        List<Store.Rating> all = new ArrayList<>(e.ratings.values());
        all.remove(e.ratings.get(r.me.id));
        all.sort((a, b) -> Long.compare(b.time, a.time));
        int size = r.pi("tam_pag", 10) > 0 ? r.pi("tam_pag", 10) : 10;
        List<Object> lista = new ArrayList<>();
        for (Store.Rating rt : Store.page(all, Math.max(0, r.pi("pos_pag", 0)), size)) lista.add(ratingJson(r, rt));
        Json.Obj j = Json.o().with("mensaje", "ok").with("puntuaciones", lista);
        Store.Rating mine = e.ratings.get(r.me.id);
        if (mine != null) j.with("mi_rating", ratingJson(r, mine));
        return Resp.json(j);
    }

    private static Resp rate(Req r) {
        Store.Event e = event(r, r.p("id") != null ? r.p("id") : r.v("id"));
        if (e == null) return Resp.msg("No existe el evento");
        if (e.authorId.equals(r.me.id)) return Resp.msg("_NOT_VOTE_YOURSELF");
        double rating;
        try {
            rating = Double.parseDouble(r.ps("rating"));
        } catch (NumberFormatException ex) {
            rating = 0;
        }
        if (rating <= 0 || rating > 5) return Resp.msg("_NOT_RATING");
        if (e.ratings.containsKey(r.me.id)) return Resp.msg("_ALREADY_VOTED");
        if (!Integer.valueOf(1).equals(e.rsvp.get(r.me.id))) return Resp.msg("_NOT_PARTICIPATE_EVENT");
        if (e.start > Store.now()) return Resp.msg("_VOTE_NOT_ALLOWED");
        Store.Rating rt = new Store.Rating();
        rt.userId = r.me.id;
        rt.rating = rating;
        rt.comment = r.ps("comment");
        rt.time = Store.now();
        e.ratings.put(rt.userId, rt);
        return Resp.ok();
    }

    private EventApi() {}
}
