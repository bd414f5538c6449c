/*
 * Groups a list of categories with two ring lists, news and hots, for the home screen.
 */
package com.ixdetro.ring.model;

import java.util.ArrayList;

/**
 * 首页数据模型
 */
public class Home {

	private ArrayList<Category> categories;
	private ArrayList<Ring> news;
	private ArrayList<Ring> hots;

	/**
	 * All three lists start empty rather than null, so the getters return a usable list unless a
	 * setter is handed null.
	 */
	public Home() {
		categories = new ArrayList<Category>();
		news = new ArrayList<Ring>();
		hots = new ArrayList<Ring>();
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public ArrayList<Ring> getNews() {
		return news;
	}

	public void setNews(ArrayList<Ring> news) {
		this.news = news;
	}

	public ArrayList<Ring> getHots() {
		return hots;
	}

	public void setHots(ArrayList<Ring> hots) {
		this.hots = hots;
	}
}
