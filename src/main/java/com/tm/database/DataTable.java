/*
 * Collects table columns and serialises them into a brace-delimited text format. addColumn appends
 * one entry to each of four parallel lists and increments columnCount, so every list always has
 * columnCount entries. appendTo then walks those lists by index.
 */
package com.tm.database;

import java.util.ArrayList;
import java.util.List;

public final class DataTable {

	public final String name;

	private final int dimension;

	private int columnCount;

	private final List captions;

	private final List units;

	private final List types;

	private final List data;

	public DataTable(final String name, final int dimension) {

		this.name = name;

		this.dimension = dimension;

		columnCount = 0;

		captions = new ArrayList();
		units = new ArrayList();
		types = new ArrayList();
		data = new ArrayList();
	}

	public final void addColumn(final String caption, final String unit, final String type,
			final String columnData) {

		columnCount++;

		captions.add(caption);

		units.add(unit);

		types.add(type);

		data.add(columnData);
	}

	public final void appendTo(final StringBuilder b) {

		b.append("gtable{");

		// Example: name t, dimension 2 and one added column give
		// gtable{v{1}name{t}dim{2,1}col0{caption{..}unit{..}type{..}data{..}}}.
		b.append("v{1}" + "name{" + name + "}" + "dim{" + dimension + "," + columnCount + "}");

		// Values are inserted as given, and a null value is printed as the text null.
		for (int c = 0; c < columnCount; c++) {
			b.append("col" + c + "{" + "caption{" + (String) captions.get(c) + "}" + "unit{"
					+ (String) units.get(c) + "}" + "type{" + (String) types.get(c) + "}"
					+ "data{" + (String) data.get(c) + "}}");
		}

		b.append("}");
	}
}
