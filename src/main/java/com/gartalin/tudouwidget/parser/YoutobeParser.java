/*
 * Turns a YouTube-style Atom feed into a VideoList and extracts stream addresses from video page
 * data. parseHTML reads a total result count to derive the page count. It then repeatedly cuts the
 * first entry off the data and picks id, title, content, author name, category label, thumbnail,
 * duration and average rating from it in that order, each search starting after the previous
 * field. GetRating crops a star strip bitmap, decoded once and cached in static fields, to show a
 * rating. getVideo and getVideo_from_get_video_info each pull an address from a different page
 * format.
 */
package com.gartalin.tudouwidget.parser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.gartalin.tudouwidget.Common.Common;
import com.gartalin.tudouwidget.R;
import com.gartalin.tudouwidget.VideoList;

public class YoutobeParser {

    private final static String TAG = "YoutobeParser";
	private final static String cheat="&cheat=cheat.flv";
	/**
	 * Width of one star and height of the strip, filled on the first GetRating call together with
	 * Star.
	 */
	private static int P_Star_WD = 0;
	private static int P_Star_HT = 0;
	private static Bitmap Star = null;	
	
    public  static   VideoList  parseHTML(Resources res,String data,int MaxNum){
		
    	// Null input, data under 1024 characters, or a non-positive MaxNum returns null; past this
    	// check a list is always returned, possibly empty.
    	if((null == data) || (data.length() < 1024) || (MaxNum <= 0)) return null;
    	tudouNode node = null;
    	
    	 VideoList vlist = new  VideoList();
    	 vlist.settotalPage(1);
    	 
    	 String Url = null;  
    	 String Content = null;
    	 String Author = null;    	 
    	 String thumbnail = null;
     	 String title = null;   
     	 String channel = null;
     	 int    duration = 0;
 	  try{
	    	int Start,End;
	    	String tmpStr;
	    	String nextentryStr = data;
	    	Start = nextentryStr.indexOf("totalResults>");
	    	// If the tag is absent, Start becomes the tag length minus 1, and the page count stays 1.
	    	Start += ("totalResults>".length());
	    	End = nextentryStr.indexOf("</",Start);
		    
		    if((Start >= "totalResults>".length())&&(End > 0)&&((End - Start) > 0)){
		       tmpStr = nextentryStr.substring(Start, End);
		       int Total = Integer.parseInt(tmpStr);
		       if( Total >= 0){
		    	   // The page count is the ceiling of Total/MaxNum: 45 results at 20 per page
		    	   // gives 2, and since 40 < 45 it becomes 3.
		    	   int Minpage = Total/MaxNum;
		    	   if( MaxNum*Minpage < Total) Minpage += 1;
		    	   vlist.settotalPage(Minpage);
		       }else vlist.settotalPage(0);
		    }
	    	
		 while(true){
		    // Each entry starts empty, so a field it lacks is not taken from the entry before it.
		    Url = Content = thumbnail = title = channel = null;
		    Author = "";
		    duration = 0;
		    nextentryStr = data;
		    Start = nextentryStr.indexOf("<entry>");	 
		    Start += ("<entry>".length());
		    End = nextentryStr.indexOf("</entry>");
		    End += ("</entry>".length());
		    // The loop ends when the span from after "<entry>" to after "</entry>" is shorter than
		    // 7 characters, as when both tags are gone (Start 6, End 7).
		    if((End - Start) < ("<entry>".length())) break;
		    nextentryStr = nextentryStr.substring(Start, End);
		    // The consumed entry is dropped from data, so the next pass finds the following entry.
		    data = data.substring(End,data.length());
		    
	    	Start = nextentryStr.indexOf("<id>");
		    Start += ("<id>".length());
		    tmpStr = nextentryStr.substring(Start);
		    End = tmpStr.indexOf("</id>");
		    
		    if((End > 0)&&(Start > 0)){
		    	// The video id is the text between "videos/" and "</id>", so
		    	// ".../videos/abc123</id>" gives "abc123".
		    	Url = tmpStr.substring(tmpStr.indexOf("videos/") + "videos/".length(), End);
		    }
		    // Each field search continues after the previous field, so the fields must appear in
		    // this order inside an entry.
		    nextentryStr = nextentryStr.substring(Start + End);//pass /id
		    Start = nextentryStr.indexOf("<title type='text'>");
		    Start += ("<title type='text'>".length());
		    tmpStr = nextentryStr.substring(Start);
		    End = tmpStr.indexOf("</");
		    if((End > 0)&&(Start > 0)){
		    	title = tmpStr.substring(0,End);
		    }
		    
		    nextentryStr = nextentryStr.substring(Start + End);//pass /title
		    Start = nextentryStr.indexOf("<content");
		    Start += ("<content".length() + 13);//skip   type='text'>
		    tmpStr = nextentryStr.substring(Start);
		    End = tmpStr.indexOf("</content");
		    
		    if((End > 0)&&(Start > 0)){
		    	// Summary text is capped at MAX_SUMMARY_LEN characters before node layout.
		    	Content = tmpStr.substring(0,(End > tudouNode.MAX_SUMMARY_LEN )?tudouNode.MAX_SUMMARY_LEN:End);
		    }
		    nextentryStr = nextentryStr.substring(Start + End);//pass /content
		    Start = nextentryStr.indexOf("<name>") + "<name>".length();
		    tmpStr = nextentryStr.substring(Start);
		    End = tmpStr.indexOf("</"); 
		    if((End > 0)&&(Start > 0)){
		    	Author = tmpStr.substring(0,End);
		    }
		    nextentryStr = nextentryStr.substring(Start + End);
		    
		    Start = nextentryStr.indexOf("<media:category label='") + "<media:category label='".length();
		    tmpStr = nextentryStr.substring(Start);
		    End = tmpStr.indexOf("'"); 
		    if((End > 0)&&(Start > 0)){
		    	channel = tmpStr.substring(0, End );
		    	// An escaped " &amp; " in a label becomes a bare "&" with the surrounding spaces
		    	// removed.
		    	if(null != channel)channel = channel.replace(" &amp; ","&");
		    }
		    nextentryStr = nextentryStr.substring(Start+End);//pass
		    
		    Start = nextentryStr.indexOf("<media:thumbnail url='") + "<media:thumbnail url='".length();
		    tmpStr = nextentryStr.substring(Start);
		    End = tmpStr.indexOf("'"); 
		    if((End > 0)&&(Start > 0)){
		    	thumbnail = tmpStr.substring(0, End);
		    }
		    nextentryStr = nextentryStr.substring(Start+End);//pass
		    
		    String tmpStr2 = "<yt:duration seconds='";
		    Start = nextentryStr.indexOf(tmpStr2) + tmpStr2.length();
		    tmpStr = nextentryStr.substring(Start);
		    
		    End = tmpStr.indexOf("'");
		    if((End > 0)&&(Start > 0)){
		    	// Seconds become milliseconds: seconds='213' gives 213000.
		    	duration = Integer.valueOf(tmpStr.substring(0, End ))*1000;
		    }
		    
		    int rating = 0;
		    nextentryStr = nextentryStr.substring(Start + End);//pass
		    
		    tmpStr2 = "<gd:rating average='";
		    Start = nextentryStr.indexOf(tmpStr2) + tmpStr2.length();
		    tmpStr = nextentryStr.substring(Start);
		    
		    End = tmpStr.indexOf("'");
		    // Only averages with one digit before the point are read, then rounded half up: "3.6"
		    // gives 4.
		    if((End > 0)&&(Start > 0)&&(null != tmpStr)&&('.' == tmpStr.charAt(1))){
		    	rating = (int)(Float.valueOf(tmpStr.substring(0, End)).floatValue()+0.5); 
		    }	    
		    
		    node = new  tudouNode();
		    node.setItemId(Url);
		    node.setTitle(title);
		    node.setSummary(Content);
		    node.setchannel(channel);
		    node.settotalTime(duration);
		    node.setpicURL(thumbnail);
		    node.setAuthor(Author);
		    // Each node gets its own cropped star bitmap for its rounded rating.
		    node.setrating(GetRating(res,rating));
		    vlist.addItem(node);
		 }
	 }catch(Exception ex){
	    // Any failure ends parsing but keeps the entries already added, and the partial list is
	    // returned.
	    ex.printStackTrace();
	 }

	 return vlist;	
	}  

