package com.ralrevel.toc.module.home

import android.view.View
import com.privetor.data.home.HomeCarLoan

// Forwards clicks to the loan entry's own onClick handler.
class CarLoanClickRef3(private val loan: HomeCarLoan) : (View?) -> Unit {
    /**
     * The view may be null and is passed on unchanged.
     */
    override fun invoke(v: View?) = loan.onClick(v)
}
