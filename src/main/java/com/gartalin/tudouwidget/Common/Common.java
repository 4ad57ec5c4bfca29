/*
 * Static helpers for finding files by regular expression, opening text readers that detect a UTF-8
 * byte order mark, measuring, copying and deleting file trees, and drawing filled shapes into
 * bitmaps. GetReader and GetReaderFromStr share one set of static stream fields, so each call
 * first closes whatever the previous call opened. copyFile totals the bytes of every source and
 * then starts a thread whose CopyRunnable calls copy once per source. copy recurses through
 * directories and reports progress to the static mHandler with the COPY_ codes. copyFileCancel
 * sets a flag that the copy loop checks between buffers.
 */
package com.gartalin.tudouwidget.Common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Common {

	private static final String TAG="Common";
    /**
     * Message codes for mHandler: COPY_START and COPY_SPACE_LESS carry the file name as obj, and
     * COPY_PERCENT carries the file percent as arg1 and the job percent as arg2.
     */
    public static final int COPY_START = 100;
    public static final int COPY_PERCENT = 101;//复制进度
    public static final int COPY_ONEOK = 102;//复制成功
    public static final int COPY_REFRESH_UI = 103;//更新显示
    public static final int COPY_ONEERROR = 104;//拷贝错误
    public static final int COPY_SPACE_LESS = 105;//空间不足
    public static final int DELETE_ALL_OK=106;//删除完成
    public static final int DELETE_ALL_ERROR=107;
    
    /* GBK=CP936|MS936|WINDOWS-936,"Chinese Internal Code Specification",基本等同于GB2312 */
    public final static String GB2312="GB2312";
    /* 标准的ASCII可表示的0-127字 */
    public final static String ANSI="ASCII";
    /* 国际的标准 */
    public final static String UTF_8="UTF-8";
    static public final String CODE=GB2312;
    
    
    /**
     * Volatile because copyFileCancel writes it on the caller's thread while the copy thread reads
     * it.
     */
    private static volatile boolean isCopyStop=false;
    /**
     * When true, copy deletes an existing destination file and replaces it instead of choosing a
     * new name.
     */
    private static boolean Cover=false;
    private static Resources res=null;
    
    /**
     * The BufferedReader handed out by the two getters wraps these fields, so the next getter call
     * or ReleaseAll closes the reader a caller may still hold.
     */
    private static FileInputStream stream=null;
    private static InputStreamReader input=null;
    private static BufferedReader reader = null;
    private static InputStream StrStream = null;
    
    private final static boolean DEBUG=false;
    /**
     * Prefix for name clashes, applied repeatedly: with Copyname "Copy" and "a.txt" taken, the
     * file becomes "Copy a.txt", then "Copy Copy a.txt".
     */
    private static String Copy_name;
    
    /**
     * Byte totals for the whole job, reset by copyFile; copiedSize grows across every file.
     */
    public static long copiedSize=0;
    public static long totalSize=0;
    /**
     * totalPercent is the overall percent reported with COPY_PERCENT. total_onePercent is the byte
     * count of one percent of the whole job.
     */
    static public int totalPercent=0, total_onePercent = 0;
    
    public static int test=0;
    public final static byte[] UTF_8_HEAD={ (byte)0xEF, (byte)0xBB, (byte)0xBF, };
    public static int Cursize=0;
    
    /**
     * Each DrawBitmap call retargets this one Canvas and recolors this one Paint.
     */
    static Canvas canvas = new Canvas();
    static Paint paint = new Paint();
    
    static {
    	paint.setAntiAlias(true);
    	paint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * Progress codes are queued with sendMessage, but COPY_ONEOK and COPY_ONEERROR go straight to
     * handleMessage and so run on the copy thread.
     */
    public static Handler mHandler = null; 
    
    
    /**
     * Closes the objects one after another; an IOException from one close skips the later ones and
     * is only printed.
     */
    public static void ReleaseAll(){
    	
    	try {
    		if(reader != null){
				reader.close();
				stream = null;
    		}
    		if(input != null){
    			input.close();
    			input = null;
    		}
    		if(stream != null){
    			stream.close();
    			stream = null;
    		}
    		if(StrStream != null){
    			StrStream.close();
    			StrStream = null;
    		}
    		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return;
    }
   /*--------------------------------------------------
    	查找目录下第一个名称匹配的文件
    ---------------------------------------------------*/
    public static String FindFirstFile(String dir,String keyWord,boolean FullPath){
	   	// keyWord is a regular expression that must match the whole lowercased name; it is
	   	// lowercased too. The first regular file in listFiles order wins, as a name or an absolute
	   	// path.
	   	String HitFileStr=null;
	   	// Drops one trailing slash. dir must be non-empty, because its last char is read.
	   	String s=dir.substring(0, dir.charAt(dir.length()-1) == '/'?dir.length()-1:dir.length());
	   	File data = new File(s);
	   	if(data == null || !data.isDirectory())return HitFileStr;
	   	
	   	File[] child = data.listFiles();
	   	keyWord = keyWord.toLowerCase();
	   	String lowerCaseStr;
	   	for(int i=0;i<child.length;i++){
	   		lowerCaseStr = child[i].getName().toLowerCase();
	   		
	   		if(lowerCaseStr.matches(keyWord)&&child[i].isFile()){
				if(!FullPath)HitFileStr = child[i].getName();
				else HitFileStr = child[i].getAbsolutePath();
				break;
	   		}
	   		child[i] = null;
	   	}
	   	return HitFileStr;
    }
    
    /**
     * Tries the patterns in the order given, so an earlier pattern wins: with {".*\\.lrc",
     * ".*\\.txt"} and files a.txt and b.lrc, b.lrc is returned.
     */
    public static String FindFirstFile(String dir,String[] keyWords,boolean FullPath){
	   	String HitFileStr=null;
	   	File data = new File(dir);
	   	int i;
	   	if(data == null || !data.isDirectory())return HitFileStr;
	   	
	   	File[] child = data.listFiles();
	   	for(int j=0;j<keyWords.length && child != null;j++){
	   		String key_word = keyWords[j];
	   		key_word = key_word.toLowerCase();
	   		String lowerCaseStr;
	   		// The scan of one pattern stops at the first null entry.
	   		for(i=0;i<child.length && child[i] != null;i++){
	   			lowerCaseStr = child[i].getName().toLowerCase();
	   			if(lowerCaseStr == null)continue;
	   			if(lowerCaseStr.matches(key_word)&&child[i].isFile()){
					if(!FullPath)HitFileStr = child[i].getName();
					else HitFileStr = child[i].getAbsolutePath();
					break;
				}
	   		}
	   		if(HitFileStr != null)break;
	   	}
	   	return HitFileStr;
    }
    
    /**
     * Returns null for a null path, a path that is not a regular file, or an IOException.
     */
    public static BufferedReader GetReader(String path){
	   	File data;
	   	
	   	String Encoding = GB2312;
	   	try{
		   	ReleaseAll();
		   	
		   	if(path == null)return null;
		   	
		   	data = new File(path);
		   	if(data == null || !data.isFile())return null;
		   	
		   	stream = new FileInputStream(data);
		   	if(stream != null){
		   		// These three bytes are consumed before the reader is built, so a UTF-8 byte order
		   		// mark never reaches the caller. Without the mark, GB2312 is used from the start.
		   		byte[] b = new byte[3];
		   		stream.read(b);
		   		/* 根据BOM判断文本编码 */
				Encoding = (b[0] == UTF_8_HEAD[0] && b[1] == UTF_8_HEAD[1]
					   && b[2] == UTF_8_HEAD[2])? UTF_8:GB2312;
				// Moving the channel also moves the FileInputStream, since they share one
				// position. A file under three bytes leaves zeros in b, fails the mark test and is
				// read as GB2312.
				if(Encoding.equals(GB2312))stream.getChannel().position(0);
				Log.v(TAG,"lrc Encoding= "+Encoding);   
				input = new InputStreamReader(stream,Encoding );
				reader = new BufferedReader(input);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return reader;
    }
    /**
     * A null content gives null.
     */
    public static BufferedReader GetReaderFromStr(String content){
    	if(content != null)
    	try{
    		ReleaseAll();
    		// The String is read back as UTF-8, without the BOM check.
    		StrStream = new ByteArrayInputStream(content.getBytes(UTF_8));
    		if(StrStream != null){
    			input = new InputStreamReader(StrStream, UTF_8);
    			reader = new BufferedReader(input);
    		}else return null;
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}
    	else return null;
    	return reader;
    }
    
    /**
     * ext is appended to ".*" and lowercased, so it is a regex suffix and a "." in it matches any
     * char. Only entries longer than less_size count. The first pass sizes the array and the
     * second fills it, and null, not an empty array, means no match.
     */
    public static File[] GetAllExtFile(String dir,String ext,int less_size){
	   	File data = new File(dir);
	   	File[] ReturnChild = null;
	   	if(data == null || !data.isDirectory() || ext == null)return ReturnChild;
	   		
	   	File[] child = data.listFiles();
	   	int act_len=0;
	   	String s=".*" + ext;
	   	s = s.toLowerCase();
	   	for(int j=0;child != null && j<child.length;j++){
	   		if(child[j].getName().toLowerCase().matches(s) && child[j].length() > less_size)act_len++;
	   	}
	   	if(act_len > 0){
	   		ReturnChild = new File[act_len];
	   		int i=0;
	   		for(int j=0;child != null && j<child.length;j++){
		   		if(child[j].getName().toLowerCase().matches(s) && child[j].length() > less_size){
		   			ReturnChild[i]=child[j];
		   			i++;
		   		}
	   		}
	   	}
	   	return ReturnChild;
    }
    
    public static long GetPathAvailableSize(String path){
		StatFs stat = new StatFs(path);
		long size=0;
		if(stat != null)
			size = (long)stat.getAvailableBlocks()*stat.getBlockSize();
		return size;
    }
    public static long GetPathTotalSize(String path){
    	StatFs stat = new StatFs(path);
		long size=0;
		if(stat != null)
			size = (long)stat.getBlockCount()*stat.getBlockSize();
		return size;
    }
    
    final private static void thisWait(int m){
        try{
            // An interruption is printed and swallowed, leaving the interrupt status cleared.
            Thread.sleep(m);
        }catch(InterruptedException e){
            e.printStackTrace();
        }	
    }
    
    
  public static void copyFile(final ArrayList<String> pasteList, final String DesDir, 
    		boolean cover, final Handler handler,String Copyname){
    	// The sizing walk runs on the caller's thread before the copy thread starts. The paths are
    	// copied into a new list, so later changes to pasteList do not reach the worker.
    	mHandler = handler;
    	isCopyStop=false;
    	Copy_name=Copyname+" ";
    	test=0;
    	totalPercent = 0;
    	copiedSize=totalSize=0;
    	Cover = cover;
    	int len = pasteList.size();
    	ArrayList<String> list =new ArrayList<String>(0);
    	for(int i=0;i<len;i++){
    		totalSize+=GetAllSize(pasteList.get(i));
    		list.add(pasteList.get(i));
    	}
    	// Bytes per job percent: 250,000 bytes total gives 2,500. A job under 100 bytes gives 0.
    	total_onePercent=(int)(totalSize/100);
    	Thread th = new Thread(new CopyRunnable(list,DesDir));
	    th.start();
    }
  
    public static void copyFileCancel(){
    	// The loop finishes its current buffer and then stops; result messages after that are
    	// suppressed.
    	isCopyStop=true;
    }
    
   /**
    * Sums file lengths recursively; a missing path adds 0.
    */
   public static long GetAllSize(String src){
		long size=0;
		File srcFile = new File(src);
		if(srcFile.isDirectory()){
    		File Child[] = srcFile.listFiles();
    		for(int i=0;Child != null && i<Child.length;i++){
    			size+=GetAllSize(Child[i].getAbsolutePath());
    		}
    		return size;
		}else if(srcFile.isFile()){
			return srcFile.length();
		}else{
			return 0;
		}
	}
    
   /**
    * Counts regular files only; directories add nothing themselves.
    */
   public static int GetAllNum(String src){
		int num=0;
		File srcFile = new File(src);
		if(srcFile.isDirectory()){
			if(src.charAt(src.length()-1) != '/')src+="/";
    		File Child[] = srcFile.listFiles();
    		for(int i=0;Child != null && i<Child.length;i++){
    			num+=GetAllNum(Child[i].getAbsolutePath());
    		}
    		return num;
		}else if(srcFile.isFile()){
			return 1;
		}else{
			return 0;
		}
	}
    
    public static void copy(String src, String dst) throws IOException{
    	File srcFile = new File(src);
		File dstFile;
		// A trailing slash lets names be joined by plain concatenation.
		if(dst.charAt(dst.length()-1) != '/')dst+="/";
		if(srcFile.isDirectory()){
			if(src.charAt(src.length()-1) != '/')src+="/";
			// Searching from length-2 skips the trailing slash: "/sd/music/" gives "music".
			String fileName = src.substring(src.lastIndexOf('/', src.length()-2)+1);
			dstFile = new File(dst+fileName);
			// A directory is renamed only when it would land on its own path and Cover is off.
			while(dstFile.exists() && srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())
					&& !Cover){
				fileName=Copy_name+fileName;
				dstFile = new File(dst+fileName);
			}
			// If the directory already exists it is reused, and its files then go through the
			// clash rules below.
			dstFile.mkdir();
    		File Child[] = srcFile.listFiles();
    		// Skips the freshly made destination. When copying a directory into itself, this
    		// keeps the new copy from being copied again.
    		for(int i=0;Child != null && i<Child.length;i++){
    			if(!Child[i].getAbsolutePath().equals(dstFile.getAbsolutePath()))
    				copy(Child[i].getAbsolutePath(),dstFile.getAbsolutePath());
    		}
    		return;
		}
		String fileName = src.substring(src.lastIndexOf('/')+1);
		dstFile = new File(dst+fileName);
		while(dstFile.exists()){
			// The source itself is never overwritten: copied into its own folder, it gets a new name.
			if(Cover && !srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())){
				dstFile.delete();
				break;
			}
			fileName=Copy_name+fileName;
			dstFile = new File(dst+fileName);
		}
		// Any failure to read the source or create the target counts as one COPY_ONEERROR, unless
		// the job was cancelled.
		if(!srcFile.exists() || !srcFile.isFile()
				|| !srcFile.canRead()
				|| !dstFile.createNewFile()){
			if( mHandler != null && !isCopyStop){
				mHandler.handleMessage(mHandler.obtainMessage(COPY_ONEERROR));
    		}
			
			return;
		}
            InputStream in = new FileInputStream(srcFile);
            OutputStream out = new FileOutputStream(dstFile);

            byte[] buf = new byte[4096];
            int len,P_Size=0,P_percent=0,P_onePercent=0;
        	// in.available() serves as the file size here: a 409,600-byte file gives 4,096 bytes
        	// per percent.
        	P_onePercent=in.available()/100;
        	long mAvailVolumeSize=GetPathAvailableSize(dstFile.getPath());
        	// The free space check compares the volume against this one file, not the rest of the
        	// job.
        	if(mAvailVolumeSize>=in.available()){
        		if(mHandler!=null){
        			mHandler.removeMessages(COPY_START);
            		mHandler.sendMessage(mHandler.obtainMessage(COPY_START, fileName));
            	}
        		
	            // Ends at end of file or on cancel. A cancelled partial file then fails the length
	            // check below and is deleted.
	            while((len = in.read(buf)) > 0 && !isCopyStop){
	            	out.write(buf,0,len);
	            	copiedSize+=len;
	            	P_Size+=len;
	            	// At most one step per 4096-byte buffer: for a 10,000-byte file, P_onePercent
	            	// is 100, and the buffers send 0, 1 and 2. removeMessages drops a stale queued
	            	// update, so the handler sees only the newest.
	            	if(P_Size>P_onePercent*P_percent){
	            		if(mHandler!=null){
	            			
	            			mHandler.removeMessages(COPY_PERCENT);
	                		mHandler.sendMessage(mHandler.obtainMessage(COPY_PERCENT, P_percent, totalPercent));
	                		
	                	}
	            		P_percent++;
	            		// Past 100 the job percent is held at 99.
	            		if(copiedSize>(long)total_onePercent*totalPercent){
	            			totalPercent++;
	            			totalPercent=totalPercent>100?99:totalPercent;
	            		}
	            		
	            } 
		       
	            }
        		in.close();
            	out.flush();
            	out.close();
        	}else{
        		in.close();
        		out.close();
        		dstFile.delete();
        		if(mHandler!=null){
        			mHandler.removeMessages(COPY_SPACE_LESS);
        			mHandler.sendMessage(mHandler.obtainMessage(COPY_SPACE_LESS, fileName));
        		}
        		return;
        	}
        	
            // A length mismatch, including one from a cancelled copy, removes the destination.
            // Only a matching file sends COPY_ONEOK.
            if(srcFile.length() != dstFile.length() && dstFile.isFile()){
            	dstFile.delete();
            }else if(mHandler != null && !isCopyStop){
        		mHandler.handleMessage(mHandler.obtainMessage(COPY_ONEOK));
        	}
            if(mHandler!=null){
            	mHandler.removeMessages(COPY_REFRESH_UI);
            	// Removing the pending refresh first merges bursts of completions into one refresh
            	// 100 ms after the last.
            	mHandler.sendMessageDelayed(mHandler.obtainMessage(COPY_REFRESH_UI, COPY_REFRESH_UI, COPY_REFRESH_UI), 100);
            }
    }
    
    
    /**
     * Deletes children first, so each directory is empty when it is deleted. The first failed
     * delete throws an IOException with no message, and the rest stays in place; a missing path is
     * not an error.
     */
    public static void Delete(String src) throws IOException{
	   	File srcFile = new File(src);
	   	if(srcFile.isDirectory()){
			if(src.charAt(src.length()-1) != '/')src+="/";
			File Child[] = srcFile.listFiles();
			for(int i=0;Child != null && i<Child.length;i++){
				Delete(Child[i].getAbsolutePath());
			}
	   	}
	   	if(srcFile.exists()){
	   		boolean isOk=srcFile.delete();
	   		if(isOk==false){
	   			throw new IOException();
	   			
	   		}
	   	}
    }
    
    /**
     * Runs the copy off the caller's thread, one source path at a time.
     */
    private static class CopyRunnable implements Runnable{
    	private ArrayList<String> list;
    	private String Dst;
    	public CopyRunnable(ArrayList<String> list,String Dst){
    		this.list=list;
    		this.Dst=Dst;
    	}
    	
		public void run() {
			int len=list.size();
	   		
	   		// An empty list still gives the handler one COPY_ONEERROR.
	   		if(mHandler != null && !isCopyStop && len <= 0 ){
				mHandler.handleMessage(mHandler.obtainMessage(COPY_ONEERROR));
	   		}
	   		// Cancel is checked between sources. An IOException on one source is reported and the
	   		// loop moves on to the next.
	   		for(int i=0;i<len && !isCopyStop;i++){
	   			try {
					copy(list.get(i), Dst);
				} catch (IOException e) {
					e.printStackTrace();
					if(mHandler != null && !isCopyStop)
						mHandler.handleMessage(mHandler.obtainMessage(COPY_ONEERROR));
				}
	   		}
	   		list.clear();
	   		list=null;
		}
    	
    }
    
    /**
     * The path is drawn in pixel coordinates without scaling, in ARGB_4444.
     */
    public static Bitmap DrawBitmap(Path path,int width,int height,int color){
    	Bitmap bmp = null;
    	if(width <= 0 || height <=0)return bmp;
    	bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
    	paint.setColor(color);
    	canvas.setBitmap(bmp);
    	
    	canvas.drawPath(path, paint);
    	
    	return bmp;
    }
    /**
     * Slanted quadrilateral: for 100x40 with off 10 the corners are (0,10), (90,0), (100,30) and
     * (10,40).
     */
    public static Bitmap DrawBitmap(int width,int height,int off,int color){
    	Bitmap bmp = null;
    	if(width <= 0 || height <=0)return bmp;
    	bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
    	
    	Path path = new Path();
        path.moveTo(0, off);
        path.lineTo(width-off, 0);
        path.lineTo(width, height-off);
        path.lineTo(off, height);
        path.lineTo(0, off);
        path.close();
        paint.setColor(color);

        canvas.setBitmap(bmp);
        canvas.drawPath(path, paint);

    	return bmp;
    }
    /**
     * Rectangle inset by off_w on the left and right and off_h on the top and bottom.
     */
    public static Bitmap DrawBitmap(int width,int height,int off_w,int off_h,int color){
    	Bitmap bmp = null;
    	if(width <= 0 || height <=0)return bmp;
    	bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
    	
    	Path path = new Path();
        path.moveTo(off_w, off_h);
        path.lineTo(width-off_w, off_h);
        path.lineTo(width-off_w, height-off_h);
        path.lineTo(off_w, height-off_h);
        path.lineTo(off_w, off_h);
        path.close();
        paint.setColor(color);

        canvas.setBitmap(bmp);

        canvas.drawPath(path, paint);

    	return bmp;
    }
    
    /**
     * Corner radius is a fixed 10 pixels. The drawable is centred horizontally at its own size
     * along the top edge, and one wider than the bitmap gets a negative left edge.
     */
    public static Bitmap DrawRoundRectBitmap(int width,int height,int color,Drawable dw){
    	Bitmap bmp = null;
    	if(width <= 0 || height <=0)return bmp;
    	bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
    	canvas.setBitmap(bmp);
    	paint.setColor(color);
    	RectF r = new RectF(0,0,width,height);
    	int radius= 10;
    	canvas.drawRoundRect(r, radius,radius,paint);
    	if(dw!=null){
    		int left=(width-dw.getIntrinsicWidth())/2;
    		dw.setBounds(left, 0,left+dw.getIntrinsicWidth(), dw.getIntrinsicHeight());
    		dw.draw(canvas);
    	}
    	return bmp;
    }
    
    /**
     * Same outline as the off quadrilateral, with off_hw pulling some edges in. PathShape takes
     * width by height as its base size, so the shape scales to the drawable's bounds.
     */
    public static ShapeDrawable getShapeDraw(int width,int height,int off,int color,int off_hw){
    	ShapeDrawable sh = null;
    	if(width <= 0 || height <=0)return sh;
    	Path path = new Path();
        path.moveTo(0+off_hw, off+off_hw);
        path.lineTo(width-off, 0+off_hw);
        path.lineTo(width, height-off-off_hw);
        path.lineTo(off, height-off_hw);
        path.lineTo(0, off+off_hw);
        path.close();
        
    	sh = new ShapeDrawable(new PathShape(path,width,height));
    	sh.getPaint().setColor(color);
    	return sh;
    }
    
    /**
     * Only ASCII digits pass; a sign, space or decimal point fails.
     */
    public static boolean isNumeric(String str){ 
    	if(str == null)return false;
    	Pattern pattern = Pattern.compile("[0-9]*"); 
    	return pattern.matcher(str).matches();    
 }
    /**
     * Inverts red, green and blue and keeps alpha. The arithmetic shift makes a negative for alpha
     * at or above 0x80, but a<<24 restores the same top byte: 0xFF102030 gives 0xFFEFDFCF.
     */
    public static int OppoColor(int color){
    	int a = color & 0xFF000000;
    	a = a >> 24;
    	
    	int r = color & 0x00FF0000;
    	r = r >> 16;
    	r = 255 - r;
    	int g = color & 0x0000FF00;
    	g = g >> 8;
    	g = 255 - g;
    	int b = color & 0x000000FF;
    	b = 255 - b;
    	return ((a<<24)|(r<<16)|(g<<8)|(b));
    }
    
    
}
