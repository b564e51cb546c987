package com.privetor.data.mortgage;

import java.io.Serializable;
import java.util.List;

/**
 * The choices of the mortgage-state query form: the car types and, when isShow, the mortgage
 * states the user picks from; fields named as the server sends them.
 */
public class MortgageStateInfo implements Serializable {
    private List<CarTypeInfo> carType;
    private List<CarTypeInfo> mortgageStatus;
    private boolean isShow;

    public List<CarTypeInfo> getCarType() {
        return carType;
    }

    public List<CarTypeInfo> getMortgageStatus() {
        return mortgageStatus;
    }

    /** Whether the form shows (and requires) a mortgage state. */
    public boolean isShow() {
        return isShow;
    }

    /** One choice: the id sent with the order and the name shown. */
    public static class CarTypeInfo implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
