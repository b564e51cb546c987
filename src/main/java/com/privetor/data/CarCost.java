/*
 * Serializable holder of a car's cost figures as doubles (insurance, dep_charge, oil, maintenance
 * and tax) plus a text description, with plain accessors that store and return values unchanged.
 */
package com.privetor.data;

import java.io.Serializable;

public class CarCost implements Serializable{
	private double insurance_cost;
	private double dep_charge_cost;
	private double oil_cost;
	private double maintenance_cost;
	private double cost_tax; 
	private String desc;
	public void setCost_tax(double cost_tax) {
		this.cost_tax = cost_tax;
	}
	public double getCost_tax() {
		return cost_tax;
	}
	public void setInsurance_cost(double insurance_cost) {
		this.insurance_cost = insurance_cost;
	}
	public double getInsurance_cost() {
		return insurance_cost;
	}
	public void setOil_cost(double oil_cost) {
		this.oil_cost = oil_cost;
	}
	public double getOil_cost() {
		return oil_cost;
	}
	public void setDep_charge_cost(double dep_charge_cost) {
		this.dep_charge_cost = dep_charge_cost;
	}
	public double getDep_charge_cost() {
		return dep_charge_cost;
	}
	/**
	 * Takes an int that is widened to double on store, so only whole amounts come in here while
	 * the getter returns a double.
	 */
	public void setMaintenance_cost(int maintenance_cost) {
		this.maintenance_cost = maintenance_cost;
	}
	public double getMaintenance_cost() {
		return maintenance_cost;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}
}
