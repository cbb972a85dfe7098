package lt.selmera.chart.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.models.DataModelChangeEvent.DataModelEvent;

/** The data model (data set). */
public class ChartDataModel extends AbstractDataModel {
	
	private static final long serialVersionUID = 5734688049398536401L;

	/**
	 * One empty column per DataColumnType value. A column's index is the type's ordinal.
	 */
	public ChartDataModel() {
		int length = DataColumnType.values().length;
		data = new ArrayList[length];
		for (int i = 0; i < length; i++) {
			data[i] = new ArrayList<Object>();
		}
	}

	/** Create data model by specifying number of data value types. Does not make any checks, use for matrix data model.
	  * @param  length number of values in a data set.
	 * @deprecated Do not use this.
	 */
	@Deprecated
	public ChartDataModel(int length) {
		// The length argument is ignored; the model gets the default column set.
		this();
	}

	/** Creates data model. Supports only array data, e.g. each collection contains values of the same data set.
	  * All data goes trough one column.
	  * @param data a collection of arrays, e.g. Collection<ValueCollection>, ValueCollection E { Collection, Object[] }
	     or ArrayList based data sets, e.g. Collection<Object> where each of Object is also data set and can be only Collection | Object[].
	 */
	public ChartDataModel(Collection<?> data) {
		this();
		// Element i goes to the column with ordinal i. The element count must be at least 1 and
		// not more than the number of DataColumnType values.
		validate(data.size());

		Object[] values = data.toArray();
		for (int i = 0; i < values.length; i++) {
			addValues(i, values[i]);
		}
		
		determineDimensions();
	}

	/** Creates data model. Supports only array data, e.g. each collection contains values of the same value type.
	  * @param data Collection[ValueType.length], each of ValueCollection can be an array Object[] or any other kind of collection implementing Collection.
	 */
	public ChartDataModel(Collection<?>[] data) {
		this();
		// Replaces the default column array, so the column count equals data.length rather than
		// the number of types.
		this.data = new ArrayList[data.length];

		for (int i = 0; i < data.length; i++) {
			this.data[i] = new ArrayList<Object>();
			this.data[i].addAll(data[i]);
		}

		determineDimensions();
	}

	/** Creates data model. Supports only array values, mix the types and match the data.
	  * @param dataTypes a valid array of types to specify to which column the collection of data belongs.
	  * @param data      collection of data.
	 */
	public ChartDataModel(DataColumnType[] dataTypes, Collection<?> data) {
		this();
		validate(dataTypes, data.size());

		Object[] values = data.toArray();
		// Values past dataTypes.length are ignored. A repeated type keeps only its last
		// collection, because addValues starts a fresh list.
		for (int i = 0; i < dataTypes.length; i++) {
			addValues(dataTypes[i].ordinal(), values[i]);
		}
		
		determineDimensions();
	}

	/** Creates data model. Supports only array values, mix the types and match the data.
	  * @param dataTypes a valid array of types to specify to which column the collection of data belongs.
	  * @param data   Collection[], each of ValueCollection can be an array Object[] or collection implementing Collection interface.
	 */
	public ChartDataModel(DataColumnType[] dataTypes, Collection<?>[] data) {
		this();
		validate(dataTypes, data.length);

		for (int i = 0; i < dataTypes.length; i++) {
			this.data[dataTypes[i].ordinal()] = new ArrayList<Object>();
			this.data[dataTypes[i].ordinal()].addAll(data[i]);
		}
		
		determineDimensions();
	}
	
	/** Creates data model. Supports only multidimensional array values, mix the types and match the data.
	  * @param dataTypes a valid array of types to specify to which column the collection of data belongs.
	  * @param data      collection of data.
	 */
	public ChartDataModel(DataColumnType[] dataTypes, Object[][] data) {
		this();
		validate(dataTypes, data.length > 0 ? data[0].length : 0);

		// Each row is one point: row[i] goes to the column of dataTypes[i]. Going through add
		// fires one ADDED event per row.
		for (Object[] values : data) {
			add(dataTypes, values);
		}

		determineDimensions();
	}

