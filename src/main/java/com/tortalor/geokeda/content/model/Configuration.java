package com.tortalor.geokeda.content.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * User configuration; grupos and categorias are comma-separated id lists.
 */
public class Configuration {

	public String id;
    public String grupos;
    public String categorias;
    public String avatar;
    public String prov;
    // Los ajustes guardan toda la configuracion ajustada por el usuario
    // La posicionodenm significa lo siguiente: [5i] [4i] [3i] [2i] [1i] [0i] => 6 posiciones (0-5)
    // 0i = 0: Activar notificaciones, 1: Desactivar notificaciones
    // 1i = 0: Desactivar push imagenes, 1: Activar push imagenes
    // 2i = 0: Mostrar todos los eventos, 1: Silenciar eventos creados
    // 3i = 0: Mostrar privados, 1: No mostrar eventos privados
    // 4i = 0: Push permitir comentarios sobre eventos, 1: No se permiten comentarios sobre eventos
    // 5i = 0: No mostrar aviso salir de cartagena, 1: Mostrar aviso de salir de cartagena
    public String ajustes;
    public boolean permiso_crear_evento = true;
    public boolean permiso_editar_todos_eventos = false;
    // Permiso para moderar imagenes
    public boolean permiso_moderar_imagenes = false;
    // Permiso para borrar comentarios
    public boolean permiso_borrar_comentarios = false;
    // Permiso para crear eventos de geokeda
    public boolean permiso_evento_geokeda = false;
    // Constantes para mostrar las notificaciones
    public static final int PUSH_AVISO_CAMBIA_PROV = 32;
    public static final int PUSH_COMENT_EVENTOS = 16;
    public static final int PUSH_PRIVADOS = 8;
    public static final int PUSH_SILENCIAR_CREADOS = 4;
    public static final int PUSH_NEW_IMAGES = 2;
    public static final int PUSH_DESACTIVADO = 1;

    // Metodo para habilitar o deshabilitar un campo de configuracion
    public void enableConfiguration(int ajuste, boolean val) {
    	if (!TextUtils.isEmpty(this.ajustes)) {
    		// Flags are stored as '1' or '0' characters, not as bits.
    		char value = (val == true) ? '1' : '0';
    		// Necesitamos buffer string para cambiar caracteres concretos
    		StringBuilder ajustesBuf = new StringBuilder(ajustes);
    		// An unknown ajuste value matches no case and leaves ajustes unchanged.
    		switch (ajuste) {
    		case PUSH_AVISO_CAMBIA_PROV:
    			ajustesBuf.setCharAt(0, value);
    			break;
			case PUSH_COMENT_EVENTOS:
				ajustesBuf.setCharAt(1, value);
				break;			
    		case PUSH_PRIVADOS:
    			ajustesBuf.setCharAt(2, value);
    			break;
    		case PUSH_SILENCIAR_CREADOS:
    			ajustesBuf.setCharAt(3, value);
    			break;
    		case PUSH_NEW_IMAGES:
    			ajustesBuf.setCharAt(4, value);
    			break;
    		case PUSH_DESACTIVADO:
    			ajustesBuf.setCharAt(5, value);
    			break;
    		}
    		// Guardamos el ajuste
    		ajustes = ajustesBuf.toString();
    	}
	}
    
    // Metodo para obtener el valor de un ajuste especifico
    public boolean getAjuste(int ajuste) {
    	// Returns false for an empty ajustes or an unknown flag; otherwise true only when that
    	// flag's character is '1'.
    	boolean res = true;
    	if (TextUtils.isEmpty(this.ajustes))
    		res = false;
    	else
	    	switch (ajuste) {
	    	case PUSH_AVISO_CAMBIA_PROV:
	    		res = (this.ajustes.charAt(0) == '1') ? true : false;
	    		break;
    		case PUSH_COMENT_EVENTOS:
    			res = (this.ajustes.charAt(1) == '1') ? true : false;
    			break;    		
	    	case PUSH_PRIVADOS:
	    		res = (this.ajustes.charAt(2) == '1') ? true : false;
	    		break;
	    	case PUSH_SILENCIAR_CREADOS:
	    		res = (this.ajustes.charAt(3) == '1') ? true : false;
	    		break;
	    	case PUSH_NEW_IMAGES:
	    		res = (this.ajustes.charAt(4) == '1') ? true : false;
	    		break;
	    	case PUSH_DESACTIVADO:
	    		res = (this.ajustes.charAt(5) == '1') ? true : false;
	    		break;
	    	default:
	    		res = false;
	    		break;
	    	}
    	
    	return res;
    }	
    
