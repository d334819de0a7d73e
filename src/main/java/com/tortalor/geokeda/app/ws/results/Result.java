/*
 * Base response object for the web-service layer: each subclass shown here inherits a status code
 * and a message, then adds its own payload fields. The string constants are the message texts and
 * codes that a response's message can be compared against.
 */
package com.tortalor.geokeda.app.ws.results;

public class Result {
	/**
	 * This value lies outside the HTTP status range of 100 to 599, so it cannot be confused with a
	 * code taken from a real response.
	 */
	public static final int ERROR_PARSING = 800;
	public String responseMessage;
	/**
	 * Zero means no status has been set yet. The clients in this package then copy the HTTP
	 * response code into it after parsing, so a nonzero value set by a parser wins.
	 */
	public int httpstatus = 0;
	public static final String MESSAGE_OK = "ok";
	public static final String U_NO_PROFILE = "No existe el perfil de usuario";
	public static final String U_NO_USER = "El usuario no existe o no está dado de alta";
	public static final String U_INVALID_USERNAME = "Username incorrecto";
	public static final String U_INVALID_MID = "Identificador mensaje invalido";
	public static final String U_INVALID_PASS = "Contraseña incorrecta";
	public static final String U_NEWUSER = "NEWUSER";
	public static final String U_NO_BLOCKED = "No existe el bloqueo.";
	public static final String U_NO_USER_ADDRESSEE = "No existe el usuario destino";
	public static final String U_NO_USER_SENDER = "No existe el usuario remitente";
	public static final String U_NO_LOCAL_MESSAGE = "No es posible enviarse un mensaje a si mismo";
	public static final String U_NO_USER_IN_PROVINCE = "El usuario introducido no existe en ninguna provincia";
	public static final String U_EMAIL_UNAVAILABLE = "El email pertenece a una cuenta ya existente.";
	public static final String U_USERNAME_UNAVAILABLE = "El nombre de usuario pertenece a una cuenta ya existente.";
	public static final String U_SIGNUP_SOCIAL_NEW_CITY = "_POSIBLE_ALTA_SOCIAL";
	public static final String U_SIGNUP_NEW_CITY = "_POSIBLE_ALTA_";
	public static final String U_SIGNUP_NO_ACTIVATE = "_NO_ACTIVATE";
	public static final String U_BAN_UNIQUEID = "Se ha bloqueado la creacion de usuarios";
	public static final String U_AVATAR_PENDING_APPROVAL = "Pendiente de aprobacion";
	public static final String U_ALREADY_BLOCKED = "Usuario ya bloqueado.";
	public static final String E_NO_EVENT = "No existe el evento";
	public static final String E_NO_EDITED_EVENT = "El evento a editar no existe";
	public static final String I_ALREADY_REPORT = "Imagen ya reportada";
	public static final String G_NO_SUBSCRIBED = "Usuario no inscrito en ese grupo";
	public static final String G_NO_USER = "El usuario no existe";
	/**
	 * Same text as U_INVALID_PASS, so matching responseMessage on text alone cannot tell the two
	 * apart.
	 */
	public static final String G_INVALID_PASS = "Contraseña incorrecta";
	public static final String G_NO_GROUP = "El grupo no existe";
	public static final String G_ALREADY_SUBSCRIBED = "Usuario ya inscrito en ese grupo";
	public static final String U_USER_OR_EMAIL_EXIST = "El usuario o email ya existe";
	public static final String E_RATE_ALREADY_VOTED = "_ALREADY_VOTED";
	public static final String E_RATE_MIN_CHAR = "_MIN_CHAR";
	/**
	 * Same text as E_NO_EVENT, so a text comparison matches both.
	 */
	public static final String E_RATE_NO_EXTIST = "No existe el evento";
	public static final String E_RATE_NOT_PARTICIPATE_EVENT = "_NOT_PARTICIPATE_EVENT";
	public static final String E_RATE_NOT_RATING = "_NOT_RATING";
	public static final String E_RATE_NOT_VOTE_YOURSELF = "_NOT_VOTE_YOURSELF";
	public static final String E_RATE_VOTE_NOT_ALLOWED = "_VOTE_NOT_ALLOWED";
	
	public Result() {
	
	}

	/**
	 * Presets httpstatus, so the clients skip filling it from the response code unless the value
	 * passed is 0.
	 */
	public Result(int httpStatus) {
		this.httpstatus = httpStatus;

	}
}
