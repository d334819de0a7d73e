/*
 * Turns a GeoActivity into a Notification by passing every field of the source to the superclass
 * constructor; a null activity throws NullPointerException.
 */
package com.tortalor.geokeda.content.model;

/**
 * Una notificacion del usuario: una entrada de actividad de otro usuario sobre un evento o grupo suyo.
 */
public class Notification extends GeoActivity {

	public Notification(GeoActivity activity) {
		super(activity.obj, activity.typeObj, activity.username, activity.idUser, activity.date, activity.output,
				activity.idObject, activity.nameObject, activity.avatar);
	}
}
