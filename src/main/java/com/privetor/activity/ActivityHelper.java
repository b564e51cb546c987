/*
 * Empty public class in the activity package with no members.
 */
package com.privetor.activity;

public class ActivityHelper {
}
