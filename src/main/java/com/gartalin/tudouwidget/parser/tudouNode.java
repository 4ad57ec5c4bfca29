/*
 * Holds one video's display data and fits its text to a fixed pixel width as it is set. The title
 * and summary setters measure text with two Paint objects shared by all instances and created by
 * the first constructor call. Titles are shortened to one line and summaries to two, each ending
 * in "..." when cut. Each instance also gets a sequential identifier from a static counter.
 */
package com.gartalin.tudouwidget.parser;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class tudouNode {
	
  public static final String  TAG = "tudouNode";
  private static int nextIdentifier = 0;
  
  /**
   * Upper bound on summary characters, applied by YoutobeParser before setSummary is called.
   */
  public static final int MAX_SUMMARY_LEN = 256;
  
  public static final String SUMMARY = "summary";	  
  public static final String PIC = "picture";
  public static final String TITLE = "title";
  /**
   * Pixel width that a title and each summary line must fit, as measured by Paint.measureText; it
   * is static, so it applies to all nodes.
   */
  public static int TEXTVIEW_WIDTH = 340;
  private String title = null;
  private String summary = null;
  private String channel = null;
  private String picURL = null;
  private String Author = null;
  
  private Bitmap bitmap = null;
  private Bitmap rating = null;
  
  private String Url = null;
  private String AlbumTitle =null;
  
  private  static Paint mPaint = null;
  /**
   * mtPaint uses text size 16 for titles, while mPaint keeps the default size for summaries.
   */
  private  static Paint mtPaint = null;
  private  static final String  DOT3 = "...";
  private  static final int  CHARLEN = 8;
  private int totalTime = 0;
  private String itemId = null;
  private int albumId;

  private int type = 0;
  private int identifier;

  public tudouNode(){
	
	if(null == mPaint){
	  mPaint = new Paint();
	  mtPaint = new Paint();
	  mtPaint.setTextSize(16F);
	 }
	 // Identifiers count up from 0 in construction order across all nodes.
	 this.identifier = nextIdentifier ++;
  }
  
  
  
  public void setTitle(String title) {
	if( null != title ){
		// Newlines become "_" so the title stays on one line before it is measured.
		title = title.replaceAll("\\n", "_");    		
    	String tmp = title;
    	float textWidth = mtPaint.measureText(tmp);
    	// Titles wider than the limit are cut one character at a time until they fit with "...".
    	if(textWidth > TEXTVIEW_WIDTH){
       	  // A title 400 px wide loses its last character on each pass until the shortened text
       	  // plus "..." measures at most 340 px.
       	  do{
      	     tmp = tmp.substring(0, tmp.length()-1);
      	     textWidth = mtPaint.measureText(tmp + DOT3);
      		 }while(textWidth > TEXTVIEW_WIDTH );
      		 tmp +=  DOT3;
      	  }
	      this.title = tmp;
	}
  }
  
  public void setAuthor(String Author) {
 	  Author = Author.replaceAll("\\n", "_");
 	  this.Author =  (Author.length() > 5 )?Author.substring(0, 4):Author;
   } 
   
  public void setSummary(String summary) {
    if( null != summary ){
    	 summary = summary.replaceAll("\\n", "_");    	  
    	 String ts = summary;
    	 String tmp = summary;
    	 float textWidth = mPaint.measureText(tmp);
    	 // Summaries wider than one line become two: the first line fills the width and the rest
    	 // is trimmed to fit with "...".
    	 if(textWidth > TEXTVIEW_WIDTH ){
    		 boolean isDoted = false;
    		 do{
    			tmp = tmp.substring(0, tmp.length()-1);
    			textWidth = mPaint.measureText(tmp);
    		 }while(textWidth > TEXTVIEW_WIDTH );
    		  
    		 // The second line starts where the first one ended and is taken from the full
    		 // summary, so no character is lost between the lines.
    		 ts = summary.substring(tmp.length());
    		 textWidth = mPaint.measureText(ts);
    		 while (textWidth > TEXTVIEW_WIDTH){
    			isDoted = true; 
    		    ts = ts.substring(0, ts.length()-1);
    		    textWidth = mPaint.measureText(ts + DOT3);
    		 }
    		 // "..." is added only when the second line was cut; a remainder that already fits is
    		 // kept whole.
    		 if(isDoted )ts += DOT3;
    		 // The newline added here is the only one in the result, since the original newlines
    		 // were replaced earlier.
    		 summary = tmp +'\n' + ts;
    	 }
      this.summary = summary;
    }    
  }
  public void setchannel(String channel) {
	this.channel = channel;
	// Channel names longer than CHARLEN are cut to their first 8 characters, and null stays null.
	this.channel = ( (null != this.channel) &&(this.channel.length() > CHARLEN))?this.channel.substring(0, CHARLEN):this.channel;
  }
   
  public void setpicURL(String picURL) {
     this.picURL = picURL;
   }
   
  public void setBitmap(Bitmap  bmp) {
     this.bitmap = bmp;
  }

  public void setItemId(String itemId){
     this.itemId = itemId;
  }
 
  public void settotalTime(int totalTime){
     this.totalTime = totalTime;
  }
  
  public void setrating( Bitmap rating) {
     this.rating = rating;
   }
   
  public Bitmap getrating() {
     return this.rating;
   }
   
  public String getTitle() {
     return title;
   }
   
  public String getAuthor() {
     return Author;
   }   
   
  public String getsummary() {
     return summary;
   }  
   
  public String getchannel() {
     return channel;
   }  
   
  public  String getpicURL() {
     return picURL;
   }
   
  public  Bitmap getbitmap() {
     return bitmap;
   }

  public int gettotalTime(){
     return totalTime;
  }  
 
  public String getitemId(){
	 return itemId;
  }  
  
  public void setUrl(String url) {
	  Url = url;
  }
  public String GetUrl() {
     return Url;
  }
  public void setAlbumTitle(String AlbumTitle)  {
     this.AlbumTitle = AlbumTitle;
  }
  public String GetAlbumTitle() {
     return AlbumTitle;
  }
  
  public void setAlbumId(int albumId) { 
	  this.albumId = albumId;
  }
  public int GetAlbumId() {
     return albumId;
  }  
  
  public void settype(int type) {
	  this.type = type;
  }
  
  public int Gettype() {
     return type;
  }  
  
  public int getIdentifier(){
	  return this.identifier;
  }
}
