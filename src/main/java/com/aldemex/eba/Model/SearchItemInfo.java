/*
 * Adds a display string to the city data inherited from CitynameInfo.
 */
package com.aldemex.eba.Model;

public class SearchItemInfo extends CitynameInfo{
	public String strDisplay;

	public String getStrDisplay() {
		return strDisplay;
	}

	public void setStrDisplay(String strDisplay) {
		this.strDisplay = strDisplay;
	}
	
}
