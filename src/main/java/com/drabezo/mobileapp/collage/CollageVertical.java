package com.drabezo.mobileapp.collage;

/**
 * Represent collage vertical orientation 
 */
public class CollageVertical extends Collage {
	int columns;
	private int columnWidth;

	public static CollageVertical build(String tilesPattern) {
		// Defaults to a 400x600 collage.
		return build(tilesPattern,400,600);
	}
	
	public static CollageVertical build(String tilesPattern,int w, int h) {
		String[] cols = tilesPattern.split("_");
		int[] columns = new int[cols.length];
		for (int i = 0; i < cols.length; i++) {
			columns[i] = Integer.parseInt(cols[i]);
		}
		return new CollageVertical(columns,w,h);
	}

	/**
	 * constructor
	 * 
	 * @param tilesInColumns
	 *            - array containing number of tiles in vertical axe
	 */
	public CollageVertical(int[] tilesInColumns,int w,int h) {
		columns = tilesInColumns.length;
		collageWidth = w;
		collageHeight = h;
		// An empty pattern gives no tiles, so tileList stays null.
		if (columns > 0) {
			columnWidth = w / tilesInColumns.length;

			for (int i = 0; i < tilesInColumns.length; i++) {
				addColumnTiles(i, tilesInColumns[i]);
			}
		}
	}

	/**
	 * add a column tiles to collage
	 * 
	 * @param column
	 *            - column order
	 * @param tilesNumber
	 *            - number of tiles in the column
	 */
	private void addColumnTiles(int column, int tilesNumber) {
		if (column < 0 || column > columns - 1) {
			throw new IllegalArgumentException(
					"Given column beyond column range of pattern");
		}

		// For example, 600 / 4 gives 150 per tile, and any remainder is left at the bottom. A
		// column with 0 tiles throws ArithmeticException.
		int tileHeight = collageHeight / tilesNumber;
		// calculate the strip positions
		int top = 0;
		int bottom = tileHeight;
		int left = columnWidth * column;

		left = column * columnWidth;
		top = 0;

		// Column i covers x from i*columnWidth to (i+1)*columnWidth. Its tiles stack downward from
		// y = 0.
		int right = columnWidth * column + columnWidth;
		bottom = tileHeight;

		for (int i = 0; i < tilesNumber; i++) {
			addTile(new Tile(left, top, right, bottom));
			top += tileHeight;
			bottom += tileHeight;
		}
	}

}
