/*
 * Holds three string values, avatar, author_dignity and author_id, each behind a plain getter and
 * setter.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class Author extends BaseModel{
	private String avatar;
	/**
	 * Both values are Strings here, while Record keeps author_dignity and author_id as ints.
	 */
	private String author_dignity;
	private String author_id;

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAuthor_dignity() {
		return author_dignity;
	}
	public void setAuthor_dignity(String author_dignity) {
		this.author_dignity = author_dignity;
	}
	public String getAuthor_id() {
		return author_id;
	}
	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}
}
