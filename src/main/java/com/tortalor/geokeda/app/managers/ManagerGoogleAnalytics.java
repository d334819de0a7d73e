/*
 * Sends Google Analytics hits for screen views and fatal errors, both to one app-wide tracker and
 * to one tracker per province. Trackers are created lazily and cached in mTrackers. The app
 * tracker is keyed by TRACKER_GENERAL, and each province tracker by Province.id, with its
 * configuration resource chosen by getTrackerProvinceForAnalytics. Each screen-view method builds
 * a single hit map, then sets the screen name on the general tracker and sends the hit, then does
 * the same for the province tracker. Every method that touches mTrackers is synchronized on the
 * manager instance, so the map is only read or filled under that lock.
 */
package com.tortalor.geokeda.app.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.content.model.Province;

import java.util.HashMap;
import java.util.Map;

public class ManagerGoogleAnalytics {

    // ***************************
    // MANAGER - Tracker Analytics
    // ***************************
    public static final String TRACKER_GENERAL = "App_Tracker_General";
    /**
     * Cache of created trackers. One HashMap holds both the general tracker and the per-province
     * ones, so a tracker is built at most once per key for the life of this manager.
     */
    HashMap<String, Tracker> mTrackers = new HashMap<>();


    // ************************
    // SEND DATA TO TRACKER
    // *************************
    public static final String SESSION_TOUR = "Tour";
    /**
     * Screen titles passed as whatToTrack. The sendVisitScreen* methods report them verbatim, and
     * the event, group and user variants append a bracketed suffix.
     */
    public static final String SESSION_LOGIN = "Inicio sesión - Inicial";
    public static final String SESSION_LOGIN_TRADITIONAL = "Inicio sesión - Tradicional";
    public static final String SESSION_REGISTER_1 = "Registro I";
    public static final String SESSION_REGISTER_2 = "Registro II";
    public static final String SESSION_RECOVER_PASS = "Recuperar contraseña";
    public static final String SESSION_REGIONS = "Listado regiones";
    public static final String SESSION_PROVINCES = "Listado Provincias";
    public static final String SESSION_CHANGE_PROV = "Cambiar provincia";
    public static final String USER_PROFILE = "Perfil";
    public static final String USER_PROFILE_EVENTS = "Perfil - Eventos";
    public static final String USER_PROFILE_GROUPS = "Perfil - Grupos";
    public static final String USER_PROFILE_MINE = "Mi Perfil";
    public static final String USER_PROFILE_EVENTS_MINE = "Mi Perfil - Eventos";
    public static final String USER_PROFILE_EDIT ="Editar perfil";
    public static final String USER_PROFILE_MY_ALBUM = "Mi Perfil - Mi álbum";
    public static final String USER_PROFILE_GROUPS_MINE = "Mi Perfil - Grupos";
    public static final String EVENTS_LIST = "Listado eventos";
    public static final String EVENTS_CREATE_TERMS = "Crear eventos - Términos";
    public static final String EVENTS_CREATE_1 = "Crear evento I";
    public static final String EVENTS_CREATE_2 = "Crear evento II";
    public static final String EVENTS_CREATE_3 = "Crear evento III";
    public static final String EVENTS_CREATE_4 = "Crear evento IV";
    public static final String EVENTS_DETAIL_COMMENTS = "Detalle evento - Comentarios";
    public static final String EVENTS_DETAIL_GALLERY = "Detalle evento - Galería";
    public static final String EVENTS_PARTICIPANTS = "Eventos - Participantes";
    public static final String EVENTS_MAP = "Mapa eventos";
    public static final String EVENTS_DETAIL__KEDADA = "Detalle evento - Kedada";
    public static final String EVENTS_LIST_CAT = "Listado eventos de categoría";
    public static final String PLANS = "Agenda cultural";
    public static final String COMMUNITY_SHARE = "Comunidad - Compartir";
    public static final String COMMUNITY_TOPUSERS = "Comunidad - Top usuarios";
    public static final String COMMUNITY_ACTIVITY = "Comunidad - Actividad";
    public static final String HELP = "Ayuda";
    public static final String TOUS = "Condiciones uso";
    public static final String ALBUM_LIST = "Listado álbumes";
    public static final String ALBUM_DETAIL = "Detalle álbum";
    public static final String ALBUM_GALLERY_FULLSCREEN = "Galería fullscreen";
    public static final String ALBUM_IMAGE_FULLSCREEN = "Imagen fullscreen";
    public static final String ALBUM_WRITE_PHOTO = "Comentar con imagen";
    public static final String ALBUM_UPLOAD_PHOTO = "Subir imagen";
    public static final String ALBUM_REPORT = "Reportar imagen";
    public static final String GROUPS_DETAIL_GALLERY = "Detalle grupo - Galería";
    public static final String GROUPS_DETAIL_PARTICIPANTS = "Detalle grupo - participantes";
    public static final String SETTINGS_NOTIF = "Ajustes notificaciones";
    public static final String MESSAGES_DETAIL = "Detalle mensaje";
    public static final String MESSAGES_INBOX = "Mensajes entrada";
    public static final String MESSAGES_OUTBOX = "Mensajes salida";
    public static final String MESSAGES_SEND = "Enviar mensaje";
    public static final String GROUPS_LIST = "Listado grupos";
    public static final String GROUPS_LIST_MINE = "Listado mis grupos";
    public static final String GROUPS_DETAIL_WALL = "Detalle grupo - Muro";
    public static final String GROUPS_DETAIL = "Detalle grupo";

