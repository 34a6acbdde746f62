package com.drabezo.mobileapp.collage;

import com.drabezo.mobileapp.utils.DrabeZoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents static collage class with multiple missaligned tiles 
 */
public class Collage {

	/**
	 * Stays null until the first tile or collage is added, so a collage built with no tiles has no
	 * list at all.
	 */
	List<Tile> tileList;
	
	protected int collageWidth;
	protected int collageHeight;
	
	Collage() {
		super();
	}

	public void addTile(Tile tile) {
		if (tileList == null) {
			tileList = new ArrayList<Tile>();
		}
		tileList.add(tile);
	}
	
	public void addCollage(Collage collage) {
		if (tileList == null) {
			tileList = new ArrayList<Tile>();
		}
		// An added collage with no tiles yet has no list, and adds none.
		List<Tile> collageTiles = collage.tileList != null ? collage.tileList : new ArrayList<Tile>();
		
		//calculate offset of every collage component to be out of line
		float scale = DrabeZoApp.ctx.getResources().getDisplayMetrics().density;
		float offsetFactor = 0.3f * scale;
		
		// The shift uses this collage's width or height rather than the added one's. For example,
		// at density 2.0 the factor is 0.6, so a width of 800 shifts each tile by 480 px. Tiles of
		// any other subclass are not shifted.
		for (Tile tile : collageTiles) {
			if (collage instanceof CollageHorizontal) {
				tile.offset((int)(collageWidth * offsetFactor), 0);				
			} else if (collage instanceof CollageVertical) {
				tile.offset(0, (int)(collageHeight * offsetFactor));				
			}
		}
		
		// The same Tile objects are then held by both collages, so a later change to a tile's
		// image shows in both.
		tileList.addAll(collageTiles);
		
		//increment the main collage dimension
		if (this instanceof CollageHorizontal) {
			collageWidth += collage.collageWidth;
		} else if (this instanceof CollageVertical) {
			collageHeight += collage.collageHeight;
		}
	}


}
