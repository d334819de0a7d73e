/*
 * Part of the stand-in of the app's backend server: users: profile view and edit,
 * avatar upload, the user's groups (full or ids only), block / unblock.
 */
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import java.util.ArrayList;
import java.util.List;

final class UserApi {

    static void register(BackendServer s) {
        s.get("/usuario/{prov}", UserApi::profile);
        s.post("/usuario/{prov}/editar", UserApi::edit);
        s.post("/usuario/{prov}/avatar", UserApi::avatar);
        s.get("/grupo/{prov}/misgrupos", UserApi::groups);
        s.post("/usuario/{prov}/bloqueo", UserApi::block);
        s.post("/usuario/{prov}/desbloqueo", UserApi::unblock);
    }

    private static Store.User target(Req r, String key) {
        String id = r.p(key);
        return Store.empty(id) ? r.me : r.st.user(id);
    }

    private static Resp profile(Req r) {
        Store.User u = target(r, "otherid");
        if (u == null || !u.activated) return Resp.msg("No existe el perfil de usuario");
        List<Object> medals = new ArrayList<>();
        for (Store.Medal m : r.st.medalsOf(u))
            medals.add(Json.o().with("medaldate", m.date).with("medal", m.medal).with("reason", m.reason));
        double[] rt = r.st.ratingOf(u);
        return Resp.json(Json.o().with("mensaje", "ok").with("id", u.id).with("username", u.username)
                .with("usertype", u.usertype).with("registerDate", u.registerDate).with("lastvisitDate", u.lastvisit)
                .with("avatar", r.st.url(u.avatar)).with("cb_sexo", sexo(u.sexo)).with("cb_edad", u.edad)
                .with("cb_deportesfavoritos", u.deportes).with("cb_ocios", u.ocios).with("cb_localidad", u.localidad)
                .with("points", String.valueOf(r.st.points(u))).with("levelrank", r.st.levelrank(u))
                .with("NumMedallas", medals.size()).with("medallas", medals)
                .with("rating_user", rt[0]).with("count_rating", (int) rt[1])
                .with("blocked", r.me.blocked.contains(u.id)));
    }

    /** The app sends "Femenino" / "Masculino" and shows a profile as female only for "Fem.". */
    static String sexo(String stored) {
        if (Store.empty(stored)) return "";
        return stored.equals("Femenino") ? "Fem." : stored.equals("Masculino") ? "Masc." : stored;
    }

    private static Resp edit(Req r) {
        Store.User u = r.me;
        if (r.p("edad") != null) u.edad = r.ps("edad");
        if (r.p("sexo") != null) u.sexo = r.ps("sexo");
        if (r.p("localidad") != null) u.localidad = r.ps("localidad");
        if (r.p("deportes") != null) u.deportes = r.ps("deportes");
        if (r.p("ocios") != null) u.ocios = r.ps("ocios");
        return Resp.ok();
    }

    /** Stores the new avatar at once; the app's "done" answer is "Pendiente de aprobacion". */
    private static Resp avatar(Req r) {
        Part f = r.files.get("avatar");
        if (f == null || f.data.length == 0) return Resp.msg("Falta la imagen");
        r.me.avatar = r.st.storeFile(f.data, f.contentType);
        return Resp.msg("Pendiente de aprobacion");
    }

    private static Resp groups(Req r) {
        Store.User u = target(r, "otherid");
        if (u == null) return Resp.msg("No existe el perfil de usuario");
        List<Object> lista = new ArrayList<>();
        boolean idsOnly = r.ps("ids").equals("1");
        for (Store.Group g : r.st.groups.values()) {
            if (!g.members.contains(u.id)) continue;
            lista.add(idsOnly ? g.id : GroupApi.groupJson(r, g, r.me));
        }
        return Resp.json(idsOnly ? Json.o().with("Grupos", lista)
                : Json.o().with("NumElementos", lista.size()).with("Grupos", lista));
    }

    private static Resp block(Req r) {
        if (!r.ps("blocker").equals(r.me.id) && !r.ps("blocker").equalsIgnoreCase(r.me.username))
            return Resp.msg("sin permisos");
        Store.User other = r.st.user(r.ps("blocked"));
        if (other == null) other = r.st.byName(r.ps("blocked"));
        if (other == null) return Resp.msg("No existe el perfil de usuario");
        if (other.id.equals(r.me.id)) return Resp.msg("sin permisos");
        if (!r.me.blocked.add(other.id)) return Resp.msg("Usuario ya bloqueado.");
        return Resp.ok();
    }

    private static Resp unblock(Req r) {
        if (!r.ps("blocker").equals(r.me.id) && !r.ps("blocker").equalsIgnoreCase(r.me.username))
            return Resp.msg("sin permisos");
        Store.User other = r.st.user(r.ps("blocked"));
        if (other == null) other = r.st.byName(r.ps("blocked"));
        if (other == null || !r.me.blocked.remove(other.id)) return Resp.msg("No existe el bloqueo.");
        return Resp.ok();
    }

    private UserApi() {}
}
