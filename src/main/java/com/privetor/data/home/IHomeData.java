package com.privetor.data.home;

/**
 * This is package-private, so only types in com.privetor.data.home can implement it.
 */
interface IHomeData {

	boolean hasData();

}
