package com.belravel.story;

public class TypeData {
	private long id;
	private String title;
	private String introImg;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIntroImg(String introImg) {
		this.introImg = introImg;
	}
}
