/*
 * Has no fields, so its type alone is the whole message.
 */
package com.raldero.app.events;

public class CloseLoginEvent {
}
