/*
 * Holds one marker's display data, plus links that chain markers at the same point into a list.
 */
package com.belderel.megame;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem {
	
	public String mImageURL;
	public String name;
	public int score;
	public String comment;
	public int rank;
	/**
	 * The tap handler cycles depth modulo this count, so it must be nonzero whenever nextItemPtr
	 * is set.
	 */
	public int numberInTheSameLocation;
	public CustomOverlayItem nextItemPtr;
	public int rankInSameLocationLink;
	
	public CustomOverlayItem(GeoPoint point, String name, int score, String comment, String imageURL, int rank) {
		super(point, name, comment);
		mImageURL = imageURL;
		this.name = name;
		this.score = score;
		this.comment = comment;
		this.rank = rank;
		
	}
	
	public String getImageURL() {
		return mImageURL;
	}
}
