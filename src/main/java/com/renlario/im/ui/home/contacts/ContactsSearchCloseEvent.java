/*
 * Event value holding a single isTeacher flag, set by its constructor.
 */
package com.renlario.im.ui.home.contacts;

public class ContactsSearchCloseEvent {

    public boolean isTeacher;

    public ContactsSearchCloseEvent(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }
}
