package com.privetor.data.blackList;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class BlackListInfo implements Serializable {
    /** Why the user is on the black list. */
    public String reason;
    /** Links of the pictures that prove it. */
    public List<String> proofImages;
}
