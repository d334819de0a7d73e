package com.tortalor.geokeda.app.adapters;

/**
 * Avisa al fragment de una accion hecha en una fila del adaptador (102 = ha cambiado una fila).
 */
public interface ListenerForAdapter {
	void doAction(int action);
}
