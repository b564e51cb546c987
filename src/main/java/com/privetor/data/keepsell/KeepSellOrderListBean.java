package com.privetor.data.keepsell;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class KeepSellOrderListBean implements Serializable {
}
