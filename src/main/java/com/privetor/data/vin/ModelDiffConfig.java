package com.privetor.data.vin;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them: the configurations in which
 * the models of one VIN differ, and those models.
 */
public class ModelDiffConfig implements Serializable {
    public List<String> diff_config;
    public List<ModelInfo> model_list;

    public static class ModelInfo implements Serializable {
        public String model_id;
        public String name;
        public String price;
        /** The configurations this model has. */
        public List<String> parameters;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
