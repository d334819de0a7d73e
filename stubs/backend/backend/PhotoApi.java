/*
 * Part of the stand-in of the app's backend server: photos: multipart
 * upload (files served back at /files/<id>.jpg on this server), event and group photo lists,
 * group albums, my albums, delete own photo, report a photo once per user.
 */
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PhotoApi {

    static void register(BackendServer s) {
        s.post("/imagenes/{prov}/imagen", PhotoApi::upload);
        s.get("/imagenes/{prov}/imagenes", PhotoApi::list);
        s.get("/imagenes/{prov}/albumes", PhotoApi::albums);
        s.post("/imagenes/{prov}/eliminar", PhotoApi::remove);
        s.post("/imagenes/{prov}/img_reporte", PhotoApi::report);
        s.post("/usuario/{prov}/mialbum", PhotoApi::myAlbums);
    }

    private static List<Store.Photo> newestFirst(List<Store.Photo> l) {
        l.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Integer.parseInt(b.id) - Integer.parseInt(a.id));
        return l;
    }

    private static Resp upload(Req r) {
        Store.Event e = null;
        Store.Group g = null;
        if (!Store.empty(r.p("eid"))) {
            e = r.st.events.get(r.p("eid"));
            if (e == null) return Resp.msg("No existe el evento");
        }
        if (!Store.empty(r.p("group_id"))) {
            g = r.st.groups.get(r.p("group_id"));
            if (g == null) return Resp.msg("El grupo no existe");
        }
        String catId = e != null ? e.catId : !Store.empty(r.p("catid")) ? r.p("catid") : g != null ? g.catId : null;
        List<Object> imgs = new ArrayList<>();
        for (int i = 0; r.files.containsKey("img[" + i + "]"); i++) {
            Part f = r.files.get("img[" + i + "]");
            Store.Photo p = r.st.addPhoto(r.me, r.prov(), f.data, f.contentType, e == null ? null : e.id, g == null ? null : g.id, catId);
            p.title = r.ps("title");
            p.desc = r.ps("description");
            imgs.add(r.st.photoJson(p));
        }
        if (imgs.isEmpty()) return Resp.msg("Falta la imagen");
        if (e != null || g != null)
            r.st.activity(r.prov(), e != null ? "Evento" : "Grupo", "comentado", r.me.id, e != null ? e.id : g.id,
                    e != null ? e.title : g.name, imgs.size() == 1 ? "Ha subido una foto" : "Ha subido " + imgs.size() + " fotos");
        return Resp.json(Json.o().with("mensaje", "ok").with("imagenes", imgs));
    }

    private static Resp list(Req r) {
        List<Store.Photo> found = new ArrayList<>();
        if (!Store.empty(r.p("eid"))) {
            for (Store.Photo p : r.st.photos.values()) if (r.p("eid").equals(p.eventId)) found.add(p);
        } else if (!Store.empty(r.p("group_id"))) {
            Store.Group g = r.st.groups.get(r.p("group_id"));
            if (g == null) return Resp.msg("El grupo no existe");
            for (Store.Photo p : r.st.photos.values())
                if (g.id.equals(p.groupId) || g.catId.equals(p.catId)) found.add(p);
        } else {
            return Resp.msg("Faltan datos");
        }
        int size = r.pi("tam_pag", 10) > 0 ? r.pi("tam_pag", 10) : 10;
        List<Object> lista = new ArrayList<>();
        for (Store.Photo p : Store.page(newestFirst(found), Math.max(0, r.pi("pos_pag", 0)), size)) lista.add(r.st.photoJson(p));
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos", lista.size()).with("imagenes", lista));
    }

    /** A group's albums: its own photos, and one album per event of its category with photos. */
    private static Resp albums(Req r) {
        Store.Group g = r.st.groups.get(r.ps("group_id"));
        if (g == null) return Resp.msg("El grupo no existe");
        List<Object> lista = new ArrayList<>();
        List<Store.Photo> own = new ArrayList<>();
        for (Store.Photo p : r.st.photos.values()) if (g.id.equals(p.groupId) && p.eventId == null) own.add(p);
        if (!own.isEmpty()) {
            lista.add(Json.o().with("title", g.name).with("event_start", 0).with("created_by_name", g.moderator)
                    .with("num_img", own.size()).with("img_portada_mini", r.st.url(newestFirst(own).get(0).file)));
        }
        for (Store.Event e : r.st.events.values()) {
            if (!e.catId.equals(g.catId) || !e.prov.equals(r.prov())) continue;
            List<Store.Photo> ps = new ArrayList<>();
            for (Store.Photo p : r.st.photos.values()) if (e.id.equals(p.eventId)) ps.add(p);
            if (ps.isEmpty()) continue;
            lista.add(Json.o().with("title", e.title).with("event_start", e.start).with("created_by_name", r.st.nameOf(e.authorId))
                    .with("num_img", ps.size()).with("img_portada_mini", r.st.url(newestFirst(ps).get(0).file)).with("eid", e.id));
        }
        if (lista.isEmpty()) return Resp.msg("Grupo sin albumes");
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos", lista.size()).with("albumes", lista));
    }

    private static Resp remove(Req r) {
        Store.Photo p = r.st.photos.get(r.ps("id_img"));
        if (p == null) return Resp.msg("imagen no encontrada");
        if (!p.userId.equals(r.me.id)) return Resp.msg("sin permisos");
        r.st.deletePhoto(p);
        return Resp.ok();
    }

    private static Resp report(Req r) {
        Store.Photo p = r.st.photos.get(r.ps("id_img"));
        if (p == null) return Resp.msg("imagen no encontrada");
        for (Store.Report x : r.st.reports)
            if (x.photoId.equals(p.id) && x.userId.equals(r.me.id)) return Resp.msg("Imagen ya reportada");
        Store.Report rep = new Store.Report();
        rep.photoId = p.id;
        rep.userId = r.me.id;
        rep.cause = r.ps("cause");
        rep.explanation = r.ps("explication");
        rep.time = Store.now();
        r.st.reports.add(rep);
        return Resp.ok();
    }

    /**
     * Without eid/group_id: the albums holding the user's photos (event albums and group albums,
     * 15 a page). With eid or group_id: the user's photos in that album.
     */
    private static Resp myAlbums(Req r) {
        int pos = Math.max(0, r.pi("pos", 0));
        List<Store.Photo> mine = new ArrayList<>();
        for (Store.Photo p : r.st.photos.values()) if (p.userId.equals(r.me.id)) mine.add(p);
        newestFirst(mine);
        if (!Store.empty(r.p("eid")) || !Store.empty(r.p("group_id"))) {
            List<Object> imgs = new ArrayList<>();
            List<Store.Photo> in = new ArrayList<>();
            for (Store.Photo p : mine) {
                if (!Store.empty(r.p("eid")) ? r.p("eid").equals(p.eventId) : (r.p("group_id").equals(p.groupId) && p.eventId == null))
                    in.add(p);
            }
            for (Store.Photo p : Store.page(in, pos, 15)) imgs.add(r.st.photoJson(p));
            return Resp.json(Json.o().with("NumElementos", imgs.size()).with("imagenes", imgs));
        }
        Map<String, List<Store.Photo>> byEvent = new LinkedHashMap<>(), byGroup = new LinkedHashMap<>();
        for (Store.Photo p : mine) {
            if (p.eventId != null) byEvent.computeIfAbsent(p.eventId, k -> new ArrayList<>()).add(p);
            else if (p.groupId != null) byGroup.computeIfAbsent(p.groupId, k -> new ArrayList<>()).add(p);
        }
        List<Object> eventos = new ArrayList<>(), grupos = new ArrayList<>();
        for (String eid : Store.page(new ArrayList<>(byEvent.keySet()), pos, 15)) {
            Store.Event e = r.st.events.get(eid);
            List<Store.Photo> ps = byEvent.get(eid);
            eventos.add(Json.o().with("eid", eid).with("title", e == null ? "" : e.title).with("cat_id", e == null ? "" : e.catId)
                    .with("event_start", e == null ? 0 : e.start).with("created_by_name", e == null ? "" : r.st.nameOf(e.authorId))
                    .with("num_img", ps.size()).with("img_portada_mini", r.st.url(ps.get(0).file)));
        }
        for (String gid : Store.page(new ArrayList<>(byGroup.keySet()), pos, 15)) {
            Store.Group g = r.st.groups.get(gid);
            List<Store.Photo> ps = byGroup.get(gid);
            grupos.add(Json.o().with("group_id", gid).with("name", g == null ? "" : g.name).with("event_start", 0)
                    .with("created_by_name", g == null ? "" : g.moderator).with("num_img", ps.size())
                    .with("img_portada_mini", r.st.url(ps.get(0).file)));
        }
        return Resp.json(Json.o().with("grupos", grupos).with("eventos", eventos));
    }

    private PhotoApi() {}
}
