/*
 * Maps statistic code strings to integer codes through a fixed lookup table, held by a lazily
 * created single instance whose constructor fills the table. getCode answers from the table, falls
 * back to 0 for unlisted codes beginning with "0007", and otherwise returns -1, which is also the
 * result for null input or any exception.
 */
package com.tencent.mtt.base.stat;

import java.util.HashMap;

public class StatCodeMapper {

	private static StatCodeMapper instance = null;
	private HashMap<String, Integer> codeMap = null;
	
	private StatCodeMapper() 
	{
		populateCodeMap();
	}
	
	public static StatCodeMapper getInstance() {
		
		if(instance == null) {
			instance = new StatCodeMapper();
		}
		
		return instance;
	}
	
	/**
	 * Builds a new map on each call; several codes share one result, for example "000800" and
	 * "000900" both give 15.
	 */
	private void populateCodeMap() 
	{
		codeMap = new HashMap<String, Integer>();
		codeMap.put("000200", 2);
		codeMap.put("000300", 3);
        codeMap.put("000400", 4);
        codeMap.put("000500", 17);
        codeMap.put("000600", 1);

        codeMap.put("000701", 0);
        codeMap.put("000702", 0);
        codeMap.put("000703", 0);
        codeMap.put("000704", 0);
        codeMap.put("000707", 0);
        codeMap.put("000708", 0);
        codeMap.put("000705", 0);
        codeMap.put("000706", 0);

        codeMap.put("000800", 15);
        codeMap.put("000900", 15);
        codeMap.put("001203", 5);
        codeMap.put("001204", 5);

        codeMap.put("001401", 20);
        codeMap.put("001402", 7);
        codeMap.put("001403", 20);
        codeMap.put("001404", 19);
        codeMap.put("001405", 18);

        codeMap.put("001700", 8);
        codeMap.put("001901", 14);
        codeMap.put("002000", 16);
        codeMap.put("010101", 11);
        codeMap.put("010102", 11);
        codeMap.put("010103", 11);
        codeMap.put("030000", 12);
        
        codeMap.put("002600", 23);
        
        codeMap.put("020100", 24);
        codeMap.put("000901", 25);
        codeMap.put("000902", 26);
        
        codeMap.put("020200",27);
        
        codeMap.put("030001", 29);
        codeMap.put("030002", 30);
        
        codeMap.put("native_page",-2);

        codeMap.put("020300",80);
        
        codeMap.put("030003", 31);
        codeMap.put("", -1);
	}
	
	// any unlisted code starting with "0007" maps to 0
	private boolean isSpecialCode(String code) {
	    return code != null && code.startsWith("0007");
	}
	
	/**
	 * Example: "001401" is in the table and gives 20; "000799" is not listed but starts with
	 * "0007", so it gives 0; "123456" gives -1.
	 */
	public int getCode(String dataCode)
	{	
		Integer reCode;

		try {
			// Runs only if the map is null; the constructor normally fills it first.
			if (codeMap == null) {
				populateCodeMap();
			}
			reCode = codeMap.get(dataCode);
			if (reCode == null && isSpecialCode(dataCode)) {
			    reCode = 0;
			}
			return (reCode == null ? -1 : reCode);
		} catch (Exception e) {
		}

		return -1;
	}
}
