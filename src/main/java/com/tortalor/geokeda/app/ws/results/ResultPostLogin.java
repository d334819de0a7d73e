/*
 * Login response carrying the account's identifiers, profile fields and API token as strings, plus
 * a configuration list that starts empty rather than null.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Configuration;

import java.util.ArrayList;

public class ResultPostLogin extends Result {

	public String id;
	public String username;
	public String avatar;
	public String email;
	public String token_api;
	public String cb_deportesfavoritos;
	public String cb_edad;
	public String cb_ocios;
	public String cb_localidad;
	public String cb_sexo;
	public ArrayList<Configuration> configuration = new ArrayList<Configuration>();
}
