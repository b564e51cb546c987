// Stand-in for Umeng share's share-board click listener; the stand-in shows no share board, so it is never called.
package com.umeng.socialize.utils;

public interface ShareBoardlistener {
}
