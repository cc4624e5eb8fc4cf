/*
 * Holds a named list of tyre specifications in insertion order; the tyre loader appends rows to it
 * and fills the popular-sizes group through it.
 */
package com.raltenia.smartsetup.config;

import java.util.ArrayList;
import java.util.List;

public class TyreGroup {

	private String group;
	private List<TyreSpecification> tyreSpecificationList;

	public TyreGroup(String group) {
		this.group = group;
		this.tyreSpecificationList = new ArrayList<TyreSpecification>();
	}

	public void addTyreSpecification(TyreSpecification tyreSpecification) {
		tyreSpecificationList.add(tyreSpecification);
	}
	
	public String getGroup() {
		return group;
	}

	/**
	 * Returns the live list, so clearing it through this getter empties the group itself.
	 */
	public List<TyreSpecification> getTyreSpecificationList() {
		return tyreSpecificationList;
	}
	
}
