/*
 * Writes every parsed device row into device_information_table through DeviceInformationDao,
 * pairing each row's values with the comma-separated column names in args. getItemResult returns
 * null after the writes.
 */
package com.aldemex.eba.Parser;

import com.aldemex.eba.utils.DB.DeviceInformationDao;

import java.util.ArrayList;
import java.util.Map;

public class ParserDeviceItem extends ParserItem{

	Map<Integer,String[]> jsonreult;
/**
 * Each row array from ParserContext must list its values in exactly this column order and count.
 */
String args="MaintainDept,CityID,Brand,ProjectName,MaintainerID,SupplierTel,EquipCode,Installer,Specification,UsedDate,ModelNumber,UseStateID,InstallSite,MaintainerName,InstallDate,LogicEquipID,Manufacturer,Supplier,UsedYear,EquipTypeID,SupplierContact,EquipPhotoPath,Remark,LogicName,ProjectID";
	public ParserDeviceItem(Map<Integer,String[]> result){
		this.jsonreult=result;
		
	}

	public ArrayList<String> getItemResult() {
		for (int i = 0; i < jsonreult.size(); i++){
			DeviceInformationDao.insertOrUpdate("device_information_table", args, jsonreult.get(i));
		}
		return null;
	}

}
