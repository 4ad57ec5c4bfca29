package com.gartalin.tudouwidget;

import com.gartalin.tudouwidget.parser.tudouNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown for one list type (PART, SEARCH, or TUDOU for album results) and its page
 * counters. moList holds what the site's last page returned, which PicThread works through.
 */
public class VideoList {
	public int Type;
	public boolean Loading = false;
	/** true: the next load fetches the next page, false: the previous one. */
	public boolean next_page = true;
	/**
	 * PicThread and Release replace this list rather than clearing it.
	 */
	public List<tudouNode> moList = new ArrayList<tudouNode>();
	/** How many of moList PicThread has handled. */
	int moIndex = 0;

	private final List<tudouNode> items = new ArrayList<tudouNode>();
	private int totalPage = 0;
	private int curPage = 0;
	/**
	 * Starts one past curPage 0, as PicThread keeps it after each load.
	 */
	private int actPage = 1;

	public VideoList() {
	}

	public VideoList(int type) {
		Type = type;
	}

	public void addItem(tudouNode node) {
		items.add(node);
	}

	public tudouNode getItem(int index) {
		// An index out of range yields null instead of throwing.
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	public int size() {
		return items.size();
	}

	public int getItemCount() {
		return items.size();
	}

	public void settotalPage(int total) {
		totalPage = total;
	}

	public int gettotalPage() {
		return totalPage;
	}

	public void setCurPage(int page) {
		curPage = page;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setActPage(int page) {
		actPage = page;
	}

	public int getActPage() {
		return actPage;
	}

	public void Clear() {
		items.clear();
	}

	/**
	 * Resets everything to a fresh list except Type and Loading.
	 */
	public void Release() {
		items.clear();
		moList = new ArrayList<tudouNode>();
		moIndex = 0;
		totalPage = 0;
		curPage = 0;
		actPage = 1;
		next_page = true;
	}
}
