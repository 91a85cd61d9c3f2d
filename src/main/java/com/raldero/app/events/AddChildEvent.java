/*
 * Carries no fields, so only its type tells a receiver that it occurred.
 */
package com.raldero.app.events;

public class AddChildEvent {
}
