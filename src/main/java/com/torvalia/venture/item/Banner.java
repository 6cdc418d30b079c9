/*
 * Plain holder for one banner: id, name and url strings plus an int image. url is set only through
 * the four-argument constructor, since it has no setter, and image only through setImage.
 */
package com.torvalia.venture.item;

public class Banner {

	private String id;
	private String name;
	private int image;
	private String url;

	public Banner() {
	}

	public Banner(String id, String link, String url, String name) {
		this.id = id;
		this.url = url;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}
}
