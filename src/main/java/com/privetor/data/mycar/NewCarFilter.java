package com.privetor.data.mycar;

import com.privetor.data.newcar.NewCarConfig;
import java.io.Serializable;
import java.util.List;

/**
 * One block of the new-car filter page: its title, the label of the typed-in range (empty for none), whether the typed range is used, the hint for a bad range, the current value, how many choices may be picked and the choices.
 */
public class NewCarFilter implements Serializable {
    private String title;
    private String desc;
    private boolean custom;
    private String hint;
    private String value;
    private int selectSize;
    private List<NewCarConfig> configs;

    public NewCarFilter() {
    }

    public NewCarFilter(String title, String desc, boolean custom, String hint, String value, int selectSize, List<NewCarConfig> configs) {
        this.title = title;
        this.desc = desc;
        this.custom = custom;
        this.hint = hint;
        this.value = value;
        this.selectSize = selectSize;
        this.configs = configs;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSelectSize() {
        return selectSize;
    }

    public List<NewCarConfig> getConfigs() {
        return configs;
    }
}
