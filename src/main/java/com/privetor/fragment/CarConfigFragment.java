/*
 * Gives the configuration tab's rows: the car's model name and displacement, plus year, guide
 * price, level, gearbox and emission standard from the nested model data.
 */
package com.privetor.fragment;

import com.privetor.data.CarBaseInfo;
import com.privetor.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The configuration tab of the car-basic-info screen: the model's year, new-car price and main
 * configuration.
 */
public class CarConfigFragment extends CarTabFragment {

    @Override
    protected List<String[]> rows(CarBaseInfo info) {
        // getModelInfo must not return null, or reading the year throws before any row is made.
        CarBaseInfo.ModelBasic model = info.getModelInfo();
        // The level id is shown as its name from CommonUtils.levelNameFromId, and the guide price
        // row always has a value because of the appended unit.
        return Arrays.asList(
                new String[]{"车型", info.getModel_name()},
                new String[]{"年款", model.getYear()},
                new String[]{"新车指导价", model.getPrice() + "万"},
                new String[]{"级别", CommonUtils.levelNameFromId(model.getLevel())},
                new String[]{"排量", info.getLiter()},
                new String[]{"变速箱", model.getGear_type()},
                new String[]{"排放标准", model.getDischarge_standard()});
    }
}
