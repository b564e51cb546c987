// Stand-in for HeyTap push's tag/alias/account result entry (the stand-in push never produces one).
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
