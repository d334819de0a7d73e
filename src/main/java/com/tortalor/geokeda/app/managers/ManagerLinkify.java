/*
 * Pulls data out of geokeda.es links with regular expressions. readProvince takes the subdomain,
 * and readIDLink takes the event id after "eid=" once readTypeLink has classed the URL as an event
 * link.
 */
package com.tortalor.geokeda.app.managers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagerLinkify {

    private static final String PATTERN_PROV = "((?:[^.](?<!https?:\\/\\/))+)(?=\\.geokeda\\.es)";

    public static final int LINKIFY_IDEVENT = 1;
    public static final String LINKIFY_ARG_IDEVENT = "eid=";
    /**
     * Everything after "eid=" up to the first '#', '&' or '?'. For example, "…?eid=42&x=1" gives
     * "42".
     */
    private static final String PATTERN_IDEVENT = "(?<=" + LINKIFY_ARG_IDEVENT + ")[^#\\&\\?]*";

    /**
     * ******************************************************************************************
     * Tipos de enlaces a procesar según URL. Modificar en función de los enlaces a procesar. 
     */
    private static int readTypeLink(String url) {
        // Any URL without "eid=" gets -1, so readIDLink returns null for it.
        if (url.contains(LINKIFY_ARG_IDEVENT)) {
            return LINKIFY_IDEVENT;
        } else {
            return -1;
        }
    }

    /**
     * ******************************************************************************************
     * Métodos para cada caso. Hay que crearlos para definir el modo de procesar el link. 
     */
    public static String readIDLink(String url) {

        String idDetected = null;
        final int typeLink = readTypeLink(url);
        if (typeLink == LINKIFY_IDEVENT) {
            Pattern p = Pattern.compile(PATTERN_IDEVENT);
            Matcher m = p.matcher(url);
            if (m.find()) {
                idDetected = m.group();
            }
        }
        return idDetected;
    }

    public static String readProvince(String url){
        String prov = null;
        Pattern p = Pattern.compile(PATTERN_PROV);
        Matcher m = p.matcher(url);
        if(m.find()){
            prov = m.group();
        }
        return prov;
    }

}
