/*
 * Declares no fields, so its class is the entire message.
 */
package com.raldero.app.events;

public class WxbindEvent {
}
