/*
 * Turns error texts returned by the server into toasts shown to the user. Each process method
 * compares the text against known server messages and maps it to a numeric tag. The matching
 * switch method then turns the tag into a string resource and shows a long toast. Tags are grouped
 * by family (events 4 to 19, groups 25 to 29, users 65 to 85), with 51 as the shared generic
 * error. The Handler overload only posts the tag and leaves the toast to whoever handles that
 * message. Toast.makeText needs a thread with a Looper, so the Context methods must run on one,
 * such as the UI thread.
 */
package com.tortalor.geokeda.app.managers;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.tortalor.geokeda.R;

/**
 * Analise String from the Service response
 */
public class ManagerClientMessages {


    /**
     * 
     * Desc:Analise String from the Service response
     *
     * @param handler 
     * @param message from the Service
     */
    public static void processEventsMessage(Handler handler, String message) {
    	// message must not be null here, since equals is called on it directly; the Context
    	// overload sends null to the generic tag instead.
    	if (message.equals("El usuario no existe")){
    		// Posts an empty Message whose what field is the tag. The numbers match the event tags
    		// of switchEventMessage, so the receiving handler can show the same toasts on its own
    		// thread.
    		handler.sendEmptyMessage(4);
    	} else if (message.equals("No existe el evento")){
    		handler.sendEmptyMessage(6);
    	} else if (message.equals("Contrase\u00f1a incorrecta")){
    		handler.sendEmptyMessage(7);
    	} else if (message.equals("El evento a editar no existe")){
    		handler.sendEmptyMessage(12);
    	} else {
    		// Any unrecognised text becomes tag 51, the generic error.
    		handler.sendEmptyMessage(51);
    	}	
    }
    
    /**
     * 
     * Desc:Analise String from the Service response
     *
     * @param c 
     * @param message from the Service
     */
    public static void processEventsMessage(Context c, String message) {
    	// A null message goes straight to the generic tag 51 instead of throwing on equals.
    	if (message == null){
    		switchEventMessage(c, 51);
    	} 
    	else if (message.equals("El usuario no existe")){
    		switchEventMessage(c, 4);
    	} else if (message.equals("No existe el evento")){
    		switchEventMessage(c, 6);
    	} else if (message.equals("Contrase\u00f1a incorrecta")){
    		switchEventMessage(c, 7);
    	} else if (message.equals("El evento a editar no existe")){
    		switchEventMessage(c, 12);
    	} else if (message.equals("No existe el evento")){
    		switchEventMessage(c, 13);
    	} else if (message.equals("_NOT_VOTE_YOURSELF")){
    		// The rating responses from here on are symbolic keys rather than sentences, and each
    		// maps to its own rating toast.
    		switchEventMessage(c, 14);
    	} else if (message.equals("_VOTE_NOT_ALLOWED")){
    		switchEventMessage(c, 15);
    	} else if (message.equals("_NOT_PARTICIPATE_EVENT")){
    		switchEventMessage(c, 16);
    	} else if (message.equals("_ALREADY_VOTED")){
    		switchEventMessage(c, 17);
    	} else if (message.equals("_MIN_CHAR")){
    		switchEventMessage(c, 18);
    	} else if (message.equals("_NOT_RATING")){
    		switchEventMessage(c, 19);
    	} else {
    		switchEventMessage(c, 51);
    	}	
    }
    
