/*
 * Turns a JSON array string into rows of string values and hands them to one of three parsers
 * chosen by webfunIndex; each parser writes the rows to its own database table. The constructor
 * parses eagerly and getResult triggers the write. getResult therefore needs a context built with
 * index 0, 1 or 2, because any other index leaves par null.
 */
package com.aldemex.eba.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserContext {
	private ParserItem par=null;


	/**
	 * Index 0 selects ParserUserDefinedItem, 1 selects ParserDeviceItem and 2 selects
	 * ParserMaintenanceItem; any other index builds no parser.
	 */
	public ParserContext(String content, int webfunIndex) {
		Map<Integer, String[]> result;
		switch (webfunIndex) {
		case 0:// 加载用户自定义数据
			result = getresultList(content);
			par = new ParserUserDefinedItem(result);

			break;
		case 1:// 加载设备信息
			result = getresultList(content);
			par = new ParserDeviceItem(result);
			break;
		case 2:
			result = getresultList(content);
			par = new ParserMaintenanceItem(result);
			break;
		default:
			break;
		}

	}

	public ArrayList<String> getResult() {
		return par.getItemResult();
	}

	/**
	 * Each array element becomes a row keyed by its index, so keys run from 0 to n-1 with no gaps.
	 * Values follow the object's key order, with "IsUpdateName" left out. If the content is not
	 * valid JSON, or an element is not an object, the rows read before the failure are returned.
	 */
	private Map<Integer, String[]> getresultList(String content) {
		HashMap<Integer, String[]> resultmap = new HashMap<Integer, String[]>();
		JSONArray json;
		Iterator<String> iter;
		ArrayList<String> valuelist = new ArrayList<String>();

		try {
			json = new JSONArray(content);
			for (int i = 0; i < json.length(); i++) {
				// The buffer is reused, so each row is copied into a new array before the next
				// element clears it.
				valuelist.clear();
			
				JSONObject item = json.getJSONObject(i);
				
				iter = item.keys();
				String keystr;
				Object itemObject;
				
				while (iter.hasNext()) {
					keystr = iter.next();
					if ((itemObject = item.opt(keystr)) != null){
						if(!keystr.equalsIgnoreCase("IsUpdateName"))
							valuelist.add((String) parseValue(itemObject));
					}

				}

				String[] row = valuelist.toArray(new String[valuelist.size()]);
				resultmap.put(i, row);
			}
			return resultmap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultmap;
	}
	/**
	 * Strings pass through unchanged, except "null" in any letter case, which becomes "无".
	 * Booleans and Integers become their text, so true gives "true" and 42 gives "42". Any other
	 * type, such as a double, JSONObject.NULL or a nested object, becomes "无".
	 */
	private Object parseValue(Object inputObject) throws JSONException{
		Object outputObject=null;
		if(inputObject!=null){
			if(inputObject instanceof String){
				if(((String)inputObject).equalsIgnoreCase("null"))
					outputObject="无";
				else
					outputObject=inputObject;
			}else if(inputObject instanceof Boolean||inputObject instanceof Integer){
				outputObject=String.valueOf(inputObject);
			}else{
				outputObject="无";
			}
				
		}
		return outputObject;
	}
}
