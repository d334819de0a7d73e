/*
 * Turns single JSON records from server responses into the app's model objects, with one static
 * method per record type. The methods keep no state and do not depend on call order; the only
 * internal reuse is that parseProfile builds its medal list through parseMedal. Text fields mostly
 * go through getStringMapped, so a missing key or a JSON null becomes an empty string. Timestamps
 * arrive in seconds and are multiplied by 1000 into milliseconds, and optDouble's NaN for absent
 * numbers is replaced with 0.0. Required fields are read with getString, getInt or getLong, so a
 * missing key aborts the whole record with a JSONException.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Album;
import com.tortalor.geokeda.content.model.CategoryForPlans;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.GeoActivity;
import com.tortalor.geokeda.content.model.GeoOffer;
import com.tortalor.geokeda.content.model.Group;
import com.tortalor.geokeda.content.model.Medal;
import com.tortalor.geokeda.content.model.MessageUser;
import com.tortalor.geokeda.content.model.Photo;
import com.tortalor.geokeda.content.model.PhotoModerate;
import com.tortalor.geokeda.content.model.Plan;
import com.tortalor.geokeda.content.model.Post;
import com.tortalor.geokeda.content.model.UserGeneralList;
import com.tortalor.geokeda.content.model.UserRatings;
import com.tortalor.geokeda.content.model.UserThird;
import com.tortalor.geokeda.content.model.UserTopMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so nothing is shared between calls.
 */
public class UtilParser {

    /*
    Metodo para controlar los String nulos que vienen del servidor
     */
    public static String getStringMapped(final JSONObject obj, final String key) {
        // isNull is true both for an absent key and for one mapped to JSON null, so both cases
        // give an empty string and the result is never null.
        return obj.isNull(key) ? "" : obj.optString(key);
    }

    public static Event parserEvent(final JSONObject obj) throws JSONException {
        // A null record yields a null Event instead of throwing.
        if (obj == null)
            return null;


        double latitude = 0;
        double longitude = 0;


        // Coordinates are parsed only when both are non-null, so a record with just one of them
        // keeps 0 for both.
        if (!obj.isNull("latitude") && !obj.isNull("longitude")) {
            // The value is read as text and then parsed, so a numeric string such as "40.4" works;
            // non-numeric text throws NumberFormatException, which is not caught here.
            latitude = Double.parseDouble(UtilParser.getStringMapped(obj, "latitude"));
            longitude = Double.parseDouble(UtilParser.getStringMapped(obj, "longitude"));
        }

        List<String> avatarsInsc=new ArrayList<>();
        // Each element of lista_avatares is an object whose avatar field is collected in order; a
        // missing array, an empty array and non-object elements all simply add nothing.
        JSONArray jaAvatars=obj.optJSONArray("lista_avatares");
        if (jaAvatars!=null&&jaAvatars.length()>0){
            for (int i=0;i<jaAvatars.length();i++){
                JSONObject joAv=jaAvatars.optJSONObject(i);
                if (joAv!=null){
                   String avatarURL= getStringMapped(joAv, "avatar");
                    // A null or missing avatar comes back as an empty string, so it is still added
                    // and keeps its position in the list.
                    if (avatarURL!=null) avatarsInsc.add(avatarURL);
                }
            }
        }


        // id, created_by_name, created_by, cat_id, cat_title, event_start, titulo and the two
        // counters are required, while num_fotos and published default to 0 when absent.
        return new Event(obj.getString("id"),
                obj.getString("created_by_name"),
                obj.getString("created_by"), getStringMapped(obj, "avatar"),
                obj.getString("cat_id"),
                obj.getString("cat_title"),
                Utils.getMillis(obj.getString("event_start")),
                getStringMapped(obj, "location"),
                obj.getString("titulo"),
                latitude,
                longitude,
                obj.getInt("numero_inscritos"),
                obj.getInt("numero_comentarios"),
                obj.optInt("num_fotos"),avatarsInsc, obj.optInt("published"));
    }