	public static  Bitmap GetRating(Resources res,int rating){
		
		if(null == Star){
		   // The strip is decoded once and shared by all later calls; its full width holds five
		   // stars.
		   Star = BitmapFactory.decodeResource(res, R.drawable.rating);
		   P_Star_WD = Star.getWidth()/5;
		   P_Star_HT = Star.getHeight();
		}
		if(rating > 5) rating = 5;
		// Ratings are clamped to 1..5, so an unrated entry still shows one star; a rating of 3
		// crops the left three fifths of the strip.
		if(rating <= 0 ) rating = 1;
		return Bitmap.createBitmap(Star, 0, 0, rating*P_Star_WD, P_Star_HT); 
	}

	public static String getVideo(String Content){
    	int id_len = 128;
    	
    	String VideoData_start = "\"t\": \"";
    	String Url = null;
    	int start =0;
    	int end = 0;
    	   
        // The address is the quoted value after "t": , read from a fixed 128-character window that
        // must lie inside Content.
        start = Content.indexOf(VideoData_start);
        if(start >= 0){
    	   start += VideoData_start.length();
    	   Url = Content.substring(start,start + id_len);
    	   end = Url.indexOf("\"");
    	   // When no closing quote falls inside the window, the raw 128 characters are returned
    	   // without the cheat suffix.
    	   if(end > 0){
    		 
    		 Url = Url.substring(0, end);
    		 Url += cheat;
    	   }
    	}
    	return Url;
	}
	
