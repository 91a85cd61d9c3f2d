/*
 * Has no fields, so the event's type is its only content.
 */
package com.raldero.app.events;

public class PasswordStatusEvent {
}
