package common.pd;

/**
 * Describes one result column of an exercise.
 */
public class ExerciseResult {

	/** Column number, counting from 1 */
	private Integer position;
	/** Name of the column */
	private String name;
	/** Unit of the values */
	private String unit;

	/**
	 * Creates a result column.
	 * 
	 * @param pos The column number.
	 * @param name The name of the column.
	 * @param unit The unit of the values.
	 */
	public ExerciseResult(Integer pos, String name, String unit) {
		this.position = pos;
		this.name = name;
		this.unit = unit;
	}

	/**
	 * Creates a result column without a unit.
	 * 
	 * @param pos The column number.
	 * @param name The name of the column.
	 */
	public ExerciseResult(Integer pos, String name) {
		// The unit is the empty string, not null, so it can be printed without a check.
		this(pos, name, "");
	}

	/**
	 * Get the column number.
	 * 
	 * @return The column number.
	 */
	public Integer getPosition() {
		// An Integer, so this is null if null was passed in.
		return position;
	}

	/**
	 * Get the name of the column.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the unit of the values.
	 * 
	 * @return The unit.
	 */
	public String getUnit() {
		return unit;
	}
}
