/*
 * Builds a VideoList from a JSON array response whose second element holds either a video list or
 * a page count plus a list, depending on Type and channel. Each video object becomes a tudouNode.
 * Its channel name is looked up among the tudouwidgetAct.HeidouPartChannlarr entries by the last
 * code in its category array.
 */
package com.gartalin.tudouwidget.parser;

import android.content.res.Resources;

import com.gartalin.tudouwidget.Common.Common;
import com.gartalin.tudouwidget.VideoList;
import com.gartalin.tudouwidget.tudouwidgetAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class heidouParser{
	
	public static  VideoList  parseHTML(Resources res,String Content,int channel,int Type){
		
		VideoList list = null;
    	try{
    	   // Content that is null or under 100 characters returns null; any JSON error also
    	   // returns null instead of a partial list.
    	   if((null == Content)||(Content.length() < 100))return null;
    	   
    	   list = new VideoList();
   		   JSONArray jsonArr = new  JSONArray(Content);
   		   JSONArray arr = jsonArr.getJSONArray(1);
   		   
   		   // An album list (TUDOU) reads videos from the first object; channels of 10000 and above
   		   // (not a SEARCH) read a page count then the nested videos.
   		   if(Type == tudouwidgetAct.TUDOU){
   			   list.settotalPage(1);
   			   arr = arr.getJSONObject(0).getJSONArray("videos");
   		   }else{
      		 if((channel >= 10000 )&&(Type != tudouwidgetAct.SEARCH)){
      			// Here the payload is [pageCount, [ {videos: [...]} ]], and a count of zero or
      			// less is raised to 1.
      			int totalpage = arr.getInt(0);
      			if(totalpage <= 0) totalpage = 1;
      		    list.settotalPage(totalpage);
      		    arr = arr.getJSONArray(1);
      			arr = arr.getJSONObject(0).getJSONArray("videos");
    		 }else if(Type == tudouwidgetAct.SEARCH){
    		   // A search payload is [pageCount, [video, ...]], and its page count is used as
    		   // given.
    		   list.settotalPage(arr.getInt(0));
    		   arr = arr.getJSONArray(1);
    		 }else{
    			list.settotalPage(1);
    		 } 
   		  }
   		  for(int i = 0;i < arr.length();i ++){
   			  
   			  tudouNode node = new  tudouNode();
   			  JSONObject jsonInfo = (JSONObject)(arr.get(i));
   			  
   			  node.setTitle(jsonInfo.getString("title"));
   			  node.setSummary(jsonInfo.getString("summary"));
   			  JSONArray Varr = jsonInfo.getJSONArray("category");
   			  // The last element of category is the channel code; an empty category array throws,
   			  // and the whole list is dropped.
   			  node.setchannel(Channel(res,Varr.getInt(Varr.length()-1)));
   			  node.settotalTime(jsonInfo.getInt("totalTime"));
   			  node.setpicURL(jsonInfo.getString("picUrl"));
   			  node.setItemId(jsonInfo.getString("itemId"));
   			  node.setAlbumTitle(jsonInfo.getString("albumTitle"));
   			  node.setAlbumId(jsonInfo.getInt("albumId"));
   			  node.setAuthor(jsonInfo.getString("honoredGuest"));
   			  node.setAuthor(jsonInfo.getString("albumTitle"));
   			  list.addItem(node);
   		  }
    }catch(JSONException e){
	   e.printStackTrace();
	   return null;
    }
	return list;
	}	
	
	
	/**
	 * Each entry holds a name and a number, split at the index GetMarkIndex returns: the text
	 * before it is the name, the text after it the code. The first entry whose code equals code
	 * gives the name. Entries with a non-numeric code are skipped, and "" is returned when none
	 * match or the array is null.
	 */
	private static String GetStr(  int code ){
		String str = "";
		int channel = 0;
		if( null != tudouwidgetAct.HeidouPartChannlarr ){
			for( int i = 0;i < tudouwidgetAct.HeidouPartChannlarr.length;i ++ ){
				int j = tudouwidgetAct.GetMarkIndex( tudouwidgetAct.HeidouPartChannlarr[i] );
				if( 0 < j ){
					String expt = tudouwidgetAct.HeidouPartChannlarr[i].substring(j+1);
					
					if( Common.isNumeric( expt )){
					    channel = Integer.parseInt( expt );
					}else continue;
					
					if( code == channel ){
					   str = tudouwidgetAct.HeidouPartChannlarr[i].substring(0,j);
					   break;
					}
				}
			}	
		}
		return str;
	}	
	 private static String Channel(Resources res,int code){
		 
		/*<string-array name="HeidouPartChannl_mark" >
         <!-- 国内--> <item>国内,100</item>  
         <item>国外,101</item>
         <item>巴布摇滚,102</item>
         */
		return GetStr( code );
	}	
}
