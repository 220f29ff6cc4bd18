package com.belravel.story;

public class Story {
	private long id;
	private String title;
	private String introImg;
	private String content;
	private int vote;
	private int is_voted;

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

	public String getIntroImg() {
		return introImg;
	}

	public void setIntroImg(String introImg) {
		this.introImg = introImg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVote() {
		return vote;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public int getIs_voted() {
		return is_voted;
	}

	public void setIs_voted(int is_voted) {
		this.is_voted = is_voted;
	}
}
