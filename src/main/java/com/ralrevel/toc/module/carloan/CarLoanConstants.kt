/*
 * Declares the car_loan_last_version key string as a top-level constant.
 */
package com.ralrevel.toc.module.carloan

const val lastVersionKey = "car_loan_last_version"
