package com.privetor.data;

import java.util.List;
import java.util.Map;

/**
 * The models of a series, with the liters offered per gear and the filter value of each liter name.
 */
public class ModelListInfo {
    private List<ModelInfo> modelInfos;
    private Map<String, List<String>> gearMap;
    private Map<String, String> filterMap;

    public List<ModelInfo> getModelInfos() {
        return modelInfos;
    }

    public void setModelInfos(List<ModelInfo> modelInfos) {
        this.modelInfos = modelInfos;
    }

    public Map<String, List<String>> getGearMap() {
        return gearMap;
    }

    public void setGearMap(Map<String, List<String>> gearMap) {
        this.gearMap = gearMap;
    }

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }
}