    public static UserThird parseProfile(final JSONObject obj) throws JSONException {
        List<Medal> medals = new ArrayList<>();
        String points;
        // Missing or null points become the string "0" rather than the empty string
        // getStringMapped would give.
        if (obj.isNull("points")) {
            points = "0";
        } else
            points = obj.getString("points");


        // Medals are read only when the medallas key exists and NumMedallas is above zero; if
        // medallas is present but NumMedallas is missing, getInt throws.
        if (obj.has("medallas")) {
            if (obj.getInt("NumMedallas") > 0) {
                JSONArray jsonArrayMedals = obj.getJSONArray("medallas");
                int len = jsonArrayMedals.length();
                for (int i = 0; i < len; i++) {
                    Medal medal = parseMedal(jsonArrayMedals.getJSONObject(i));
                    // parseMedal returns null for entries without a medaldate, and those are
                    // skipped, so the list can be shorter than the array.
                    if (medal != null) {
                        medals.add(medal);
                    }
                }
            }
        }

        // The dates are seconds scaled to milliseconds, for example 1700 becomes 1700000, and an
        // absent date gives 0; a missing or non-numeric rating_user becomes 0.0 through the NaN
        // check.
        return new UserThird(obj.getString("id"),
                getStringMapped(obj, "username"),
                obj.optString("usertype"),
                obj.optLong("registerDate") * (long) 1000,
                obj.optLong("lastvisitDate") * (long) 1000,
                getStringMapped(obj, "avatar"),
                getStringMapped(obj, "cb_sexo"),
                getStringMapped(obj, "cb_edad"),
                getStringMapped(obj, "cb_deportesfavoritos"),
                getStringMapped(obj, "cb_ocios"),
                getStringMapped(obj, "cb_localidad"),
                points,
                obj.optInt("levelrank"),
                medals,
                Double.isNaN(obj.optDouble("rating_user"))?0.0:obj.optDouble("rating_user"),
                obj.optInt("count_rating"),obj.optBoolean("blocked")
        );
    }

    public static UserGeneralList parseEventParticipant(final JSONObject obj) throws JSONException {
        return new UserGeneralList(obj.getString("user_id"),
                getStringMapped(obj, "username"),
                getStringMapped(obj, "avatar"), obj.getInt("status"));
    }

    public static UserGeneralList parseGroupParticipant(final JSONObject obj) throws JSONException {
        // The group member feed carries no status, so the fourth argument is always 0.
        return new UserGeneralList(obj.getString("uid"),
                obj.getString("nick"),
                getStringMapped(obj, "avatar"),0);
    }

    public static Group parseGroup(final JSONObject obj) throws JSONException {
        // gid, miembros and status are required; the text fields fall back to empty strings.
        return new Group(obj.getString("gid"),
                getStringMapped(obj, "nombre"),
                getStringMapped(obj, "urilogo"),
                getStringMapped(obj, "descip"),
                getStringMapped(obj, "grupopadre"),
                obj.getInt("miembros"),
                getStringMapped(obj, "moderador"),
                obj.getInt("status"));
    }

