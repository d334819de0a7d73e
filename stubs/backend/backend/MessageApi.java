/*
 * Part of the stand-in of the app's backend server: private messages: inbox,
 * outbox, one message, mark read, send, delete (per side), unread count.
 */
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import java.util.ArrayList;
import java.util.List;

final class MessageApi {

    static void register(BackendServer s) {
        s.get("/usuario/{prov}/mensajeprivado/{mid}", MessageApi::one);
        s.get("/usuario/{prov}/verMensajes/{prim}", r -> box(r, false));
        s.get("/usuario/{prov}/verMensajes_salida/{prim}", r -> box(r, true));
        s.post("/usuario/{prov}/mensaje_estado", MessageApi::mark);
        s.post("/usuario/{prov}/mensaje", MessageApi::send);
        s.get("/usuario/{prov}/noleidos", MessageApi::unread);
        s.post("/usuario/{prov}/mensaje_borrado", MessageApi::remove);
    }

    /** parseMessageUser fields; fromid for a received message, toid for a sent one. */
    private static Json.Obj messageJson(Req r, Store.Message m) {
        boolean received = m.toId.equals(r.me.id);
        String third = received ? m.fromId : m.toId;
        Json.Obj j = Json.o().with("mid", m.id);
        if (received) j.with("fromid", m.fromId);
        else j.with("toid", m.toId);
        return j.with("nick", r.st.nameOf(third)).with("replyid", m.replyId).with("text", m.text).with("fecha", m.fecha)
                .with("leido", m.read ? 1 : 0).with("avatar", r.st.avatarOf(third));
    }

    private static boolean visible(Req r, Store.Message m) {
        return (m.toId.equals(r.me.id) && !m.delTo) || (m.fromId.equals(r.me.id) && !m.delFrom);
    }

    private static Resp one(Req r) {
        Store.Message m = r.st.messages.get(r.v("mid"));
        if (m == null || !visible(r, m)) return Resp.msg("Identificador mensaje invalido");
        return Resp.json(Json.o().with("mensaje", "ok").with("privado", messageJson(r, m)));
    }

    private static Resp box(Req r, boolean outbox) {
        List<Store.Message> all = new ArrayList<>();
        for (Store.Message m : r.st.messages.values()) {
            if (outbox ? (m.fromId.equals(r.me.id) && !m.delFrom) : (m.toId.equals(r.me.id) && !m.delTo)) all.add(m);
        }
        all.sort((a, b) -> a.fecha != b.fecha ? Long.compare(b.fecha, a.fecha) : Integer.parseInt(b.id) - Integer.parseInt(a.id));
        int prim;
        try {
            prim = Math.max(0, Integer.parseInt(r.v("prim")));
        } catch (NumberFormatException e) {
            prim = 0;
        }
        List<Object> lista = new ArrayList<>();
        for (Store.Message m : Store.page(all, prim, 10)) lista.add(messageJson(r, m));
        return Resp.json(Json.o().with("NumElementos", lista.size()).with("privados_usuario", lista));
    }

    private static Resp mark(Req r) {
        Store.Message m = r.st.messages.get(r.ps("id_mens"));
        if (m == null || !m.toId.equals(r.me.id) || m.delTo) return Resp.msg("Identificador mensaje invalido");
        m.read = !r.ps("estado").equals("0");
        return Resp.ok();
    }

    /** ParserSendMessage reads "id" along with "mensaje" even when the message was not sent. */
    private static Resp sendMsg(String m) {
        return Resp.json(Json.o().with("mensaje", m).with("id", ""));
    }

    private static Resp send(Req r) {
        if (!r.ps("fromid").equals(r.me.id)) return sendMsg("No existe el usuario remitente");
        Store.User to = r.st.user(r.ps("toid"));
        if (to == null || !to.activated) return sendMsg("No existe el usuario destino");
        if (to.id.equals(r.me.id)) return sendMsg("No es posible enviarse un mensaje a si mismo");
        if (to.blocked.contains(r.me.id) || r.me.blocked.contains(to.id)) return sendMsg("Usuario bloqueado");
        if (r.ps("message").trim().isEmpty()) return sendMsg("Mensaje vac\u00edo");
        String reply = Store.empty(r.p("replyid")) ? "0" : r.p("replyid");
        if (!reply.equals("0") && !r.st.messages.containsKey(reply)) return sendMsg("Identificador mensaje invalido");
        Store.Message m = new Store.Message();
        m.id = r.st.newId();
        m.fromId = r.me.id;
        m.toId = to.id;
        m.replyId = reply;
        m.text = r.ps("message");
        m.fecha = Store.now();
        r.st.messages.put(m.id, m);
        return Resp.json(Json.o().with("mensaje", "ok").with("id", m.id));
    }

    private static Resp unread(Req r) {
        int n = 0;
        for (Store.Message m : r.st.messages.values()) if (m.toId.equals(r.me.id) && !m.delTo && !m.read) n++;
        return Resp.json(Json.o().with("mensaje", "ok").with("noleidos", n));
    }

    private static Resp remove(Req r) {
        Store.Message m = r.st.messages.get(r.ps("id_mens"));
        if (m == null || !visible(r, m)) return Resp.msg("Identificador mensaje invalido");
        if (m.toId.equals(r.me.id)) m.delTo = true;
        if (m.fromId.equals(r.me.id)) m.delFrom = true;
        if (m.delTo && m.delFrom) r.st.messages.remove(m.id);
        return Resp.ok();
    }

    private MessageApi() {}
}