	/** Creates data model. Supports only multidimensional array values.
	  * @param data a 2D array, e.g. Object[][] where each row is treated as a data set, and all column values are truncated like an Array format.
	 */
	public ChartDataModel(Object[][] data) {
		this();
		validate(data.length);

		// Row i becomes column i, and the column count equals the row count.
		this.data = new ArrayList[data.length];

		for (int i = 0; i < data.length; i++) {
			this.data[i] = new ArrayList<Object>();
			Collections.addAll(this.data[i], data[i]);
		}

		determineDimensions();
	}

	private void addValues(int column, Object value) {
		data[column] = new ArrayList<Object>();

		Object[] values;
		if (value instanceof Object[]) {
			values = (Object[]) value;
		} else if (value instanceof Collection) {
			values = ((Collection) value).toArray();
		} else {
			throw new IllegalArgumentException(
					"The data type iside the data column colllection wasn't recognized. Use either collection or array.");
		}

		for (Object obj : values) {
			data[column].add(obj);
		}
	}

	/** Inits dimensions. */
	private void determineDimensions() {
		// MATRIX when the first value of column 0 is itself an array or collection. An absent or
		// empty column 0 means ARRAY.
		dimensions = data == null || data.length <= 0 || data[0].isEmpty() ? DataModelDimensions.ARRAY :
			data[0].get(0) instanceof Object[] || data[0].get(0) instanceof Collection
				? DataModelDimensions.MATRIX : DataModelDimensions.ARRAY;
	}

	private void validate(int size) {
		if (size == 0) {
			throw new IllegalArgumentException("The data model is empty. Use another constructor.");
		}

	}

	private void validate(DataColumnType[] dataTypes, int size) {
		if (dataTypes == null || dataTypes.length == 0) {
			throw new IllegalArgumentException("The data value types was not defined in valType array.");
		}

		else if (dataTypes.length > size) {
			throw new IllegalArgumentException("The data value type array is not valid: data model column count is less than data type number.");
		}
	}

	/** Adds new point into the array.
	  * @param  point the array of data values.
	 */
	public void add(Object[] point) {
		int length = point.length;
		for (int i = 0; i < length; i++) {
			// point[i] goes to column i, so a point longer than the column array throws.
			data[i].add(point[i]);
		}

		// Events index points by column 0's size. Dimensions are recomputed first because the
		// first add can turn an empty model into a matrix.
		int index = data[0].size() - 1;
		determineDimensions();
		
		DataModelChangeEvent e;
		switch (dimensions) {
		case ARRAY:
			e = new ArrayDataModelChangeEvent(this, DataModelEvent.ADDED, index, index);
			break;
		case MATRIX:
			e = new MatrixDataModelChangeEvent(this, DataModelEvent.ADDED, index, index);
			break;
		default:
			// No event is fired for dimensions other than ARRAY or MATRIX.
			return;
		}

		fireDataChanged(e);
	}

	/** Adds new point into the array. The data model supports only one data array, so the values must be arrays.
	  * The values.length must be the same as types.length.
	  * @param types the data types, e.g. DataColumnType.X. DataColumnType.X | DataColumnType.Y
	  * @param point the array of data values.
	 */
	public void add(DataColumnType[] types, Object[] point) {
		int length = point.length;
		// A single KEY type whose first value is an array appends every element of point as its
		// own row. For example, three arrays add three rows, but the event reports only the last
		// index.
		if (types.length == 1 && types[0] == DataColumnType.KEY && length > 0 && point[0] instanceof Object[]) {
			int index = types[0].ordinal();

			for (Object value : point) {
				data[index].add(value);
			}

		} else {

			for (int i = 0; i < length; i++) {
				data[types[i].ordinal()].add(point[i]);
			}
		}

		// Same indexing as add(Object[]): the event covers only column 0's last position.
		int index = data[0].size() - 1;
		determineDimensions();
		
		DataModelChangeEvent e;
		switch (dimensions) {
		case ARRAY:
			e = new ArrayDataModelChangeEvent(this, DataModelEvent.ADDED, index, index);
			break;
		case MATRIX:
			e = new MatrixDataModelChangeEvent(this, DataModelEvent.ADDED, index, index);
			break;
		default:
			return;
		}

		fireDataChanged(e);
	}

