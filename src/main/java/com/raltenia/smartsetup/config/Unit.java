/*
 * Pairs metric and imperial units with integer codes; findByCode maps a code back, or returns null
 * if none matches.
 */
package com.raltenia.smartsetup.config;

public enum Unit {
	METRIC(0),
	IMPERIAL(1);

	private int code;
	
	private Unit(int code) {
		this.code = code; 
	}

	public int getCode() {
		return this.code;
	}

    public static Unit findByCode(int code) {
    	for (Unit unit : Unit.values()) {
    		if (unit.code == code) {
    			return unit;
       		}
    	}
    	return null;
    }
}
