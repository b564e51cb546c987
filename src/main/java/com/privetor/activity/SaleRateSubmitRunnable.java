package com.privetor.activity;

/**
 * Has the server compute the sale rate of every record of the user again with today's market
 * (app/SaleRate/recalcSaleRates); the reply is the new list.
 */
class SaleRateSubmitRunnable implements Runnable {
    private final SaleRateHistoryActivity activity;

    SaleRateSubmitRunnable(SaleRateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SaleRateLoadRunnable.readList(activity, activity.dataLoader.getBaseResult("app/SaleRate/recalcSaleRates", null, false));
    }
}
