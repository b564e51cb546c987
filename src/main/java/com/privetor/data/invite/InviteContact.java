package com.privetor.data.invite;

import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them: a contact of the address book
 * who can be invited, listed under its group key.
 */
public class InviteContact extends Contact {
    /** The contact's numbers, sent back as they came when the contact is invited. */
    private List<String> phoneList;

    public InviteContact() {
        setType(1);
    }
}
