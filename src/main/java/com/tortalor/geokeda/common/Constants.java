/*
 * Holds app-wide values: the backend base address, read once from a system property with a fixed
 * default, the names of local broadcast actions, and image and file folders under external
 * storage.
 */
package com.tortalor.geokeda.common;

import android.os.Environment;

/**
 * Valores comunes de la aplicacion.
 */
public final class Constants {

    /** Direccion del backend, sin "/index.php"; una ejecucion o un test la apunta a esta maquina. */
    public static String URL_BACKEND = System.getProperty("geokeda.backend", "https://api.service.example");

    /** Broadcast local con el extra "Finish": ACTION.FINISH.LOGIN, REGISTER o LOGOUT. */
    public static final String Finish_Action = "com.tortalor.geokeda.Finish_Action";
    /** Broadcast local con el extra "action" de las pantallas de sesion. */
    public static final String Login_Actions = "com.tortalor.geokeda.Login_Actions";
    public static final String ACTION_MESSAGES_OUTBOX_UPDATE = "com.tortalor.geokeda.ACTION_MESSAGES_OUTBOX_UPDATE";

    /**
     * Both paths are built once, when the class is first loaded, from the external storage root at
     * that moment.
     */
    public static final String DIRECTORY_IMAGES = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GeoKeda/images";
    public static final String DIRECTORY_FILES = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GeoKeda/files";

    /**
     * Private so the class is never instantiated.
     */
    private Constants() {
    }
}
