package com.tortalor.geokeda.content.model;

/**
 * Una notificacion del usuario.
 */
public class Notification {
}