    public static String getVideo_from_get_video_info(String Content){
    	final String VIDEO_TAG = "fmt_url_map=";
    	final int Max_Node = 20;
    	String Url = null;
    	// The whole page is URL-decoded first, so the map separators "|" and "," can be searched
    	// for directly.
    	Content = Uri.decode(Content);
    	if(null == Content) return null;
    	
    	// One slot per map entry, holding a format number and its address; there are Max_Node
    	// slots, each starting with type 0 and no url.
    	class FormatEntry{
    		int type;
    		String url;
    	}
    	
    	FormatEntry arr[] = new  FormatEntry[Max_Node];
    	
    	for(int j = 0;j < arr.length;j ++){
    		arr[j] = new FormatEntry();
    	}

    	try{
    	int start = 0;
    	int i = 0;
    	
    	int MaxLen = Content.length();
    	start = Content.indexOf(VIDEO_TAG);
        
    	if(start < 0) return null;
    	   
    	start = start + VIDEO_TAG.length();
    	   
    	
    	int numend = Content.indexOf('|',start);
    	int End = 0;
    	
    	// A missing "|" gives numend -1, which fails the start < numend test, so null is returned.
    	if((start >= numend) || !(numend < MaxLen)) return null;
    	
    	String num  = Content.substring(start,numend);
    	int urlStart = 0;
    	   
    	// The first entry is read as a number, "|", then an address up to the next comma.
    	if(Common.isNumeric(num)){
    		arr[i].type = Integer.parseInt(num);
    		urlStart = numend + 1;
    		End = Content.indexOf(',',urlStart);
    		// The last entry of the map has no comma after it: its address runs to the end.
    		if(End < 0) End = MaxLen;
    		arr[i].url = Content.substring(urlStart,End);
    		i ++;
    	}
    	
    	do{
    	  	urlStart = Content.indexOf("|http://",End);

    	  	if(urlStart > End){
    	  	   numend = Content.indexOf('|',End);
    	  	   
    	  	  if((numend > End)&&(numend < MaxLen)){
    	  	    	   String numtypes = Content.substring(End+1,numend);
    	  	    	   if(Common.isNumeric(numtypes)){
    	  	    		 arr[i].type = Integer.parseInt(numtypes);
    	  	    	   }
    	  	    	   End = Content.indexOf(',',urlStart);
    	  	    	   if(End < 0) End = MaxLen;
    	  	    	   if(End > urlStart){
    	  	    	   	  arr[i].url = Content.substring(urlStart+1,End);
    	  	    	   }
    	  	  }    	   
    	  	 }
    	   	 if(  (End > urlStart ) &&(urlStart > 0)&&( End < MaxLen)){
    	  	    i ++;
    	  	 }else break;
    	   }while( i < arr.length);
    	for(i = 0;i < arr.length;i ++){
    	      if(((arr[i].type == 0)||(arr[i].type == 5))&&(arr[i].url != null)) {
    	    	  
    	    	  Url = arr[i].url +  cheat;
    	    	  break;
    	      }
    	    }
     } catch (Exception ex) {
       ex.printStackTrace();
     }
    return Url;

  }
   
}
