/*
 * Holds a city's ID and name; each getter returns "无" in place of the text "null" in any letter
 * case.
 */
package com.aldemex.eba.Model;

public class CityResultModel {
	/**
	 * 城市ID
	 */
	private String CityID;
	/**
	 * 城市名称
	 */
	private String CityName;

	public String getCityID() {
		return CityID.equalsIgnoreCase("null")?"无":CityID;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}

	public String getCityName() {
		return CityName.equalsIgnoreCase("null")?"无":CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}
}
