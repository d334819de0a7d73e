package com.tortalor.geokeda.app.managers;

/**
 * Callback for list or map actions. idAction takes one of the ACTION_ constants declared here.
 */
public interface ListenerForActions {

    /**
     * Post action in reply to another post
     */
    public static final int ACTION_REPLY_POST = 1;

	/**
	 * Runs the action identified by one of the ACTION_ constants of this interface.
     *
	 * @param idAction
	 * @param idUM, id marker or idEvent
     */
	public void doAction(int idAction, int idUM, Object data);
	
	
	
	
}
