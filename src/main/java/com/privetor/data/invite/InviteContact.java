package com.privetor.data.invite;

/**
 * Reply data read by Gson; fields named as the server sends them: a contact of the address book
 * who can be invited, listed under its group key.
 */
public class InviteContact extends Contact {
    public InviteContact() {
        setType(1);
    }
}
