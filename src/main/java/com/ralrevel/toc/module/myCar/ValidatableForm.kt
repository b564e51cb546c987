/*
 * Contract for a form step: validate it and supply extra parameters.
 */
package com.ralrevel.toc.module.myCar

interface ValidatableForm {
    fun validate(): Boolean
    val extraParams: HashMap<String, String>?
}
