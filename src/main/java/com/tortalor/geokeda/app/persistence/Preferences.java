package com.tortalor.geokeda.app.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortalor.geokeda.content.model.UserPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clase utilizada para sacar información y valores guardados en las preferencias de la app
 *
 */
public class Preferences {

    // MÉTODOS PÚBLICOS

    /**
     * Guarda el número de unidades de tiempo por hora en las que agrupar los eventos en la agenda
     *
     * @param c context
     * @param ute unidades de tiempo por hora en las que subdividir cada hora
     */
    public static void saveUnitTimeEvents(final Context c, final int ute) {

        // commit() blocks, so it runs on a new thread to keep the caller free; several quick saves
        // may finish in any order.
        class WorkerThread implements Runnable
        {
            Context c;
            int ute;

            public WorkerThread(Context c, int ute) {
                this.c = c;
                this.ute = ute;
            }

            public void run()
            {
                SharedPreferences prefs;
                prefs = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("unitTimeEvents", ute);
                editor.commit();
            }
        }

        Thread t = new Thread(new WorkerThread(c, ute));
        t.start();
    }

    /**
     * Carga el número de unidades de tiempo por hora en las que se debe de agrupar la lista de eventos
     *
     * @param c context
     * @return valor actual o, por defecto, 0
     */
    public static int loadUnitTimeEvents(final Context c) {
        SharedPreferences prefs = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
        // 0 means no value has been saved yet.
        return prefs.getInt("unitTimeEvents", 0);
    }

    /**
     * Guarda el estado actual de las categorías seleccionadas por el usuario
     * para filtrar la agenda por dichas categorías
     *
     * @param c context
     * @param categoriesSelection categorías
     */
    public static void saveSelectedCategories(final Context c,
                                              final HashMap<String, Boolean> categoriesSelection) {

        class WorkerThread implements Runnable
        {
            Context c;
            HashMap<String, Boolean> cs;

            public WorkerThread(Context c, HashMap<String, Boolean> cs) {
                this.c = c;
                this.cs = cs;
            }

            public void run()
            {
                SharedPreferences prefs;
                prefs = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Only ids in the map are written; categories missing from it keep their earlier
                // stored value.
                List<String> ids =  new ArrayList<>(cs.keySet());
                int len = ids.size();
                for (int i = 0; i < len; i++) {
                    // A null value in the map fails to unbox here and ends the thread before
                    // commit, so nothing from that call is saved.
                    editor.putBoolean("idcat_" + ids.get(i), cs.get(ids.get(i)));
                }

                editor.commit();
            }
        }

        Thread t = new Thread(new WorkerThread(c, categoriesSelection));
        t.start();
    }

    /**
     * Carga el último estado de la selección de las categorías en la agenda por el usuario
     *
     * @param c context
     * @param categoriesSelection parámetro de salida con las categorías seleccionadas
     */
    public static void loadSelectedCategories(final Context c,
                                              final HashMap<String, Boolean> categoriesSelection) {
        SharedPreferences prefs = c.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);

        List<String> ids =  new ArrayList<>(categoriesSelection.keySet());
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            // Only keys already in the map are loaded; a category with no stored value defaults to
            // selected (true).
            categoriesSelection.put(ids.get(i), prefs.getBoolean("idcat_" + ids.get(i), true));
        }
    }

    /**
     * Guarda el usuario que se ha logueado
     * @param context contexto
     * @param user usuario actial
     */
    public static void saveUser(final Context context, final UserPersistence user) {
        // The save runs on its own thread; loadUser called straight after may still read the old
        // values.
        class WorkerThread implements Runnable {
            Context c;
            UserPersistence u;

            public WorkerThread(Context c, UserPersistence u) {
                this.c = c;
                this.u = u;
            }

            public void run() {
                SharedPreferences prefs;
                prefs = c.getSharedPreferences("User_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("hasIdPush", u.hasIdPush);
                editor.putString("id", u.id);
                editor.putString("name", u.name);
                editor.putString("email", u.email);
                editor.putString("username", u.username);
                editor.putString("token", u.token);
                editor.putString("usertype", u.usertype);
                editor.putLong("registerDate", u.registerDate);
                editor.putLong("lastVisitDate", u.lastVisitDate);
                editor.putString("avatar", u.avatar);
                editor.putString("sex", u.sex);
                editor.putString("age", u.age);
                editor.putString("favoriteSports", u.favoriteSports);
                editor.putString("favoriteLeisure", u.favoriteLeisure);
                editor.putString("location", u.location);
                editor.putString("points", u.points);
                editor.putInt("rank", u.rank);
                // rating_user is narrowed to float, so it loses precision on the way back.
                editor.putFloat("rating_user", (float) u.rating_user);
                editor.putInt("count_rating", u.count_rating);
                editor.putFloat("filterDistanceMeters", u.filterDistanceMeters);


                editor.apply();
            }
        }
        Thread t = new Thread(new WorkerThread(context, user));
        t.start();
    }

    /**
     * Carga el usuario de las preferencias
     *
     * @param context contexto
     * @param user parámetro de salida con el usuario
     */
    public static void loadUser(final Context context,
                                final UserPersistence user) {
        // Missing values load as empty strings and zeros, so a removed user reads as blank fields,
        // not null.
        SharedPreferences prefs = context.getSharedPreferences("User_Preferences", Context.MODE_PRIVATE);
        user.hasIdPush = prefs.getBoolean("hasIdPush", false);
        user.id = prefs.getString("id", "");
        user.name = prefs.getString("name", "");
        user.email = prefs.getString("email", "");
        user.username = prefs.getString("username", "");
        user.token = prefs.getString("token", "");
        user.usertype = prefs.getString("usertype", "");
        user.registerDate = prefs.getLong("registerDate", 0L);
        user.lastVisitDate = prefs.getLong("lastVisitDate", 0L);
        user.avatar = prefs.getString("avatar", "");
        user.sex= prefs.getString("sex", "");
        user.age = prefs.getString("age", "");
        user.favoriteSports = prefs.getString("favoriteSports", "");
        user.favoriteLeisure = prefs.getString("favoriteLeisure", "");
        user.location = prefs.getString("location", "");
        user.points = prefs.getString("points", "");
        user.rank = prefs.getInt("rank", 0);
        user.rating_user = prefs.getFloat("rating_user", 0);
        user.count_rating = prefs.getInt("count_rating", 0);
        user.filterDistanceMeters = prefs.getFloat("filterDistanceMeters", 0);

    }

    /**
     * Elimina los datos del usuario de las preferencias para que se elimine la sesión
     *
     * @param context contexto
     */
    public static void removeUser(final Context context) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("User_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clears every key in User_Preferences, which ends the stored session.
        editor.clear();

        editor.apply();
    }


    /**
     * Elimina todas las preferencias de usuario de la app
     *
     * @param context contexto
     */
    public static void removeAppPreferences(final Context context) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("App_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();

        editor.apply();
    }

    /**
     * Elimina todas las preferencias de de cada vez que se muestra un diálogo de información
     * @param context contexto
     */
    public static void removeWhatsInfoPreferences(final Context context) {
        SharedPreferences prefs;
        // The name must match the file used by ManagerWhatsInfo; clearing it makes every info
        // dialog show again.
        prefs = context.getSharedPreferences("Preferences_WhatsInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();

        editor.apply();
    }
}
