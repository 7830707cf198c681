/*
 * Declares an empty public class with no fields or methods.
 */
package com.renlario.im.app;

public class XmppLisener {
}
