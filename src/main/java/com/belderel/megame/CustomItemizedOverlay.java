package com.belderel.megame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {

	private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();
	public Context myContext;
	public CustomBalloonOverlayView<CustomOverlayItem> balloonOverlayViewHook;
	public CustomItemizedOverlay(Drawable mark, MapView mapView) {
		super(boundCenterBottom(mark), mapView);
		myContext = (Context) mapView.getContext();
	}

	public void addOverlay(CustomOverlayItem overlay) {
	    m_overlays.add(overlay);
	    populate();
	}
	
	@Override
	protected CustomOverlayItem createItem(int i) {
	  return m_overlays.get(i);
	}

	@Override
	public int size() {
	  return m_overlays.size();
	}
	
	//Hook to support multiple items in the same location as a linked list
	// Assumes that a CustomOverlayItem can hold one item and a pointer to one CustomOverlayItem
	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {
		// Resets the depth when a different location is tapped, so paging always restarts there.
		if(!item.getPoint().equals(balloonOverlayViewHook.previousPoint)){
			balloonOverlayViewHook.previousPoint = item.getPoint();
			balloonOverlayViewHook.depthIndexSameLocation = 0;
		}
		if(item.nextItemPtr != null){
			// Cycles the depth through 0 to numberInTheSameLocation - 1, depth 0 being the tapped
			// item itself; with 3 items it goes 1, 2, 0, 1.
			balloonOverlayViewHook.depthIndexSameLocation = (balloonOverlayViewHook.depthIndexSameLocation+1)%item.numberInTheSameLocation;
		}
		
		//walk the linked list to the current depth
		if(item.nextItemPtr != null){
			CustomOverlayItem referenced = item;
			int i = balloonOverlayViewHook.depthIndexSameLocation;
			Log.w("this", "item: currentDepth: " + i);
			// Advances at most depth links and stops early if the chain ends before that.
			while(i-->0){
				if ( referenced.nextItemPtr != null){
					referenced = referenced.nextItemPtr;
				}
				else break;
				Log.w("this", "item: loop currentDepth: " + (i) + "  name: " + referenced.name);
			}
			balloonOverlayViewHook.fillBubbleWithItemData(referenced);
		}
		// Returns true whether or not the balloon was refilled.
		return true;
	}
	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		// Keeps the created view so onBalloonTap can read and write its paging state; it is null
		// until this runs.
		balloonOverlayViewHook = new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
		return balloonOverlayViewHook;
	}
}
