/*
 * Shows the entries of a VideoList in rows inflated from listview_item. Each row's child views are
 * cached in a ViewHolder so that a recycled row can be refilled without looking them up again. For
 * each item, getView fills in a numbered title, a summary, and a block of channel, duration and
 * optional author text, and shows the rating image only when the item has one. SetList swaps in a
 * different list.
 */
package com.gartalin.tudouwidget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartalin.tudouwidget.parser.tudouNode;

public class ListViewBaseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private VideoList mList;
    private RelativeLayout.LayoutParams rlay;
    private Resources res;

	private class ViewHolder 
	{
        ImageView image;
        TextView title;
        TextView desc;
        ImageView image_rating;
        TextView tpart;
    }
	
	public ListViewBaseAdapter(Activity a, VideoList list)
	{
	    mInflater = LayoutInflater.from(a);
	    mList = list;
	    res = a.getResources();
	}

    public int getCount() 
   { 
		// With no list set, the adapter reports zero rows, so getView and getItem are not reached.
		return (mList == null) ? 0 : mList.size();
	}
    
	public void SetList(VideoList list)
	{
		mList =  list;
	}
	
    public Object getItem(int position) 
	{ 
		return mList.getItem(position);
	}

    public long getItemId(int position) 
	{
		return position;	
    }

    public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		int number;
		StringBuffer sb;
		Bitmap pic;
		String desc;
		tudouNode Item = mList.getItem(position);
		// When the item is null, the row's views are not filled and convertView is returned as
		// passed in.
		if (Item != null)     
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.listview_item, null);             
				holder = new ViewHolder();    
				holder.image =(ImageView)convertView.findViewById(R.id.ImageView_Snapshot);             
				holder.title = (TextView)convertView.findViewById(R.id.TextView_Title);             
				holder.desc = (TextView)convertView.findViewById(R.id.TextView_Desc);             
				holder.tpart = (TextView)convertView.findViewById(R.id.TextView_Part);             
				holder.image_rating =(ImageView)convertView.findViewById(R.id.ImageView_rating);     
				// The holder is stored in the view's tag so that the recycled-view branch below
				// can fetch it back.
				convertView.setTag(holder);           
			}
			else
			{                 
				holder = (ViewHolder) convertView.getTag();            
			}         
			// A recycled row may come from a rated or an unrated item, so this runs for every row.
			if(Item.getrating()!=null)
			{
				holder.image.setBackgroundResource(R.drawable.loading_tube);
				holder.image_rating.setVisibility(View.VISIBLE);
			}
			else
				holder.image_rating.setVisibility(View.INVISIBLE);
			
			// Row numbers are 1-based for display: position 0 becomes "[1] title".
			number = position + 1;
			pic = Item.getbitmap();     
			sb = new StringBuffer();
			sb.append("[").append(number).append("] ").append(Item.getTitle());
			desc = Item.getsummary(); 
			// totalTime is divided into whole minutes and rounded down, with a floor of 1. For
			// example, 150000 gives 2, and 30000 gives 0, which is then raised to 1.
			number =  Item.gettotalTime()/60000;
			if(number == 0)
				number = 1;
			StringBuffer tsb = new StringBuffer();
			tsb.append(res.getString(R.string.channel) + Item.getchannel()).append("\n");
			tsb.append(res.getString(R.string.time)).append(number).append(res.getString(R.string.minute));
			// The author line is appended only when the item has an author, so rows without one
			// show two lines of text.
			if(Item.getAuthor()!=null)
				tsb.append("\n" + res.getString(R.string.author)).append(Item.getAuthor());
			
			holder.title.setText(sb.toString());
			holder.desc.setText(desc);             
			holder.tpart.setText(tsb.toString());             
			holder.image.setImageBitmap(pic);
			// This runs for every row; for an item with no rating the image view is already hidden
			// above.
			holder.image_rating.setImageBitmap(Item.getrating());
		}
        return convertView;
	}
}
