/*
 * Holds a reply's type and either a text or a numeric result, and prints whichever one was set.
 */
package com.tortador.f25.model;

/**
 * A device reply {"Type":..,"Result":..}; Result is a string for some types and a number for the
 * others.
 */
public class JsonInfo {
	private String type;
	private String result;
	private int value;

	public JsonInfo(String type, String result) {
		this.type = type;
		this.result = result;
	}

	public JsonInfo(String type, int result) {
		this.type = type;
		this.value = result;
	}

	@Override
	public String toString() {
		// A null result selects the number: ("T", 5) prints result=5, and the string constructor
		// given null also prints the number, 0.
		return "JsonInfo [type=" + type + ", result="
				+ (result != null ? result : String.valueOf(value)) + "]";
	}
}
