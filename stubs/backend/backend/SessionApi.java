/*
 * Part of the stand-in of the app's backend server: session requests:
 * login, crea (signup), alta (sign up in a city with a social account), check_social,
 * recuperarpass, nuevo_dispositivo / eliminar_dispositivo (push devices).
 */
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Resp;

final class SessionApi {

    static void register(BackendServer s) {
        s.openPost("/usuario/{prov}/login", SessionApi::login);
        s.openPost("/usuario/{prov}/crea", SessionApi::signup);
        s.openPost("/usuario/{prov}/alta", SessionApi::alta);
        s.openPost("/usuario/{prov}/check_social", SessionApi::checkSocial);
        s.openPost("/usuario/{prov}/recuperarpass", SessionApi::recover);
        s.post("/notificacion/{prov}/nuevo_dispositivo", SessionApi::newDevice);
        s.post("/notificacion/{prov}/eliminar_dispositivo", SessionApi::removeDevice);
    }

    /** The login reply (ParserLogin), with a new token_api. */
    static Json.Obj loginJson(Req r, Store.User u) {
        r.st.conf(u, r.prov());
        u.lastvisit = Store.now();
        return Json.o().with("mensaje", "ok").with("id", u.id).with("username", u.username).with("email", u.email)
                .with("token_api", r.st.issueToken(u)).with("avatar", r.st.url(u.avatar))
                .with("cb_sexo", UserApi.sexo(u.sexo)).with("cb_edad", u.edad).with("cb_deportesfavoritos", u.deportes)
                .with("cb_ocios", u.ocios).with("cb_localidad", u.localidad)
                .with("configuracion", r.st.configurations(u));
    }

    private static Resp login(Req r) {
        String ident = r.ps("uident").trim();
        Store.User u = r.st.byName(ident);
        if (u == null) u = r.st.byEmail(ident);
        if (u == null || ident.isEmpty()) return Resp.msg("El usuario no existe o no est\u00e1 dado de alta");
        if (!u.password.equals(r.ps("contra"))) return Resp.msg("Contrase\u00f1a incorrecta");
        if (!u.activated) return Resp.msg("_NO_ACTIVATE");
        return Resp.json(loginJson(r, u));
    }

    private static Resp signup(Req r) {
        String nick = r.ps("nick").trim();
        String email = r.ps("email").trim();
        if (!nick.matches("[\\p{L}0-9_.-]{3,30}")) return Resp.msg("Username incorrecto");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Resp.msg("Email incorrecto");
        if (r.st.byName(nick) != null) return Resp.msg("El nombre de usuario pertenece a una cuenta ya existente.");
        if (r.st.byEmail(email) != null) return Resp.msg("El email pertenece a una cuenta ya existente.");
        boolean social = !Store.empty(r.p("id_social"));
        if (!social && r.ps("contra").isEmpty()) return Resp.msg("Contrase\u00f1a incorrecta");
        Store.User u = new Store.User();
        u.id = r.st.newId();
        u.username = nick;
        u.email = email;
        u.password = r.ps("contra");
        u.edad = r.ps("edad");
        u.sexo = r.ps("sexo");
        u.nombre = r.ps("nombre");
        u.pseudoId = r.p("uniquePsuedoID");
        u.socialId = social ? r.p("id_social") : null;
        u.platform = r.p("platform");
        u.avatar = Store.empty(r.p("avatar_social")) ? "/img/avatar_" + nick + ".png" : r.p("avatar_social");
        u.registerDate = Store.now();
        r.st.users.put(u.id, u);
        return Resp.json(loginJson(r, u));
    }

    /** Links a social account to the user with that e-mail (Basic credentials: email:social token). */
    private static Resp alta(Req r) {
        String email = r.ps("identi").trim();
        if (Store.empty(r.authUser) || Store.empty(r.authPass) || !r.authUser.equalsIgnoreCase(email))
            return Resp.json(401, Json.msg("No autorizado"));
        Store.User u = r.st.byEmail(email);
        if (u == null) return Resp.msg("El usuario no existe o no est\u00e1 dado de alta");
        if (!u.activated) return Resp.msg("_NO_ACTIVATE");
        if (!Store.empty(r.p("id_social"))) {
            u.socialId = r.p("id_social");
            u.platform = r.p("platform");
        }
        if (!Store.empty(r.p("avatar_social"))) u.avatar = r.p("avatar_social");
        return Resp.json(loginJson(r, u));
    }

    private static Resp checkSocial(Req r) {
        String id = r.ps("id_social");
        String platform = r.ps("platform");
        if (id.isEmpty()) return Resp.msg("NEWUSER");
        for (Store.User u : r.st.users.values()) {
            if (id.equals(u.socialId) && (platform.isEmpty() || platform.equalsIgnoreCase(u.platform))) {
                if (!u.activated) return Resp.msg("_NO_ACTIVATE");
                return Resp.json(loginJson(r, u));
            }
        }
        if (!r.ps("email").isEmpty() && r.st.byEmail(r.ps("email")) != null) return Resp.msg("_POSIBLE_ALTA_SOCIAL");
        return Resp.msg("NEWUSER");
    }

    private static Resp recover(Req r) {
        Store.User u = r.st.byEmail(r.ps("email").trim());
        if (u == null) return Resp.msg("El usuario no existe o no est\u00e1 dado de alta");
        r.st.recoveries.add(u.email);
        return Resp.ok();
    }

    private static Resp newDevice(Req r) {
        String id = r.ps("id_device");
        if (id.isEmpty()) return Resp.msg("Faltan datos");
        Store.Device d = new Store.Device();
        d.idDevice = id;
        d.userId = r.me.id;
        d.prov = r.prov();
        d.tipo = r.ps("tipo");
        d.time = Store.now();
        r.st.devices.put(id, d);
        return Resp.ok();
    }

    private static Resp removeDevice(Req r) {
        Store.Device d = r.st.devices.get(r.ps("id_device"));
        if (d == null || !d.userId.equals(r.me.id)) return Resp.msg("No existe el dispositivo");
        r.st.devices.remove(d.idDevice);
        return Resp.ok();
    }

    private SessionApi() {}
}
