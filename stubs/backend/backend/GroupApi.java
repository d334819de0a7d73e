/*
 * Part of the stand-in of the app's backend server: groups: lists by parent
 * category, detail, join/leave with member counts, members (paged), wall posts and replies with
 * an optional photo, edit/delete of own posts.
 */
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import java.util.ArrayList;
import java.util.List;

final class GroupApi {

    static void register(BackendServer s) {
        s.post("/grupo/{prov}/suscrip", GroupApi::join);
        s.post("/grupo/{prov}/Bsuscrip", GroupApi::leave);
        s.get("/grupo/{prov}/listaGrupos/{idcat}/{prim}", GroupApi::list);
        s.get("/grupo/{prov}/verGrupo/{gid}", GroupApi::detail);
        s.get("/grupo/{prov}/listaUsers/{gid}/{pos}", GroupApi::members);
        s.get("/grupo/{prov}/listaPosts/{gid}/{pos}", GroupApi::wall);
        s.post("/grupo/{prov}/newPostW", r -> post(r, false));
        s.post("/grupo/{prov}/replyPostW", r -> post(r, true));
        s.post("/grupo/{prov}/{idp}/post_editar", GroupApi::edit);
        s.post("/grupo/{prov}/{idp}/post_borrar", GroupApi::remove);
    }

    /** The group fields UtilParser.parseGroup reads; status 1 = the user is a member. */
    static Json.Obj groupJson(Req r, Store.Group g, Store.User viewer) {
        return Json.o().with("gid", g.id).with("nombre", g.name).with("urilogo", r.st.url(g.logo)).with("descip", g.desc)
                .with("grupopadre", g.parent).with("miembros", g.members.size()).with("moderador", g.moderator)
                .with("status", viewer != null && g.members.contains(viewer.id) ? 1 : 0);
    }