    synchronized public Tracker getAppTracker(Context context) {
        // Lazy creation: the tracker is built on the first call that has a non-null context. Until
        // then this method returns null, which every caller in this class checks before sending.
        if (!mTrackers.containsKey(TRACKER_GENERAL)) {
            if (context != null) {

                Tracker tracker;

                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                // Dry run off means hits are actually dispatched rather than only processed
                // locally.
                analytics.setDryRun(false);
                // Tracker settings come from the res/xml analytics resource.
                tracker = analytics.newTracker(R.xml.analytics);
                mTrackers.put(TRACKER_GENERAL, tracker);

            }
        }

        return mTrackers.get(TRACKER_GENERAL);
    }

    synchronized public void sendFaltalError(Context context, String descError){
        Tracker tracker = getAppTracker(context);
        if(tracker!=null){
            // Builds an exception hit flagged fatal, with descError as its description. Nothing is
            // sent when no tracker could be made.
            Map<String, String> data = new HitBuilders.ExceptionBuilder().setDescription(descError).setFatal(true).build();
            tracker.send(data);
        }
    }

    /**
     * Returns the cached tracker for prov.id, creating it on first use from the XML resource
     * picked by getTrackerProvinceForAnalytics. prov must be non-null because its id is read
     * directly.
     */
    synchronized Tracker getAppTrackerForProv(Context context, Province prov) {
        //NOTES: CREAMOS UN TRACKER PARA CADA PROVINCIA DE ANALYTICS SIEMPRE QUE SE ENCUENTREN!

        Tracker tracker = null;

        if (!mTrackers.containsKey(prov.id)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.setDryRun(false);

            // Resolves the province id to an XML config resource id. For an unrecognised id the
            // lookup yields 0, and whatever newTracker returns for that is cached under the id
            // too.
            int trackerID = getTrackerProvinceForAnalytics(context, prov.id);

            tracker = analytics.newTracker(trackerID);
            mTrackers.put(prov.id, tracker);

        }

        return mTrackers.get(prov.id);


    }


    synchronized public void sendVisitScreen(Context context, Province prov, String whatToTrack) {

        // One empty screen-view hit is built and reused for both trackers. The screen name is
        // attached through setScreenName on each tracker, which also applies it to later hits from
        // that tracker.
        Map<String, String> data = new HitBuilders.ScreenViewBuilder().build();

        //MANDAR DATOS AL TRACKER GENERAL
        Tracker trackerGen = getAppTracker(context);
        if (trackerGen != null) {
            trackerGen.setScreenName(whatToTrack);
            trackerGen.send(data);
        }

        //MANDAR DATOS AL TRACKER DE LA PROVINCIA SI ES VÁLIDA
        if(prov!=null){
            // Reached only when prov is non-null; otherwise the hit goes to the general tracker
            // alone.
            Tracker tracker = getAppTrackerForProv(context, prov);
            if(tracker!= null){
                tracker.setScreenName(whatToTrack);
                tracker.send(data);
            }
        }
    }

