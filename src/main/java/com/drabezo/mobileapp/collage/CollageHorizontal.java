package com.drabezo.mobileapp.collage;

/**
 * Represents collage with horizontal rows of tiles
 */
public class CollageHorizontal extends Collage {
	int rows;
	private int rowHeight;

	public static CollageHorizontal build(String tilesPattern) {
		String[] rowParts = tilesPattern.split("_");
		int[] tilesInRows = new int[rowParts.length];
		for (int i = 0; i < rowParts.length; i++) {
			tilesInRows[i] = Integer.parseInt(rowParts[i]);
		}
		// Defaults to an 800x400 collage.
		return build(tilesPattern, 800, 400);
	}
	
	/**
	 * For example, "2_3" gives two rows: 2 tiles on the first and 3 on the second. A part that is
	 * not a number throws NumberFormatException.
	 */
	public static CollageHorizontal build(String tilesPattern, int w, int h) {
		String[] rowParts = tilesPattern.split("_");
		int[] tilesInRows = new int[rowParts.length];
		for (int i = 0; i < rowParts.length; i++) {
			tilesInRows[i] = Integer.parseInt(rowParts[i]);
		}
		return new CollageHorizontal(tilesInRows,w,h);
	}

	/**
	 * constructor
	 * 
	 * @param tilesInRows
	 *            - array containing number of tiles in horizontal axe
	 */
	public CollageHorizontal(int[] tilesInRows,int w, int h) {
		rows = tilesInRows.length;
		collageWidth = w;
		collageHeight = h;
		// Integer division. For example, 400 / 3 gives 133, leaving a 1 px strip at the bottom. An
		// empty array throws ArithmeticException.
		rowHeight = h / tilesInRows.length;
		for (int i = 0; i < tilesInRows.length; i++) {
			addRowTiles(i, tilesInRows[i]);
		}
	}

	/**
	 * add a row of tiles to collage
	 * 
	 * @param row
	 *            - row order
	 * @param tilesNumber
	 *            - number of tiles in the row
	 */
	private void addRowTiles(int row, int tilesNumber) {
		if (row < 0 || row > rows - 1) {
			throw new IllegalArgumentException(
					"Given column beyond column range of pattern");
		}

		// For example, 800 / 3 gives 266, leaving 2 px uncovered on the right. A row with 0 tiles
		// throws ArithmeticException.
		int tileWidth = collageWidth / tilesNumber;
		// calculate the strip positions
		int top = 0;
		int bottom = rowHeight;
		// Row i covers y from i*rowHeight to (i+1)*rowHeight.
		top = row * rowHeight;
		bottom = rowHeight * row + rowHeight;
		int left = 0; // start at the beginning
		int right = tileWidth;
		for (int i = 0; i < tilesNumber; i++) {
			addTile(new Tile(left, top, right, bottom));
			left += tileWidth;
			right += tileWidth;
		}
	}

}
