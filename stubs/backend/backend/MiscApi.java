/*
 * Part of the stand-in of the app's backend server: plans (agenda), geo offers, community
 * (activity feed, notifications, top members), configuration and notification settings, info
 * texts (help, terms of use, create-event terms), photo moderation, the pseudo-id call and
 * ads/enabled.
 */
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class MiscApi {

    static void register(BackendServer s) {
        s.openGet("/ads/enabled", r -> new Resp(200, "application/json; charset=utf-8",
                String.valueOf(r.st.adsEnabled).getBytes(StandardCharsets.UTF_8)));
        s.post("/usuario/{prov}/uniquepsuedoidand", MiscApi::pseudoId);
        s.get("/notificacion/{prov}/configuracion", MiscApi::configuration);
        s.post("/notificacion/{prov}/configuracion", MiscApi::setNotifications);
        s.post("/notificacion/{prov}/conf_grupos_categorias", MiscApi::setGroupsCategories);
        s.get("/agenda/{prov}", MiscApi::plans);
        s.get("/agenda/{prov}/categorias", MiscApi::planCategories);
        s.get("/agenda/{prov}/{id}", MiscApi::plan);
        s.get("/geochollos/{prov}", MiscApi::offers);
        s.get("/eventos/{prov}/actividad", MiscApi::activity);
        s.get("/usuario/{prov}/top", MiscApi::top);
        s.get("/usuario/{prov}/notificaciones", MiscApi::notifications);
        s.get("/usuario/{prov}/ayuda", r -> Resp.json(Json.o().with("ayuda", r.st.texts.get("ayuda"))));
        s.get("/usuario/{prov}/condiciones", r -> Resp.json(Json.o().with("condiciones", r.st.texts.get("condiciones"))));
        s.get("/eventos/{prov}/condiciones_eventos",
                r -> Resp.json(Json.o().with("condiciones_eventos", r.st.texts.get("condiciones_eventos"))));
        s.get("/moderacion/{prov}/imagenes", MiscApi::reported);
        s.post("/moderacion/{prov}/eliminar_modera", MiscApi::moderate);
    }

    // ---- pseudo id, configuration ----

    @SuppressWarnings("unchecked")
    private static Resp pseudoId(Req r) {
        Object o;
        try {
            o = Json.parse(new String(r.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            o = null;
        }
        if (!(o instanceof Map)) return Resp.json(400, Json.msg("JSON incorrecto"));
        Map<String, Object> m = (Map<String, Object>) o;
        Object id = m.get("phseudoID");
        if (id == null) return Resp.json(400, Json.msg("Falta phseudoID"));
        if (m.get("username") != null && !r.me.username.equalsIgnoreCase(String.valueOf(m.get("username"))))
            return Resp.json(403, Json.msg("sin permisos"));
        r.me.pseudoId = String.valueOf(id);
        return Resp.json(Json.o().with("mensaje", "ok").with("username", r.me.username).with("phseudoID", r.me.pseudoId));
    }

    private static Resp configuration(Req r) {
        r.st.conf(r.me, r.prov());
        return Resp.json(Json.o().with("configuracion", r.st.configurations(r.me)));
    }

    private static Resp setNotifications(Req r) {
        if (!r.ps("uid").equals(r.me.id)) return Resp.json(403, Json.msg("sin permisos"));
        String confi = r.ps("confi");
        if (!confi.matches("[01]{6}")) return Resp.json(400, Json.msg("Configuraci\u00f3n incorrecta"));
        r.st.conf(r.me, r.prov()).ajustes = confi;
        return Resp.ok();
    }

    private static Resp setGroupsCategories(Req r) {
        if (!r.ps("user").equalsIgnoreCase(r.me.username)) return Resp.json(403, Json.msg("sin permisos"));
        String confi = String.join(",", Store.csv(r.ps("confi")));
        if (!confi.matches("[0-9,]*")) return Resp.json(400, Json.msg("Configuraci\u00f3n incorrecta"));
        Store.Conf c = r.st.conf(r.me, r.prov());
        if (r.ps("tipo").equals("grupos")) c.grupos = confi;
        else if (r.ps("tipo").equals("categorias")) c.categorias = confi;
        else return Resp.json(400, Json.msg("Tipo incorrecto"));
        return Resp.ok();
    }

    // ---- plans ----

    private static long secs(Req r, String k) {
        try {
            return Long.parseLong(r.ps(k).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Resp plans(Req r) {
        long desde = secs(r, "desde"), hasta = secs(r, "hasta"), dia = secs(r, "dia");
        if (desde <= 0) desde = Store.now();
        List<String> cats = Store.csv(r.p("catid"));
        List<long[]> found = new ArrayList<>(); // {next occurrence, index}
        List<Store.Plan> all = new ArrayList<>(r.st.plans.values());
        for (int i = 0; i < all.size(); i++) {
            Store.Plan p = all.get(i);
            if (!p.prov.equals(r.prov()) || (!cats.isEmpty() && !cats.contains(p.catId))) continue;
            for (long d : p.dates) {
                boolean in = d + p.duration >= desde && (hasta <= 0 || d <= hasta)
                        && (dia <= 0 || (d >= dia && d < dia + 86400));
                if (in) {
                    found.add(new long[]{d, i});
                    break;
                }
            }
        }
        found.sort(Comparator.comparingLong(x -> x[0]));
        List<Object> lista = new ArrayList<>();
        for (long[] f : Store.page(found, Math.max(0, r.pi("pos_pag", 0)), r.pi("tam_pag", 10) > 0 ? r.pi("tam_pag", 10) : 10))
            lista.add(planJson(r, all.get((int) f[1]), f[0]));
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos", lista.size()).with("lista", lista));
    }

    private static Json.Obj planJson(Req r, Store.Plan p, long next) {
        Store.PlanCat c = r.st.planCats.get(p.catId);
        return Json.o().with("id", p.id).with("titulo", p.title).with("cat_id", p.catId)
                .with("cat_title", c == null ? "" : c.title).with("color_cat", c == null ? "#FFFFFF" : c.color)
                .with("image", r.st.url(p.image)).with("startdate", next).with("enddate", next + p.duration)
                .with("dates", new ArrayList<>(p.dates)).with("next_date", next).with("icon", r.st.url(p.icon))
                .with("weekdays", p.weekdays).with("place", p.place).with("website", p.website).with("email", p.email)
                .with("phone", p.phone).with("city", p.city).with("address", p.address).with("country", p.country)
                .with("lat", p.lat).with("lng", p.lng).with("desc", p.desc).with("shortdesc", p.shortdesc);
    }

    private static Resp plan(Req r) {
        Store.Plan p = r.st.plans.get(r.v("id"));
        if (p == null) return Resp.msg("No existe el plan");
        long now = Store.now(), next = p.dates.isEmpty() ? 0 : p.dates.get(p.dates.size() - 1);
        for (long d : p.dates) {
            if (d + p.duration >= now) {
                next = d;
                break;
            }
        }
        return Resp.json(planJson(r, p, next).with("mensaje", "ok"));
    }

    private static Resp planCategories(Req r) {
        List<Object> lista = new ArrayList<>();
        for (Store.PlanCat c : r.st.planCats.values())
            lista.add(Json.o().with("id", c.id).with("title", c.title).with("color", c.color).with("desc", c.desc));
        return Resp.json(Json.o().with("lista", lista));
    }

    // ---- geo offers ----

    private static Resp offers(Req r) {
        long nowMs = System.currentTimeMillis();
        List<Store.GeoOffer> found = new ArrayList<>();
        for (Store.GeoOffer o : r.st.offers.values())
            if (o.prov.equals(r.prov()) && o.end >= nowMs && o.start <= nowMs) found.add(o);
        found.sort((a, b) -> b.featured - a.featured);
        List<Object> lista = new ArrayList<>();
        for (Store.GeoOffer o : found) {
            Json.Obj j = Json.o();
            for (Map.Entry<String, String> e : o.f.entrySet())
                j.with(e.getKey(), e.getKey().equals("logo_merchant") || e.getKey().equals("printable_coupon")
                        ? r.st.url(e.getValue()) : e.getValue());
            lista.add(j.with("catid", new ArrayList<>(o.catids)).with("starting_date", o.start)
                    .with("ending_date", o.end).with("featured", o.featured));
        }
        return Resp.json(Json.o().with("mensaje", "ok").with("lista", lista));
    }

    // ---- community ----

    private static Resp activity(Req r) {
        List<Object> lista = entries(r, a -> true);
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("actividad", lista));
    }

    /** Other users' entries on events the asker attends (1 yes, 2 maybe) or follows, or on groups of theirs. */
    private static Resp notifications(Req r) {
        List<Object> lista = entries(r, a -> {
            if (a.userId.equals(r.me.id)) return false;
            Store.Event e = a.objeto.equals("Evento") ? r.st.events.get(a.idObj) : null;
            Store.Group g = a.objeto.equals("Grupo") ? r.st.groups.get(a.idObj) : null;
            return e != null && (e.rsvp.getOrDefault(r.me.id, 0) > 0 || e.followers.contains(r.me.id))
                    || g != null && g.members.contains(r.me.id);
        });
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("notificaciones", lista));
    }

    /** The province's entries that pass the filter, newest first, 10 a page from "pos". */
    private static List<Object> entries(Req r, Predicate<Store.Activity> filter) {
        List<Store.Activity> found = new ArrayList<>();
        for (int i = r.st.activities.size() - 1; i >= 0; i--) {
            Store.Activity a = r.st.activities.get(i);
            if (a.prov.equals(r.prov()) && filter.test(a)) found.add(a);
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> lista = new ArrayList<>();
        for (Store.Activity a : Store.page(found, r.pi("pos", 0), 10))
            lista.add(Json.o().with("objeto", a.objeto).with("tipo", a.tipo).with("username", r.st.nameOf(a.userId))
                    .with("userid", a.userId).with("actidate", a.time).with("salida", a.salida)
                    .with("id_objeto", a.idObj).with("name_objeto", a.nameObj).with("avatar", r.st.avatarOf(a.userId)));
        return lista;
    }

    private static Resp top(Req r) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : r.st.users.values()) if (u.activated && u.confs.containsKey(r.prov())) found.add(u);
        found.sort((a, b) -> r.st.points(b) - r.st.points(a));
        List<Object> lista = new ArrayList<>();
        for (Store.User u : Store.page(found, 0, 10)) {
            double[] rt = r.st.ratingOf(u);
            lista.add(Json.o().with("userid", u.id).with("username", u.username).with("levelrank", r.st.levelrank(u))
                    .with("medallas", r.st.medalsOf(u).size()).with("points", r.st.points(u))
                    .with("rating", rt[0]).with("count_rating", (int) rt[1]));
        }
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("top_usuarios", lista));
    }

    // ---- moderation ----

    private static Resp reported(Req r) {
        if (!r.me.moderator) return Resp.json(403, Json.msg("sin permisos"));
        List<Object> lista = new ArrayList<>();
        for (Store.Report rep : r.st.reports) {
            Store.Photo p = r.st.photos.get(rep.photoId);
            if (p == null || !r.prov().equals(p.prov)) continue;
            Store.Event e = p.eventId == null ? null : r.st.events.get(p.eventId);
            String gid = p.groupId;
            String catId = p.catId != null ? p.catId : e != null ? e.catId : null;
            if (gid == null && catId != null && r.st.groupOfCat(catId) != null) gid = r.st.groupOfCat(catId).id;
            Store.Group g = gid == null ? null : r.st.groups.get(gid);
            Json.Obj j = r.st.photoJson(p);
            if (e != null) j.with("eid", e.id).with("titulo", e.title);
            else if (g != null) j.with("titulo", g.name);
            lista.add(j.with("group_id", gid == null ? "0" : gid).with("username_reporta", r.st.nameOf(rep.userId))
                    .with("explicacion", rep.explanation).with("causa", rep.cause).with("fecha_reporte", rep.time)
                    .with("catid", catId == null ? "" : catId));
        }
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("imagenes_reportadas", lista));
    }

    /**
     * moderar=1 ("mark as moderated") dismisses the reports and the photo stays; without it
     * ("remove photo") the photo is deleted.
     */
    private static Resp moderate(Req r) {
        if (!r.me.moderator) return Resp.json(403, Json.msg("sin permisos"));
        Store.Photo p = r.st.photos.get(r.ps("id_img"));
        if (p == null) return Resp.msg("imagen no encontrada");
        if (r.ps("moderar").equals("1")) r.st.reports.removeIf(x -> x.photoId.equals(p.id));
        else r.st.deletePhoto(p);
        return Resp.ok();
    }

    private MiscApi() {}
}
