package com.tortalor.geokeda.app.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

import com.tortalor.geokeda.R;

/**
 * Clase utilizada para mostrar popups con información importante
 *
 */
public class ManagerWhatsInfo {

    /**
     * Info sobre eventos
     */
    public static final String INFO_EVENTS = "info_events";

    /**
     * Info sobre plans
     */
    public static final String INFO_PLANS = "info_plans";

    // MÉTODOS PRIVADOS
    /**
     * Guarda en las preferencias de la aplicación que ya han sido vistas las opciones
     *por el usuario, para que así no vuelvan a sacarse cada vez que se refresca la lista
     * @param c Contexto
     * @param whatInfo información a decirle si o no al usuario
     */
    private static void markAsSeen(Context c, String whatInfo){
        // Where we track whether the info has already been seen by the user.
        final String INFO_PREFERENCES_FILE = "Preferences_WhatsInfo";

        // The file name must match the one read in checkAndShow and cleared in
        // Preferences.removeWhatsInfoPreferences, or the dialog keeps reappearing or never resets.
        SharedPreferences prefs =
                c.getSharedPreferences(INFO_PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Apply hasSeenNew flag to SharePreferences.
        edit.putBoolean(whatInfo, true);

        // apply() writes asynchronously; a checkAndShow call made right after still sees true,
        // because the in-memory preferences are updated at once.
        edit.apply();
    }

    /**
     * Devuelve el título de la información a mostrar al usuario
     * @param c contexto
     * @param whatInfo tipo de información
     * @return Título de la información
     */
    private static String getInfoTitle(Context c, String whatInfo){
        String title;
        // Matching ignores case, but the seen flag is stored under whatInfo exactly as given, so
        // "INFO_EVENTS" and "info_events" are tracked as different keys.
        if(whatInfo.equalsIgnoreCase(INFO_EVENTS)){
            title = c.getString(R.string.popup_info_events_title);
        } else if(whatInfo.equalsIgnoreCase(INFO_PLANS)){
            title = c.getString(R.string.popup_info_plans_title);
        } else {
            // Any unknown key still gets a generic title, while getInfoText returns an empty
            // message for it.
            title = c.getString(R.string.popup_info_generic_title);
        }
        return title;
    }

    /**
     * Devuelve el texto de la información a mostrar al usuario
     * @param c contexto
     * @param whatInfo tipo de información
     * @return Texto de la información
     */
    private static String getInfoText(Context c, String whatInfo){
        // Stays empty for keys other than INFO_EVENTS and INFO_PLANS, so the dialog shows a title
        // with no text.
        String text = "";
        if(whatInfo.equalsIgnoreCase(INFO_EVENTS)){
            text = c.getString(R.string.popup_info_events_text);
        } else if(whatInfo.equalsIgnoreCase(INFO_PLANS)){
            text = c.getString(R.string.popup_info_plans_text);
        }
        return text;
    }

    /**
     * Lanza un diálogo mostrando información al usuario de algún aspecto importante de la app
     * @param c Contexto
     * @param whatInfo Información que mostrar: "info_events" / "info_plans"
     */
    private static void showWhatsNewDialog(final Context c, final String whatInfo) {
        LayoutInflater.from(c);

        AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.ThemeAlertBackground);
        builder.setTitle(getInfoTitle(c, whatInfo))
                .setMessage(getInfoText(c, whatInfo))
                .setPositiveButton(c.getString(R.string.popup_info_known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set only when the positive button is pressed; dismissing the
                        // dialog any other way leaves it unseen, so it shows again on the next
                        // check.
                        markAsSeen(c, whatInfo);
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();

        dialog.show();

    }

    // MÉTODOS PÚBLICOS

    /**
     * Comprueba si el usuario ya ha visto una información en particular y, si no se, se la muestra
     * @param c contexto
     * @param whatInfo Tipo de información a comprobar: "info_events"
     */
    public static void checkAndShow(Context c, String whatInfo){


        // Where we track whether the info has already been seen by the user.
        final String INFO_PREFERENCES_FILE = "Preferences_WhatsInfo";

        SharedPreferences prefs =
                c.getSharedPreferences(INFO_PREFERENCES_FILE, Context.MODE_PRIVATE);


        // A key never stored reads as false, so every new info key is shown once until accepted.
        boolean seen = prefs.getBoolean(whatInfo, false);
        if (!seen) {
            showWhatsNewDialog(c, whatInfo);
        }

    }
}