    private static int num(String s, int def) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Resp list(Req r) {
        List<Store.Group> found = new ArrayList<>();
        for (Store.Group g : r.st.groups.values()) if (g.parent.equals(r.v("idcat"))) found.add(g);
        List<Object> lista = new ArrayList<>();
        for (Store.Group g : Store.page(found, num(r.v("prim"), 0), 10)) lista.add(groupJson(r, g, r.me));
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("Grupos", lista));
    }

    private static Resp detail(Req r) {
        Store.Group g = r.st.groups.get(r.v("gid"));
        if (g == null) return Resp.msg("El grupo no existe");
        return Resp.json(groupJson(r, g, r.me).with("mensaje", "ok"));
    }

    private static Resp join(Req r) {
        Store.Group g = r.st.groups.get(r.ps("gid"));
        if (g == null) return Resp.msg("El grupo no existe");
        if (!g.members.add(r.me.id)) return Resp.msg("Usuario ya inscrito en ese grupo");
        r.st.activity(r.prov(), "Grupo", "apunta", r.me.id, g.id, g.name, "");
        return Resp.ok();
    }

    private static Resp leave(Req r) {
        Store.Group g = r.st.groups.get(r.ps("gid"));
        if (g == null) return Resp.msg("El grupo no existe");
        if (!g.members.remove(r.me.id)) return Resp.msg("Usuario no inscrito en ese grupo");
        return Resp.ok();
    }

    private static Resp members(Req r) {
        Store.Group g = r.st.groups.get(r.v("gid"));
        if (g == null) return Resp.msg("El grupo no existe");
        List<Object> lista = new ArrayList<>();
        for (String uid : Store.page(new ArrayList<>(g.members), num(r.v("pos"), 0), 10))
            lista.add(Json.o().with("uid", uid).with("nick", r.st.nameOf(uid)).with("avatar", r.st.avatarOf(uid)));
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("usuarios_grupo", lista));
    }

    private static Resp wall(Req r) {
        Store.Group g = r.st.groups.get(r.v("gid"));
        if (g == null) return Resp.msg("El grupo no existe");
        List<Store.Post> all = new ArrayList<>();
        for (Store.Post p : r.st.posts.values()) if (p.groupId.equals(g.id)) all.add(p);
        all.sort((a, b) -> a.fecha != b.fecha ? Long.compare(b.fecha, a.fecha) : Integer.parseInt(b.id) - Integer.parseInt(a.id));
        List<Object> lista = new ArrayList<>();
        for (Store.Post p : Store.page(all, num(r.v("pos"), 0), 10)) {
            Json.Obj j = Json.o().with("pid", p.id).with("uid", p.userId).with("nick", r.st.nameOf(p.userId))
                    .with("reply", p.reply).with("post", p.text).with("fecha", p.fecha).with("gid", p.groupId)
                    .with("avatar", r.st.avatarOf(p.userId));
            Store.Photo ph = p.photoId == null ? null : r.st.photos.get(p.photoId);
            if (ph != null)
                j.with("url_imagen_comentario", r.st.url(ph.file)).with("url_mini_imagen_comentario", r.st.url(ph.file))
                        .with("id_imagen", ph.id);
            lista.add(j);
        }
        return Resp.json(Json.o().with("mensaje", "ok").with("NumElementos", lista.size()).with("comentarios_grupo", lista));
    }

    private static Resp post(Req r, boolean reply) {
        Store.Group g = r.st.groups.get(r.ps("gid"));
        if (g == null) return Resp.msg("El grupo no existe");
        if (!g.members.contains(r.me.id)) return Resp.msg("Usuario no inscrito en ese grupo");
        Part img = r.files.get("img[0]");
        if (r.ps("text").trim().isEmpty() && img == null) return Resp.msg("Comentario vac\u00edo");
        Store.Post p = new Store.Post();
        if (reply) {
            Store.Post parent = r.st.posts.get(r.ps("pid"));
            if (parent == null || !parent.groupId.equals(g.id)) return Resp.msg("No existe el post");
            p.reply = parent.reply.equals("0") ? parent.id : parent.reply;
        }
        p.id = r.st.newId();
        p.groupId = g.id;
        p.userId = r.me.id;
        p.text = r.ps("text");
        p.fecha = Store.now();
        Json.Obj j = Json.o().with("mensaje", "ok").with("id", p.id);
        if (img != null) {
            Store.Photo ph = r.st.addPhoto(r.me, r.prov(), img.data, img.contentType, null, g.id, g.catId);
            ph.title = g.name;
            p.photoId = ph.id;
            j.putAll(r.st.photoJson(ph));
        }
        r.st.posts.put(p.id, p);
        r.st.activity(r.prov(), "Grupo", "comentado", r.me.id, g.id, g.name, p.text);
        return Resp.json(j);
    }

    private static Store.Post postOf(Req r) {
        return r.st.posts.get(r.p("id_comentario") != null ? r.p("id_comentario") : r.v("idp"));
    }

    private static Resp edit(Req r) {
        Store.Post p = postOf(r);
        if (p == null) return Resp.msg("ya no existe el comentario");
        if (!p.userId.equals(r.me.id)) return Resp.msg("sin permisos");
        p.text = r.ps("comment");
        return Resp.ok();
    }

    private static Resp remove(Req r) {
        Store.Post p = postOf(r);
        if (p == null) return Resp.msg("ya no existe el comentario");
        if (!p.userId.equals(r.me.id)) return Resp.msg("sin permisos");
        List<Store.Post> gone = new ArrayList<>();
        for (Store.Post x : r.st.posts.values()) if (x.id.equals(p.id) || x.reply.equals(p.id)) gone.add(x);
        for (Store.Post x : gone) {
            r.st.posts.remove(x.id);
            Store.Photo ph = x.photoId == null ? null : r.st.photos.get(x.photoId);
            if (ph != null) r.st.deletePhoto(ph);
        }
        return Resp.ok();
    }

    private GroupApi() {}
}