	/** Shortcut method for inserting key-data. This method will work only with SimplePieChart or SimpleMapChart or PieChart
	  * or MapChart, otherwice it may not work.
	  * @param  key the point name, the alpha token. (SimpleMapChart, MapChart)
	  * @param  data the array of data values.
	 */
	public void addKeyValues(Object key, Object[] data) {
		// The data is copied into a new ArrayList. The stored row is then independent of the
		// caller's array and supports positional set in setValueAt.
		add(new DataColumnType[] { DataColumnType.KEY, DataColumnType.VALUE }, new Object[] { key,
				new ArrayList(Arrays.asList(data)) });
	}

	public boolean containsKey(Object key) {
		if (data.length == 0) {
			return false;
		}

		// Looks only in column 0.
		return data[0].contains(key);
	}

	/** @see java.lang.Object#finalize() */
	@Override	
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();

	}

	/** @see lt.selmera.chart.models.AbstractDataModel#getPointCount() */
	@Override
	public int getPointCount() {
		// Array models only. Matrix models must use getPointCount(MatrixDimensions).
		if (dimensions != DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is not array data model, it is used only for array data models.");
		}

		return data == null || data.length <= 0 || data[0] == null ? 0 : data[0].size();
	}

	/** Counts how many points the data model actually has.
	  *
	  * @return total counts number, - total point count.
	 */
	@Override
	public int getPointCount(MatrixDimensions count) {
		
		if (count == MatrixDimensions.COLUMNS && dimensions != DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Your data model is not a matrix. This is used only for matrix data models.");
		}

		if (data == null || data.length == 0 || data[0] == null || data[0].isEmpty()) {
			return 0;
		} else if (count == MatrixDimensions.ROWS) {
			return data[0].size();
		} else if (count == MatrixDimensions.COLUMNS) {
			// Column count is read from the first row only. Rows are assumed to have the same
			// length.
			Object o = data[0].get(0);
			if (o instanceof Collection) {
				return ((Collection) o).size();
			} else if (o instanceof Object[]) {
				return ((Object[]) o).length;
			} else {
				throw new IllegalArgumentException(
						"Can't access matrix columns. Wrong type, it should be array or collection.");
			}

		} else {
			return 0;
		}
	}

	/** @see lt.selmera.chart.models.AbstractDataModel#getValueAt(DataColumnType type,int index) */
	@Override
	public Object getValueAt(DataColumnType type, int index) {
		if (dimensions == DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");
		}

		// A registered column in columns takes precedence over the raw data.
		final DataModelColumn column = columns.get(type);
		if (column != null) {
			return column.getValue(index, this);
		}
		
		int ordinal = type.ordinal();
		if (data.length > ordinal) {
			ArrayList<Object> coll = data[ordinal];

			// An index out of range gives null, not an exception.
			return index >= 0 && index < coll.size() ? coll.get(index) : null;
		} else {
			return null;
		}
	}

	/** @see lt.selmera.chart.models.AbstractDataModel#getValueAt(DataColumnType type,int from,int to) */
	@Override
	public Object getValueAt(DataColumnType type, int from, int to) {
		if (dimensions == DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");
		}

		final DataModelColumn column = columns.get(type);
		if (column != null) {
			return column.getValue(from, to, this);
		}
		
		int ordinal = type.ordinal();
		if (data.length > ordinal) {
			ArrayList<Object> coll = data[ordinal];
			if (coll.size() > 0) {

				// from selects the row and to selects the element within it. Out-of-range indices
				// throw from the underlying array or list.
				Object o = coll.get(from);
				if (o instanceof Object[]) {
					return ((Object[]) o)[to];
				} else if (o instanceof List) {
					return ((List) o).get(to);
				} else if (o instanceof Collection) {
					Object[] objs = ((Collection)o).toArray();
					return objs[to];
				} else {

					throw new IllegalArgumentException(
							"The data type iside the data column colllection wasn't recognized. Use either collection or array.");

				}
			}
		}

		return null;
	}

	/** @param type
	 *            The data value type.
	 */
	@Override
	public boolean hasColumn(DataColumnType type) {
		int ordinal = type.ordinal();
		
		// True for a non-empty raw column or a registered column. A raw column that exists but is
		// empty does not count.
		if (data.length > ordinal && data[ordinal] != null && !data[ordinal].isEmpty()) {
			return true;
		} else if (columns.containsKey(type)) {
			return true;
		} else {
			return false;
		}
	}

	public void remove(int index) {
		// Columns too short to hold index are skipped, leaving null in the removed-values snapshot
		// carried by the event.
		Object[] values = new Object[getValuesInPoint()];

		int i = 0;
		for (ArrayList<Object> coll : data) {
			if (coll != null && coll.size() > index) {
				values[i] = coll.remove(index);
			}

			i++;
		}
		
		DataModelChangeEvent e;
		switch (dimensions) {
		case ARRAY:
			e = new ArrayDataModelChangeEvent(this, DataModelEvent.DELETED, index, index, values);
			break;
		case MATRIX:
			e = new MatrixDataModelChangeEvent(this, DataModelEvent.DELETED, index, index, values);
			break;
		default:
			return;
		}

		fireDataChanged(e);
	}

	public void removeAll() {
		// matrix models count their points by rows
		int index = dimensions == DataModelDimensions.MATRIX ? getPointCount(MatrixDimensions.ROWS) : getPointCount();

		for (ArrayList<Object> coll : data) {
			coll.clear();
		}

		DataModelChangeEvent e;
		switch (dimensions) {
		case ARRAY:
			e = new ArrayDataModelChangeEvent(this, DataModelEvent.DELETED, 0, --index);
			break;
		case MATRIX:
			e = new MatrixDataModelChangeEvent(this, DataModelEvent.DELETED, 0, --index);
			break;
		default:
			return;
		}

		fireDataChanged(e);

	}

	/** @see lt.selmera.chart.models.AbstractDataModel#setValueAt(DataColumnType type,int row,int column,Object value) */
	@Override
	public void setValueAt(DataColumnType type, int row, int column, Object value) {
		if (dimensions == DataModelDimensions.ARRAY) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is an array model, you can't acces it as a matrix.");
		}

		int ordinal = type.ordinal();
		Object obj = data[ordinal].get(row);
		// Arrays and lists are changed in place, so a caller holding the row sees the change.
		if (obj instanceof Object[]) {
			((Object[]) obj)[column] = value;

		} else if (obj instanceof List) {
			((List) obj).set(column, value);

		} else if (obj instanceof Collection) {
			// A plain Collection has no positional set, so it is copied to an ArrayList that
			// replaces the row.
			ArrayList coll = new ArrayList();
			coll.addAll((Collection) obj);
			coll.set(column, value);
			data[ordinal].set(row, coll);

		} else {
			throw new IllegalArgumentException(
					"The data type iside the data column colllection wasn't recognized. Use either collection or array.");

		}

		MatrixDataModelChangeEvent e = new MatrixDataModelChangeEvent(this, DataModelEvent.CHANGED, row, row, column);
		fireDataChanged(e);
	}

	/** @see lt.selmera.chart.models.AbstractDataModel#setValueAt(DataColumnType type,int index,Object value) */
	@Override
	public void setValueAt(DataColumnType type, int index, Object value) {

		if (dimensions == DataModelDimensions.MATRIX) {
			throw new IllegalArgumentException(
					"Wrong data model dimensions, this is a matrix model, you can't acces it as an array.");
		}

		final DataModelColumn column = columns.get(type);
		if (column != null) {
			// A registered column handles the write itself, and no change event is fired.
			column.setValue(index, value);
			return;
		}
		
		// Snapshot of the whole point before the change, carried by the event.
		Object[] values = new Object[getValuesInPoint()];

		for (int i = 0; i < data.length; i++) {
			if (data[i].size() > index) {
				values[i] = data[i].get(index);
			}
		}
		

		int ordinal = type.ordinal();
		if (data[ordinal] == null) {
			data[ordinal] = new ArrayList<Object>();
		}

		ArrayList<Object> coll = data[ordinal];
		// pad the column with nulls up to the index

		if (index >= coll.size()) {
			// Pads with nulls. For example, size 3 and index 5 add nulls at 3, 4 and 5 before the
			// set.
			for (int i = coll.size(); i <= index; i++) {
				coll.add(null);
			}

			coll.set(index, value);
		} else {
			coll.set(index, value);
		}

		ArrayDataModelChangeEvent e = new ArrayDataModelChangeEvent(this, DataModelEvent.CHANGED, index, index, values);
		fireDataChanged(e);
	}

}
