// Stand-in for Tencent IM's pointer to a (revoked) message.
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
}
