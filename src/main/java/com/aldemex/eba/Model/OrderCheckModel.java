/*
 * Extends OrderModel with one extra string, the check order type, which is stored and returned
 * unchanged.
 */
package com.aldemex.eba.Model;

import com.aldemex.eba.Action.OrderModel;

public class OrderCheckModel extends OrderModel {
	private String checkorderType;

	public String getCheckorderType() {
		return checkorderType;
	}

	public void setCheckorderType(String checkorderType) {
		this.checkorderType = checkorderType;
	}
}
