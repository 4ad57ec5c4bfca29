package com.gartalin.tudouwidget.parser;

import android.content.res.Resources;
import android.util.Log;

import com.gartalin.tudouwidget.R;
import com.gartalin.tudouwidget.VideoList;
import com.gartalin.tudouwidget.tudouwidgetAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tudouParser {
    /**
     * Returns null when data is null or under 100 characters, or when any JSON key is missing or
     * mistyped. A response that parses leaves a list with zero items when "items" is empty.
     */
    public static VideoList parseWirelessHTML(Resources res, String data) {
        VideoList vlist = null;
        try {
            JSONArray jsonVideoList;
            String parseStr;
            if((data != null) && (data.length() >= 100)) {
                // The response may be a bare object; wrap it so it parses as an array
                if(!data.startsWith("[")) {
                    parseStr = "[" +data +"]";
                } else {
                    parseStr = data;
                }
                vlist = new VideoList();
                // Only the first element is read; any further objects in an array response are
                // ignored.
                JSONObject jsonResultObj = (new JSONArray(parseStr)).getJSONObject(0);
                vlist.settotalPage(jsonResultObj.getInt("pagecount"));
                jsonVideoList = jsonResultObj.getJSONArray("items");
                Log.v("pagecount", "" + vlist.gettotalPage());
                for (int i = 0; i < jsonVideoList.length(); i++) {
                    tudouNode tudoubean = new tudouNode();
                    JSONObject jsonInfo = (JSONObject) jsonVideoList.get(i);
                    // Every item gets the channel currently selected in the activity, because this
                    // response carries no per-item channel.
                    tudoubean.setchannel(Channel(res,tudouwidgetAct.getCurChannel()));
                    tudoubean.setItemId(jsonInfo.getString("itemid"));                    
				    vlist.addItem(tudoubean);
                }    
            }
        } catch (JSONException e) {
            e.printStackTrace();
	        return null;
        }
        return vlist;
    }
    public static VideoList parseHTML(Resources res, String data) {
        VideoList vlist = null;
        try {
            if((data != null) && (data.length() >= 100)) {
                vlist = new VideoList();
                JSONArray jsonVideoArray = new JSONArray(data);
                // Expects element 1 to be an array whose element 0 is the page count and whose
                // element 1 is the item array.
                JSONArray jsonVideoList = jsonVideoArray.getJSONArray(1);
                vlist.settotalPage(jsonVideoList.getInt(0));
                Log.v(" v.getInt(0)", "page = " + jsonVideoList.getInt(0));
				// A missing or mistyped item array throws JSONException, so the page gives null.
				jsonVideoList = jsonVideoList.getJSONArray(1);
                for (int i = 0; i < jsonVideoList.length(); i++) {
                    tudouNode tudoubean = new tudouNode();
                    // The cast throws ClassCastException if an entry is not an object; only
                    // JSONException is caught.
                    JSONObject jsonInfo = (JSONObject) jsonVideoList.get(i);
                    tudoubean.setTitle(jsonInfo.getString("title"));
                    tudoubean.setSummary(jsonInfo.getString("description"));
                    tudoubean.setchannel(Channel(res, jsonInfo.getInt("channel")));
                    tudoubean.settotalTime(jsonInfo.getInt("totalTime"));
                    tudoubean.setpicURL(jsonInfo.getString("picUrl"));
                    tudoubean.setItemId(jsonInfo.getString("id"));
					tudoubean.setAuthor(jsonInfo.getString("ownerNickname"));
				    vlist.addItem(tudoubean);
                }    
            }
        } catch (JSONException e) {
            e.printStackTrace();
	        return null;
        }
        return vlist;
    }

    /**
     * The wireless type uses the activity's channel string as is; other types look up a toggle
     * label by position. With no label array this always returns the "other" string.
     */
    private static String Channel(Resources res, int chanId) {
        int index = 0;
        String chanstr = res.getString(R.string.other);
        if (tudouwidgetAct.TudouTogArr == null) {
            return chanstr;
        }
        if(tudouwidgetAct.getType() == tudouwidgetAct.TUDOUWIRELESS){
            chanstr = tudouwidgetAct.getChanstr();
        }else{
            // Map the channel code to its position in the toggle label array
            switch(chanId)  {
                case 1:
                    index = 2;
                    break;
                case 22:
                    index = 0;
                    break;
                case 5:
                    index = 3;
                    break;
                case 9:
                    index = 4;
                    break;
                case 14:
                    index = 5;
                    break;
                case 15:
                    index = 6;
                    break;
                case 10:
                    index = 7;
                    break;
                case 3:
                    index = 8;
                    break;
                case 21:
                    index = 9;
                    break;
                case 99:
                    index = 1;
                    break;
                default:
                    // An unmapped code keeps the "other" string.
                    return chanstr;
            }
            // The bound check only guards short arrays; an index past the end keeps the "other"
            // string.
            if(index < tudouwidgetAct.TudouTogArr.length){
                chanstr = tudouwidgetAct.TudouTogArr[index];
                // Strip the last three characters of the label
                chanstr=chanstr.substring(0, chanstr.length() - 3);
            }
        } 
        return chanstr;
    }
}