    public static EventComment parseComment(final JSONObject obj)
            throws JSONException {

        // getStringMapped turns a missing coordinate into an empty string, which parseDouble
        // rejects.
        String lat_S = getStringMapped(obj, "latitude");
        String lng_S = getStringMapped(obj, "longitude");

        double lat = 0;
        double lng = 0;
        // The two parses share one try, so if latitude is "40.4" and longitude is missing, lat
        // stays 40.4 and lng stays 0; a bad latitude leaves both at 0.
        try {
            lat = Double.parseDouble(lat_S);
            lng = Double.parseDouble(lng_S);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // The comment id is optional here, but userid and created are required; created is scaled
        // from seconds to milliseconds.
        EventComment event = new EventComment(obj.optString("id"),
                obj.getString("userid"),
                getStringMapped(obj, "username"),
                getStringMapped(obj, "comment"),
                obj.getLong("created") * (long) 1000, getStringMapped(obj, "avatar"), lat, lng);
        // An attached image is built only when its URL is present and non-null; its other fields
        // use optString and become empty strings if absent, and its owner is the comment's author.
        if (!obj.isNull("url_imagen_comentario")) {
            event.photo = new Photo();
            event.photo.url_photo = obj.optString("url_imagen_comentario");
            event.photo.id = obj.optString("id_imagen");
            event.photo.url_photo_thumbnail = obj.optString("url_mini_imagen_comentario");
            event.photo.user_id = obj.optString("userid");
        }
        return event;
    }

    public static UserTopMember parseTopMembers(final JSONObject obj)
            throws JSONException {

        // points is required and read as a double, then truncated by intValue, so 12.9 is stored
        // as 12.
        Double points = obj.getDouble("points");

        // The third constructor argument is always an empty string, while levelrank and medallas
        // are required integers.
        return new UserTopMember(obj.getString("userid"),
                getStringMapped(obj, "username"),
                "",
                obj.getInt("levelrank"),
                obj.getInt("medallas"),
                points.intValue(),
                Double.isNaN(obj.optDouble("rating"))?0.0:obj.optDouble("rating"),
                obj.optInt("count_rating"));
    }

    public static MessageUser parseMessageUser(final JSONObject obj) throws JSONException {

        String idThirdUser = "";

        // fromid takes precedence over toid; has is true even for a JSON null, so a null fromid
        // gives an empty string without looking at toid, and with neither key the id stays empty.
        if (obj.has("fromid")) {
            idThirdUser = getStringMapped(obj, "fromid");
        } else {
            if (obj.has("toid")) {
                idThirdUser = getStringMapped(obj, "toid");
            }
        }
        // mid, fecha and leido are required; fecha is scaled from seconds to milliseconds.
        return new MessageUser(obj.getString("mid"),
                idThirdUser, getStringMapped(obj, "nick"),
                getStringMapped(obj, "replyid"),
                getStringMapped(obj, "text"),
                obj.getLong("fecha") * (long) 1000,
                Utils.intToBoolean(obj.getInt("leido")),
                getStringMapped(obj, "avatar"));
    }

    public static Photo parsePhoto(final JSONObject obj) throws JSONException {

        Photo photo = new Photo();
        // Every field is read with optString, so absent keys give empty strings.
        photo.id = obj.optString("id_img");
        photo.url_photo = obj.optString("url_img");
        photo.url_photo_thumbnail = obj.optString("url_img_mini");
        photo.user_id = obj.optString("user_id");
        photo.username=obj.optString("username");
        return photo;
    }


    public static PhotoModerate parsePhotoModerate(final JSONObject obj) throws JSONException {
        PhotoModerate photo = new PhotoModerate();
        photo.id = obj.optString("id_img");
        photo.url_photo = obj.optString("url_img");
        photo.url_photo_thumbnail = obj.optString("url_img_mini");
        photo.user_id = obj.optString("user_id");
        // eid and titulo are assigned only when present and non-null, so otherwise they keep the
        // value PhotoModerate starts with.
        if (obj.has("eid") && !obj.isNull("eid")) photo.eid = obj.optString("eid");
        if (obj.has("titulo")&& !obj.isNull("titulo")) photo.titulo = obj.optString("titulo");
        photo.group_id = obj.optString("group_id");
        photo.username_reporta = obj.optString("username_reporta");
        photo.explicacion = obj.optString("explicacion");
        photo.causa = obj.optString("causa");
        // A missing report date stays 0; otherwise seconds become milliseconds.
        photo.fecha_reporte = obj.optLong("fecha_reporte") * 1000;
        photo.cat_id=obj.optString("catid");
        return photo;
    }

    public static Album parseAlbum(final JSONObject obj) throws JSONException {
        Album album = new Album();
        album.name = obj.optString("title");
        // The start time is read in seconds and scaled further down.
        album.date = obj.optLong("event_start");
        album.author = obj.optString("created_by_name");
        album.numPhotos = obj.optInt("num_img");
        album.url_cover = obj.optString("img_portada_mini");
        // event_id is left unassigned when eid is missing or null.
        if (!obj.isNull("eid"))
            album.event_id = obj.optString("eid");
        if (album.date!=0) album.date *= 1000;
        return album;
    }

    public static Album parseMyAlbum(final JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        Album album = new Album();

        // Here the scaling happens at once, and a missing start time still gives 0.
        album.date = obj.optLong("event_start")*1000;
        album.author = obj.optString("created_by_name");
        album.numPhotos = obj.optInt("num_img");
        album.url_cover = obj.optString("img_portada_mini");

        // A non-null eid marks an event album, named from title and tagged with cat_id; without it
        // the album is treated as a group album, named from name and tagged with group_id.
        if (!obj.isNull("eid")) {
            album.event_id = obj.optString("eid");
            album.name = obj.optString("title");
            album.setCategoryID(obj.optString("cat_id"));
        } else {
            album.setGroupID(obj.optString("group_id"));
            album.name = obj.optString("name");
        }

        return album;
    }

    public static Post parseGroupPost(final JSONObject obj) throws JSONException {
        // pid, uid and fecha are required; the seventh argument is always true for group posts.
        Post post = new Post(obj.getString("pid"),
                obj.getString("uid"),
                getStringMapped(obj, "nick"),
                getStringMapped(obj, "reply"),
                getStringMapped(obj, "post"),
                obj.getLong("fecha") * (long) 1000,
                true,
                getStringMapped(obj, "gid"), getStringMapped(obj, "avatar"));

        // As with comments, a photo is attached only when the image URL is non-null, and its owner
        // id is taken from the post's uid.
        if (!obj.isNull("url_imagen_comentario")) {
            post.photo = new Photo();
            post.photo.url_photo = obj.optString("url_imagen_comentario");
            post.photo.url_photo_thumbnail = obj.optString("url_mini_imagen_comentario");
            post.photo.id = obj.optString("id_imagen");
            post.photo.user_id = obj.optString("uid");
        }
        return post;
    }

    public static Medal parseMedal(final JSONObject obj) throws JSONException {
        // Without medaldate the whole medal is dropped by returning null; if the key holds a JSON
        // null, getLong throws instead.
        if (obj.has("medaldate")) {
            long medaldate;
            // A zero date stays 0 and any other value is scaled from seconds to milliseconds.
            if (obj.getLong("medaldate") != 0) {
                medaldate = obj.getLong("medaldate") * (long) 1000;
            } else {
                medaldate = 0;
            }
            // medal is a required integer, while reason falls back to an empty string.
            return new Medal(obj.getInt("medal"), medaldate, getStringMapped(obj, "reason"));
        } else {
            return null;
        }
    }

    public static GeoActivity parseGeoActivity(final JSONObject obj) throws JSONException {

        // objeto and tipo are converted by GeoActivity's own helpers; username, userid and
        // actidate are required, and actidate is scaled to milliseconds.
        return new GeoActivity(GeoActivity.getObjParametrized(obj.getString("objeto")),
                GeoActivity.getTypeObjParametrized(obj.getString("tipo")),
                obj.getString("username"),
                obj.getString("userid"),
                obj.getLong("actidate") * (long) 1000,
                getStringMapped(obj, "salida"),
                getStringMapped(obj, "id_objeto"),
                getStringMapped(obj, "name_objeto"),
                getStringMapped(obj, "avatar"));
    }

    public static Configuration parseConfiguration(final JSONObject obj) throws JSONException {

        Configuration conf = new Configuration();
        // prov and id are required, so a configuration without them fails with a JSONException.
        conf.prov = obj.getString("prov");
        conf.id = obj.getString("id");
        conf.avatar = getStringMapped(obj, "avatar");

        // Each of these three text settings becomes an empty string when missing or null.
        if (!obj.isNull("ajustes")) {
            conf.ajustes = obj.getString("ajustes");
        } else {
            conf.ajustes = "";
        }

        if (!obj.isNull("grupos")) {
            conf.grupos = obj.getString("grupos");
        } else {
            conf.grupos = "";
        }

        if (!obj.isNull("categorias")) {
            conf.categorias = obj.getString("categorias");
        } else {
            conf.categorias = "";
        }

        // Without a permisos object no permission flag is assigned at all.
        JSONObject jSonPermisos = obj.optJSONObject("permisos");
        if (jSonPermisos != null) {

            // Creating events is allowed by default when the flag is absent, unlike the other
            // permissions.
            if (!jSonPermisos.has("permiso_crear_evento")){
                conf.permiso_crear_evento=true;
            }else {
                conf.permiso_crear_evento = jSonPermisos.optBoolean("permiso_crear_evento");
            }

            // optBoolean gives false for an absent key, so these permissions default to denied.
            conf.permiso_editar_todos_eventos = jSonPermisos.optBoolean("permiso_editar_todos_eventos");
            conf.permiso_moderar_imagenes = jSonPermisos.optBoolean("permiso_moderar_imagenes");
            conf.permiso_borrar_comentarios = jSonPermisos.optBoolean("permiso_borrar_comentarios");
            conf.permiso_evento_geokeda = jSonPermisos.optBoolean("permiso_evento_geokeda");
        }
        return conf;
    }


    public static UserRatings parseEventsRatings(JSONObject obj) {
        // A null record gives null; all text fields are optional, and a missing or non-numeric
        // rating becomes 0.0.
        return obj == null ? null : new UserRatings(obj.optString("userid"),
                obj.optString("username"),
                obj.optString("avatar"),
                Double.isNaN(
                obj.optDouble("rating"))?0.0:obj.optDouble("rating"),
                obj.optString("comment")
        );
    }

    public static Plan parsePlan(JSONObject obj) {
        if (obj == null) return null;

        // dates stays null, not an empty array, when the dates array is missing or empty.
        long[] dates = null;
        JSONArray jaDates = obj.optJSONArray("dates");
        if (jaDates != null && jaDates.length() > 0) {
            dates = new long[jaDates.length()];
            for (int i = 0; i < jaDates.length(); i++) {
                // Each entry is scaled from seconds to milliseconds, so [10, 20] becomes [10000,
                // 20000]; a non-numeric entry becomes 0.
                dates[i] = jaDates.optLong(i) * 1000;
            }
        }
        // All fields are optional: text defaults to an empty string, the three timestamps to 0 and
        // the coordinates to 0.0.
        return new Plan(getStringMapped(obj, "id"),
                getStringMapped(obj, "titulo"),
                getStringMapped(obj, "cat_id"),
                getStringMapped(obj, "cat_title"),
                getStringMapped(obj, "color_cat"),
                getStringMapped(obj, "image"),
                obj.optLong("startdate") * 1000,
                obj.optLong("enddate") * 1000,
                dates, obj.optLong("next_date") * 1000,
                getStringMapped(obj, "icon"),
                getStringMapped(obj, "weekdays"),
                getStringMapped(obj, "place"),
                getStringMapped(obj, "website"),
                getStringMapped(obj, "email"),
                getStringMapped(obj, "phone"),
                getStringMapped(obj, "city"),
                getStringMapped(obj, "address"),
                getStringMapped(obj, "country"),
                Double.isNaN(obj.optDouble("lat"))?0.0:obj.optDouble("lat"),
                Double.isNaN(obj.optDouble("lng"))?0.0:obj.optDouble("lng"),
                getStringMapped(obj, "desc"),
                getStringMapped(obj, "shortdesc"));
    }


    public static GeoOffer parseGeoOffer(JSONObject obj) {
        if (obj == null) return null;
        // catid is read as an array of strings; a missing or empty array gives an empty list
        // rather than null.
        List<String> catIdList = new ArrayList<>();
        JSONArray jaCatID = obj.optJSONArray("catid");
        if (jaCatID != null && jaCatID.length() > 0) {
            for (int i = 0; i < jaCatID.length(); i++) catIdList.add(jaCatID.optString(i));
        }
        // Every field is optional; the two dates become 0 when missing or null and are passed on
        // without the 1000 scaling the other parsers use, and featured defaults to 0.
        return new GeoOffer(getStringMapped(obj, "id_cupon"),
                getStringMapped(obj, "merchant_id"),
                getStringMapped(obj, "name_merchant"),
                getStringMapped(obj, "descripcion_merchant"),
                getStringMapped(obj, "logo_merchant"),
                getStringMapped(obj, "address"),
                getStringMapped(obj, "website"),
                getStringMapped(obj, "phone"),
                catIdList,
                getStringMapped(obj, "name_cupon"),
                getStringMapped(obj, "type_cupon"),
                getStringMapped(obj, "coupon_code"),
                getStringMapped(obj, "coupon_code_link"),
                getStringMapped(obj, "printable_coupon"),
                getStringMapped(obj, "short_description"),
                getStringMapped(obj, "description"),
obj.isNull("starting_date")?0: obj.optLong("starting_date"),
                obj.isNull("ending_date")?0:obj.optLong("ending_date"), obj.optInt("featured"));
    }



    public static CategoryForPlans parsePlansCategories(JSONObject obj) {
        // A null record gives null; the four fields default to empty strings.
        return obj==null?null: new CategoryForPlans(obj.optString("id"),
                obj.optString("title"),
                obj.optString("color"),obj.optString("desc"));
    }

}
