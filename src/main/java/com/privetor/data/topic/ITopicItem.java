/*
 * Declares the type codes ITEM_NORMAL (0) and ITEM_BANNER (1) and a getItemType method.
 */
package com.privetor.data.topic;

public interface ITopicItem {
   int ITEM_NORMAL = 0;
   int ITEM_BANNER = 1;


    int getItemType();
}
