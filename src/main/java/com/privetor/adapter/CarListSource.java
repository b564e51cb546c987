/*
 * Contract for a holder of a list of cars that can be replaced and cleared.
 */
package com.privetor.adapter;

import com.privetor.data.CarInfo;

import java.util.List;

public interface CarListSource {
    void setCars(List<CarInfo> carInfos);

    List<CarInfo> getCars();

    void clear();
}