    /**
     * Screen view carrying the event category in custom dimension 1, sent to the general tracker
     * and then to the province tracker. Here prov must be non-null, since getAppTrackerForProv
     * reads its id.
     */
    synchronized public void sendVisitScreenEvent(Context context, Province prov, String whatToTrack, String category) {

        //DIMENSION PERSONALIZADA PARA CONOCER LA CATEGORIA DEL EVENTO DE VISITA
        Map<String, String> data = new HitBuilders.ScreenViewBuilder().setCustomDimension(1, category).build();

        // Appends the category to the screen name so it shows even in reports without the
        // dimension. For example, "Detalle evento - Kedada" with category "Deportes" becomes
        // "Detalle evento - Kedada [CATEGORÍA: Deportes]".
        String screenViewTitle = whatToTrack.concat(String.format(" [CATEGORÍA: %s]", category));

        //MANDAR DATOS AL TRACKER GENERAL
        Tracker tracker = getAppTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screenViewTitle);
            tracker.send(data);
        }

        //MANDAR DATOS AL TRACKER DE LA PROVINCIA
        tracker = getAppTrackerForProv(context, prov);
        if (tracker != null) {
            tracker.setScreenName(screenViewTitle);
            tracker.send(data);
        }

    }

    /**
     * Same flow as sendVisitScreenEvent, but the group goes into custom dimension 2 and into a "
     * [GRUPO: …]" suffix. prov must be non-null.
     */
    synchronized public void sendVisitScreenGroup(Context context, Province prov, String whatToTrack, String group) {

        //DIMENSION PERSONALIZADA PARA CONOCER EL GRUPO VISITADO
        Map<String, String> data = new HitBuilders.ScreenViewBuilder().setCustomDimension(2, group).build();

        //MANDAR DATOS AL TRACKER GENERAL
        String screenViewTitle = whatToTrack.concat(String.format(" [GRUPO: %s]", group));

        Tracker tracker = getAppTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screenViewTitle);
            tracker.send(data);
        }


        //MANDAR DATOS AL TRACKER DE LA PROVINCIA
        tracker = getAppTrackerForProv(context, prov);
        if (tracker != null) {
            tracker.setScreenName(screenViewTitle);
            tracker.send(data);
        }
    }

    /**
     * Same flow again, with the visited user in custom dimension 3 and a " [USUARIO: …]" suffix.
     * prov must be non-null.
     */
    synchronized public void sendVisitScreenUser(Context context, Province prov, String whatToTrack, String user) {

        //DIMENSION PERSONALIZADA PARA CONOCER EL USUARIO VISITADO
        Map<String, String> data = new HitBuilders.ScreenViewBuilder().setCustomDimension(3, user).build();

        //MANDAR DATOS AL TRACKER GENERAL
        String screenViewTitle = whatToTrack.concat(String.format(" [USUARIO: %s]", user));

        Tracker tracker = getAppTracker(context);
        if (tracker != null) {
            tracker.setScreenName(screenViewTitle);
            tracker.send(data);
        }

        //MANDAR DATOS AL TRACKER DE LA PROVINCIA
        tracker = getAppTrackerForProv(context, prov);
        if (tracker != null) {
            tracker.setScreenName(screenViewTitle);
            tracker.send(data);
        }
    }

    /**
     * Maps a province id, case-insensitively, to its analytics XML resource for nine provinces. A
     * null context or id, or any other name, leaves the result at 0. The names are unaccented, so
     * "Málaga" does not match "malaga" and yields 0.
     */
    public int getTrackerProvinceForAnalytics(Context context, String prov) {
        int resultIdForTracker = 0;

        if (context != null && prov != null) {
            context.getResources();

            if (prov.equalsIgnoreCase("granada")) {
                resultIdForTracker = R.xml.analytics_granada;
            } else if (prov.equalsIgnoreCase("malaga")) {
                resultIdForTracker = R.xml.analytics_malaga;
            } else if (prov.equalsIgnoreCase("cordoba")) {
                resultIdForTracker = R.xml.analytics_cordoba;
            } else if (prov.equalsIgnoreCase("madrid")) {
                resultIdForTracker = R.xml.analytics_madrid;
            } else if (prov.equalsIgnoreCase("sevilla")) {
                resultIdForTracker = R.xml.analytics_sevilla;
            } else if (prov.equalsIgnoreCase("barcelona")) {
                resultIdForTracker = R.xml.analytics_barcelona;
            }else if (prov.equalsIgnoreCase("almeria")) {
                resultIdForTracker = R.xml.analytics_almeria;
            }else if (prov.equalsIgnoreCase("cadiz")) {
                resultIdForTracker = R.xml.analytics_cadiz;
            }else if (prov.equalsIgnoreCase("zaragoza")) {
                resultIdForTracker = R.xml.analytics_zaragoza;
            }
        }

        return resultIdForTracker;
    }
}
