/*
 * Pulls a playable video address out of a server response, either from a JSON record
 * (GetWirelessUrl) or by scanning markup for segments that start with "http:" and end at "</f>".
 * The scanners form a fallback chain: getHDVideo calls getF4vVideo, which falls back to
 * getM4vVideo, then get3GPVideo, then getFlvVideo. The first format found in that order wins. Each
 * scanner returns the whole segment between the two tags for the first segment whose text contains
 * its extension.
 */
package com.gartalin.tudouwidget.parser;

import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoURLParser {


  /**
   * A candidate address runs from this marker up to, but not including, end_tag, and the marker
   * itself is kept in the result.
   */
  private static final String start_tag = "http:";
  private static final String end_tag = "</f>";
  
  private static final String filter3GP = ".3gp";
  private static final String filterF4v = ".f4v";
  private static final String filterM4v = ".m4v";
  private static final String filterFlv = ".flv";
  
  
  
  // 解析无线流畅版视频信息，填充到 node 并返回视频地址
  public static String GetWirelessUrl(Resources res,tudouNode node,String Content){
	  // Responses that are null or at most 100 characters long are rejected before any JSON
	  // parsing.
	  if( (null == Content) || (Content.length() <= 100)) return null;

	  String strTemp = "";
	  // A bare object is wrapped in brackets so an object and an array parse the same way, and
	  // only the first element is read.
	  if (!Content.startsWith("["))  strTemp = "[" + Content + "]"; 
	  else strTemp = Content;
	  
	  try { 
		JSONArray arr = new JSONArray(strTemp);
		JSONObject obj = arr.getJSONObject(0);
		
		// Only records whose fluency_transcode is exactly 1 are used; any other value returns null
		// and leaves node untouched.
		if(1 != obj.getInt("fluency_transcode")) return null;
				  
		// Fields are copied in this order, so a missing key throws after the earlier setters have
		// run, leaving node partly filled while null is returned.
		node.setUrl(obj.getString("fluency_url"));
		node.settotalTime(obj.getInt("totaltime"));
		node.setSummary( obj.getString("tags") + ", " + obj.getString("description"));
		node.setpicURL(obj.getString("picurl"));
		node.setTitle(obj.getString("title"));			
				
		return	node.GetUrl();
			 
	   } catch (JSONException e) {
		 e.printStackTrace();
	   }	
	return null;
	}
	
  public static String getFlvVideo(String Content){
	  
	int index = -1;
	if(null != Content){
	  index = Content.indexOf(start_tag);
	}

	while (index !=-1){
	 	int endindex = Content.indexOf(end_tag, index);
	 	// A start marker with no end tag after it stops the search at once with null, and the
	 	// fallback to the next format is not tried.
	 	if (endindex <= index) return null;

	  	String result = Content.substring(index,endindex);
		// 判断哪一种视频
	  	if (result.indexOf(filterFlv) != -1) { 
	  	  return result;
	  	} 	
	  	// Searching resumes after the end tag, so each segment is examined once:
	  	// "http:a.mp4</f>http:b.flv</f>" passed to getFlvVideo returns "http:b.flv".
	  	index = Content.indexOf(start_tag,endindex);	
	  }
	  return null;
	}
  
	// 获取3gp视频地址，如果存在，则直接返回
	public static String get3GPVideo(String Content){
	    
		int index = -1;
		if(null != Content) index = Content.indexOf(start_tag);
		
	    while (index !=-1){
	      int endindex = Content.indexOf(end_tag, index);
	      if (endindex <= index) return null;
	      String result = Content.substring(index,endindex);
	      
	      if (result.indexOf(filter3GP) != -1) {
	        return result;
	      }
	      index = Content.indexOf(start_tag,endindex);	
	    }
	    
	    return getFlvVideo(Content);
	}

	// 获取M4V视频地址，如果存在，则直接返回
	public static String getM4vVideo(String Content){
	    
		int index = -1;
		if(null != Content) index = Content.indexOf(start_tag);
		
	    while (index != -1 ){
	      int endindex = Content.indexOf(end_tag, index);
	      if (endindex <= index) return null;
	      String result = Content.substring(index,endindex);
	      
	      if (result.indexOf(filterM4v) != -1) return result;
	      	
	      index = Content.indexOf(start_tag,endindex);	
	    }
	    
	    return get3GPVideo(Content);
	}

	public static String getF4vVideo(String Content){
	    
		int index = -1;
		if(null != Content) index = Content.indexOf(start_tag);
		
	    while (index !=-1){
	      int endindex = Content.indexOf(end_tag, index);
	      if(endindex <= index) return null;
	      String result = Content.substring(index,endindex);
	      
	      // 判断哪一种视频
	      if (result.indexOf(filterF4v) != -1) return result;
	      	
	      index = Content.indexOf(start_tag,endindex);	
	    }
	    
	    return getM4vVideo(Content);
	}

	public static String getHDVideo(String Content){
		
		return getF4vVideo(Content);
	}
  
}