    // Añadir grupos a la configuracion final 
	public void addGrupo(String groups) {
		// grupos must be non-null here. The list is rebuilt only when the id is new, so no
		// duplicate is added; if grupos is "", the list starts empty and holds only the new id.
		String[] arraystatic = this.grupos.split(",");
		ArrayList<String> array = TextUtils.isEmpty(this.grupos) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(arraystatic));
		if (array.indexOf(groups) == -1) {
			array.add(groups);
			this.grupos = array.get(0);
			for (int i=1; i < array.size(); i++)
				this.grupos = this.grupos.concat(",").concat(array.get(i));
		}
	}
	
	// Añadir categorias a la configuracion final
	public void addCategorias(String categories) {
		// Same rules as addGrupo for categorias, including the non-null requirement.
		String[] arraystatic = this.categorias.split(",");
		ArrayList<String> array = TextUtils.isEmpty(this.categorias) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(arraystatic));
		if (array.indexOf(categories) == -1) {
			array.add(categories);
			this.categorias = array.get(0);
			for (int i=1; i < array.size(); i++)
				this.categorias = this.categorias.concat(",").concat(array.get(i));
		}			
	}	
	
	// Elimina grupos a la configuracion final
	public void removeGrupo(String groups) {
		if (!TextUtils.isEmpty(this.grupos)) {
			String[] arraystatic = this.grupos.split(",");
			ArrayList<String> array = new ArrayList<String>(Arrays.asList(arraystatic));
			// Removes only the first exact match; an empty result gives "".
			array.remove(groups);
			if (array.size() > 0) {
				this.grupos = array.get(0);
				for (int i=1; i < array.size(); i++)
					this.grupos = this.grupos.concat(",").concat(array.get(i));
			} else 
				this.grupos = "";
		}
	}
	
	// Metodo auxiliar para cambiar los valores de categorias
	public void setAjusteCategories(ArrayList<Category> categories) {
		// Stores the ids of selected categories, comma-joined in list order; with none selected
		// the result is "".
		boolean first = true;
		String toSave = "";
		for (int i=0; i < categories.size(); i++) {
			if (categories.get(i).selected)
				if (first) {
					toSave = categories.get(i).id;
					first = false;
				} else
					toSave = toSave.concat(",").concat(categories.get(i).id);
		}
		// Guarda los datos en local
		this.categorias = toSave;
	}
	
	public void setAjusteGrupos(ArrayList<Group> groupes) {
		boolean first = true;
		String toSave = "";
		for (int i=0; i < groupes.size(); i++) 
			if (groupes.get(i).selected)
				if (first) {
					toSave = groupes.get(i).id;
					first = false;
				} else
					toSave = toSave.concat(",").concat(groupes.get(i).id);
		// Guarda los datos en local
		this.grupos = toSave;
	}	
	
	// Obtiene la lista de grupos que estan seleccionados en Configuration
	public ArrayList<String> getListGrupos() {
		// An empty string yields an empty list, since splitting "" would give one empty entry.
		ArrayList<String> arrayFinish;		
		if (TextUtils.isEmpty(this.grupos))
			arrayFinish = new ArrayList<String>();
		else {
			String stringArray[] = this.grupos.split(",");
			arrayFinish = new ArrayList<String>(Arrays.asList(stringArray));
		}
		return arrayFinish;
	}
	
	// Obtiene la lista de categorias que estan seleccionadas en Configuration
	public ArrayList<String> getListCategorias() {
		ArrayList<String> arrayFinish;
		if (TextUtils.isEmpty(this.categorias))
			arrayFinish = new ArrayList<String>();		
		else {
			String stringArray[] = this.categorias.split(",");
			arrayFinish = new ArrayList<String>(Arrays.asList(stringArray));
		}
		return arrayFinish;
	}		
	
}
