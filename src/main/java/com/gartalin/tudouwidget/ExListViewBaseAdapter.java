/*
 * Adapter for an expandable list. It is backed by a list of group titles and a parallel list that
 * holds one list of child strings per group. Every row is built in code at a fixed height rather
 * than recycled. The setters only record which group and child are focused or selected, and
 * whether search mode is on; getGenericView reads that state whenever it next builds a child row.
 */
package com.gartalin.tudouwidget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * ExListViewBaseAdapter
 */
public class ExListViewBaseAdapter extends BaseExpandableListAdapter {

	/**
	 * FocusParent picks the group. FocusIndex and SelectIndex are child positions that count only
	 * inside that group.
	 */
	FocusState focusState = new FocusState();
	private class FocusState
	{
		int FocusParent = 0;
		int FocusIndex = 0;
		int SelectIndex = 0;
		/**
		 * When true, the focused child gets the search variant of the highlight background.
		 */
		boolean IsSearch = false;
	}

	private List<String> group;
	/**
	 * child must contain an entry for every group index; otherwise getChildrenCount and getChild
	 * throw IndexOutOfBoundsException.
	 */
	private List<List<String>> child;
	private Activity activity;
	private Resources res;
	/**
	 * Used both as the row height and, plus 5, as the label's left padding.
	 */
	private int itemHeight;
	public void SetFocusIndex(int index)
	{
		focusState.FocusIndex = index;
	}
	public void SetFocusParent(int index)
	{
		focusState.FocusParent = index;
	}
	public void SetSelectedIndex(int index)
	{
		focusState.SelectIndex = index;
	}
	public void SetIsSearch(boolean IsSearch)
	{
		focusState.IsSearch = IsSearch;
	}
	public int GetFocusParent()
	{
		return focusState.FocusParent;
	}
	public ExListViewBaseAdapter(Activity context, List<String> gp, List<List<String>> list,int height) {
		activity = context;
		this.group = gp;
		this.child = list;
		itemHeight = height;
		res = activity.getResources();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		String item = child.get(groupPosition).get(childPosition);
		return getGenericView(groupPosition, childPosition, item,true);
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public int getGroupCount() {
		return group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String item = group.get(groupPosition);
		// Group rows pass 0,0 because the non-child branch never reads the positions.
		return getGenericView(0,0, item,false);
	}
	public LinearLayout getGenericView(int groupPosition,int childPosition,String content,boolean sub) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
		LinearLayout lout = new LinearLayout(activity);
		lout.setLayoutParams(lp);

		TextView text = new TextView(activity);
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// For example, an itemHeight of 40 gives 45 px of left padding.
		text.setPadding(itemHeight + 5, 0, 0, 0);

		String tmpStr = content;
		int markIndex = 0;
		if(sub)
		{
			// The child string is split at markIndex. The label shows the text before it, and a
			// second view shows the text after it, skipping the character at markIndex. For
			// example, "abc|42" with markIndex 3 gives "abc" and "42".
			markIndex = tudouwidgetAct.GetMarkIndex(content);	
			tmpStr = content.substring(0, markIndex);
			
			// Backgrounds are applied in order of precedence. A selected child first gets the
			// focus selector. A focused child then overrides that with btbksel or btbkselsearch.
			// Only children that are neither focused nor selected fall back to btbk.
			if(focusState.SelectIndex == childPosition && groupPosition == focusState.FocusParent )
			{
				text.setBackgroundResource(R.drawable.list_selector_background_focus);
			}
			
			if(focusState.FocusIndex == childPosition && groupPosition == focusState.FocusParent )
			{
				/** 设置子窗口背景按焦点定位*/
				if(focusState.IsSearch)
					text.setBackgroundResource(R.drawable.btbkselsearch);
				else
					text.setBackgroundResource(R.drawable.btbksel);
			}
			else if(focusState.SelectIndex != childPosition || groupPosition != focusState.FocusParent)
			{
				text.setBackgroundResource(R.drawable.btbk);	
			}
		}
		else
		{
			// Group headers always use the plain background and a larger text size, whatever the
			// focus state.
			text.setTextSize(18);
			text.setBackgroundResource(R.drawable.btbk);
			
		}
		text.setText(tmpStr);
		text.setTextColor(res.getColor(R.color.text));
		// lp.width is MATCH_PARENT, so the label is told to fill the row's width.
		lout.addView(text, lp.width, lp.height);
		if(sub)
		{
			TextView textId = new TextView(activity);
			textId.setText(content.substring(markIndex + 1));
			lout.addView(textId);
		}

		return lout;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
