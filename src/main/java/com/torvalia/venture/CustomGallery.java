package com.torvalia.venture;

/**
 * Pairs an image file path with its selection flag, unselected by default.
 */
public class CustomGallery {

	public String sdcardPath;
	public boolean isSelected = false;
}