    /**
     * Returns true when the tag is one of its cases and a toast was shown, and false with nothing
     * shown otherwise. Example: tag 12 shows no_event and returns true; tag 25, a group tag, falls
     * to default and returns false.
     */
    public static boolean switchEventMessage(Context context, int uniqueTag){
    	boolean retorno = true;
    	switch (uniqueTag) {
		case 4:
			Toast.makeText(context, R.string.no_user, Toast.LENGTH_LONG).show();
			break;
		// Tags 6, 12 and 13 all show the no_event text; only the server message that produced them
		// differs.
		case 6:
			Toast.makeText(context, R.string.no_event, Toast.LENGTH_LONG).show();
			break;
		case 7:
			Toast.makeText(context, R.string.incorrect_password, Toast.LENGTH_LONG).show();
			break;	
		case 12:
			Toast.makeText(context, R.string.no_event, Toast.LENGTH_LONG).show();
			break;
		case 13:
			Toast.makeText(context, R.string.no_event, Toast.LENGTH_LONG).show();
			break;	
		case 14:
			Toast.makeText(context, R.string.rating_cant_rate_yourself, Toast.LENGTH_LONG).show();
			break;	
		case 15:
			Toast.makeText(context, R.string.rating_too_soon_2, Toast.LENGTH_LONG).show();
			break;	
		case 16:
			Toast.makeText(context, R.string.rating_instructions_2, Toast.LENGTH_LONG).show();
			break;	
		case 17:
			Toast.makeText(context, R.string.rating_already, Toast.LENGTH_LONG).show();
			break;	
		case 18:
			Toast.makeText(context, R.string.rating_min_chars, Toast.LENGTH_LONG).show();
			break;
		case 19:
			Toast.makeText(context, R.string.rating_empty_2, Toast.LENGTH_LONG).show();
			break;
		// 51 is the fallback of the process methods that use tags, so each switch method handles
		// it.
		case 51:
			Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show();
			break;			
		default:
			retorno = false;
			break;
		}
    	
    	return retorno;
    }
    
    /**
     * Follows the same pattern for group responses. message must not be null, and unmatched text
     * becomes the generic tag 51.
     */
    public static void processGroupsMessage(Context c, String message) {
    	if (message.equals("El usuario no existe")){
    		switchGroupMessage(c, 25);
    	} else if (message.equals("Contrase\u00f1a incorrecta")){
    		switchGroupMessage(c, 26);
    	} else if (message.equals("Usuario ya inscrito en ese grupo")){
    		switchGroupMessage(c, 27);
    	} else if (message.equals("Usuario no inscrito en ese grupo")){
    		switchGroupMessage(c, 28);
    	} else if (message.equals("El grupo no existe")){
    		switchGroupMessage(c, 29);
    	} else {
    		switchGroupMessage(c, 51);
    	}	
    }
    
    /**
     * Unlike the other process methods, it shows the toast directly without a tag, using the
     * network retry text for each of its three known messages. For any other text it shows nothing
     * and returns false, so the caller can tell whether an error was reported.
     */
    public static boolean processImageMessage(Context c, String message) {
    	boolean retorno = true;
    	if (message.equals("No existe el evento")){
    		Toast.makeText(c, R.string.errornetworkttryagain, Toast.LENGTH_LONG).show();
    	} else if (message.equals("error al borrar imagen")){
    		Toast.makeText(c, R.string.errornetworkttryagain, Toast.LENGTH_LONG).show();
    	} else if (message.equals("imagen no encontrada")){
    		Toast.makeText(c, R.string.errornetworkttryagain, Toast.LENGTH_LONG).show();
    	} else {
    		retorno = false;
    	}	
    	
    	return retorno;
    }
    
