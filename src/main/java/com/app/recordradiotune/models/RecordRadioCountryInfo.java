/*
 * Mutable pair of country id and country name strings with no constructor, so both stay null until
 * their setters run.
 */
package com.app.recordradiotune.models;

public class RecordRadioCountryInfo {

	public String getCountryId() {
		return CountryId;
	}

	public String getCountryName() {
		return CountryName;
	}

	String CountryId;
	String CountryName;

	public void setCountryId(String id) {
		CountryId = id;
	}

	public void setCountryName(String CountryName) {
		this.CountryName = CountryName;
	}
	
}
