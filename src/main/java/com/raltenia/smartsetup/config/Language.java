/*
 * Pairs each language with a stored integer code; findByCode reverses the mapping, returning null
 * for an unknown code.
 */
package com.raltenia.smartsetup.config;

public enum Language {
	ENGLISH(0),
	GERMAN(1),
	FRENCH(2),
	DUTCH(3),
	SPANISH(4),
	ITALIAN(5),
	RUSSIAN(6);

	private int code;
	
	private Language(int code) {
		this.code = code; 
	}

	public int getCode() {
		return this.code;
	}

    public static Language findByCode(int code) {
    	for (Language language : Language.values()) {
    		if (language.code == code) {
    			return language;
       		}
    	}
    	return null;
    }
}
