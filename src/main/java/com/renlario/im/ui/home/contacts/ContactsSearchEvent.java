/*
 * Event posted by ContactsActivity on each search, carrying the user id, the trimmed keyword, and
 * which list to search.
 */
package com.renlario.im.ui.home.contacts;

public class ContactsSearchEvent {
    public String userId;
    public String keyword;
    public boolean isTeacher;

    public ContactsSearchEvent(String userId, String keyword, boolean isTeacher) {
        this.userId = userId;
        this.keyword = keyword;
        this.isTeacher = isTeacher;
    }
}