    /**
     * Recognises only group tags and 51; an event or user tag returns false without a toast.
     */
    public static boolean switchGroupMessage(Context context, int uniqueTag){
    	boolean retorno = true;
    	switch (uniqueTag) {
		case 25:
			Toast.makeText(context, R.string.no_user, Toast.LENGTH_LONG).show();
			break;
		case 26:
			Toast.makeText(context, R.string.incorrect_password, Toast.LENGTH_LONG).show();
			break;
		case 27:
			Toast.makeText(context, R.string.group_alreadysubscribed, Toast.LENGTH_LONG).show();
			break;
		case 28:
			Toast.makeText(context, R.string.group_nosubscribed, Toast.LENGTH_LONG).show();
			break;
		case 29:
			Toast.makeText(context, R.string.group_nogroup, Toast.LENGTH_LONG).show();
			break;
		case 51:
			Toast.makeText(context, R.string.error_generic , Toast.LENGTH_LONG).show();
			break;
		default:
			retorno = false;
			break;
		}
    	
    	return retorno;
    }

    
    /**
     * Checks user-related server messages in order; the first match wins and anything else becomes
     * tag 51.
     */
    public static void processUsersMessage(Context c, String message) {
    	if (message.equals("El usuario no existe o no est\u00e1 dado de alta")){
    		switchUsersMessage(c, 65);
    	} 
    	else if (message.equalsIgnoreCase("Username incorrecto")){
    		switchUsersMessage(c, 84);
    	} 
    	else if (message.equals("Contrase\u00f1a incorrecta")){
    		switchUsersMessage(c, 66);
    	} else if (message.equals("El usuario o email ya existe")){
    		switchUsersMessage(c, 67);
    	} else if (message.equals("El usuario introducido no existe en ninguna provincia")){
    		switchUsersMessage(c, 68);
    	} else if (message.equals("No existe el usuario remitente")){
    		switchUsersMessage(c, 69);
    	} else if (message.equals("No existe el usuario destino")){
    		switchUsersMessage(c, 70);
    	} else if (message.equals("No existe el perfil de usuario")){
    		switchUsersMessage(c, 71);
    	} else if (message.equals("Identificador mensaje invalido")){
    		switchUsersMessage(c, 72);
    	} else if (message.equals("No es posible enviarse un mensaje a si mismo")){
    		switchUsersMessage(c, 73);
    	} 
    	else if (message.equals("El nombre de usuario pertenece a una cuenta ya existente.")){
    		switchUsersMessage(c, 80);
    	} 
    	else if (message.equals("El email pertenece a una cuenta ya existente.")){
    		switchUsersMessage(c, 81);
    	} 
    	else if (message.equals("Usuario ya bloqueado.")){
    		switchUsersMessage(c, 82);
    	} 
    	else if (message.equals("No existe el bloqueo.")){
    		switchUsersMessage(c, 83);
    	} 
    	
    	else if (message.equals("Se ha bloqueado la creacion de usuarios")){
    		switchUsersMessage(c, 85);
    	}
    	else {
    		switchUsersMessage(c, 51);
    	}
    	
    }
    
    /**
     * The order of the cases does not matter, since the switch selects by value. Tags 65 and 71
     * both show no_user. Returns true exactly when a toast was shown.
     */
    public static boolean switchUsersMessage(Context context, int uniqueTag){
    	boolean retorno = true;
    	switch (uniqueTag) {
		case 65:
			Toast.makeText(context, R.string.no_user, Toast.LENGTH_LONG).show();
			break;
		case 84:
			Toast.makeText(context, R.string.incorrect_username, Toast.LENGTH_LONG).show();
			break;
		case 66:
			Toast.makeText(context, R.string.incorrect_password, Toast.LENGTH_LONG).show();
			break;
		case 67:
			Toast.makeText(context, R.string.user_email_already_exist, Toast.LENGTH_LONG).show();
			break;
		case 80:
			Toast.makeText(context, R.string.sign_up_error_user_exists, Toast.LENGTH_LONG).show();
			break;
		case 81:
			Toast.makeText(context, R.string.sign_up_error_email_exists, Toast.LENGTH_LONG).show();
			break;
		case 85:
			Toast.makeText(context, R.string.u_ban_uniqueid, Toast.LENGTH_LONG).show();
			break;
		case 68:
			Toast.makeText(context, R.string.no_user_in_province, Toast.LENGTH_LONG).show();
			break;
		case 69:
			Toast.makeText(context, R.string.no_sender, Toast.LENGTH_LONG).show();
			break;
		case 70:
			Toast.makeText(context, R.string.no_addressee, Toast.LENGTH_LONG).show();
			break;
		case 71:
			Toast.makeText(context, R.string.no_user, Toast.LENGTH_LONG).show();
			break;
		case 72:
			Toast.makeText(context, R.string.invalid_msg, Toast.LENGTH_LONG).show();
			break;
		case 73:
			Toast.makeText(context, R.string.no_local_message, Toast.LENGTH_LONG).show();
			break;
		case 82:
			Toast.makeText(context, R.string.toast_already_blocked, Toast.LENGTH_LONG).show();
			break;
			case 83:
			Toast.makeText(context, R.string.toast_no_blocked, Toast.LENGTH_LONG).show();
			break;
		case 51:
			Toast.makeText(context, R.string.error_generic , Toast.LENGTH_LONG).show();
			break;
		default:
			retorno = false;
			break;
		}
    	
    	return retorno;
    }
    
    
    
	
}
