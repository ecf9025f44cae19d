/*
 * Carries no fields, so a receiver can tell this event apart only by its type.
 */
package com.dravibex.iwop.general;

public class EventMsgWebGo {
}
