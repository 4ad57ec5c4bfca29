/*
 * Shared constants: three string keys for item text, id and icon, and two integer code types.
 */
package com.gartalin.tudouwidget;

/** 公用定义 */
public class DEFINED {	
    public static final String ITEM_TEXT     = "text";
    public static final String ITEM_ID       = "id";
    public static final String ITEM_ICON     = "icon";
	
	static final class CodeType {
		static final int Code      = 1;
		static final int Code2     = 2;		
	}
}
