package common.pd;

import common.dm.FileLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds the exercises below the exercises folder and keeps them by UID.
 */
public class ExerciseHandler {

	/** Name of the config file of an exercise */
	private static final String configFileName = "config.xml";

	/** Logging object */
	private Logging log;
	/** The exercises folder */
	private String exercisesDir;
	/** The loaded exercises by UID */
	private LinkedHashMap<String, Exercise> exercises;

	/**
	 * Creates an exercise handler.
	 * 
	 * @param log The logging object.
	 * @param exercisesDir The folder holding the exercises.
	 */
	public ExerciseHandler(Logging log, String exercisesDir) {
		this.log = log;
		this.exercisesDir = exercisesDir;
		this.exercises = new LinkedHashMap<String, Exercise>();
	}

	/**
	 * Loads every exercise whose config.xml is found below the exercises
	 * folder. The folder is made if it is missing.
	 */
	public void load() {
		log.logger().finest("load()");
		// Cleared so a reload drops exercises whose config.xml is gone.
		exercises.clear();
		FileLoader.makeDir(exercisesDir);
		Vector<Path> configFiles = new Vector<Path>();
		try (Stream<Path> paths = Files.walk(Paths.get(exercisesDir))) {
			// Only files named exactly config.xml count. Sorting fixes the load order. When two
			// configs share a UID, the later path wins but keeps the earlier one's place in the
			// map.
			configFiles.addAll(paths.filter(p -> p.getFileName().toString().equals(configFileName)
					&& Files.isRegularFile(p)).sorted().collect(Collectors.toList()));
		} catch (IOException e) {
			// The list stays empty here, so no exercise is loaded at all.
			log.logger().severe("Could not search exercises folder \"" + exercisesDir + "\"");
		}
		for (Path path : configFiles) {
			Exercise ex = new Exercise(log, path.toString());
			boolean loaded;
			try {
				loaded = ex.load();
			} catch (RuntimeException e) {
				// Exercise.load throws on a config that lacks required elements
				loaded = false;
			}
			if (loaded) {
				exercises.put(ex.getExerciseUID(), ex);
				log.logger().info("Loaded exercise \"" + ex.getExerciseUID() + "\" from " + path);
			} else {
				log.logger().warning("Skipped exercise config " + path);
			}
		}
		log.logger().info("Loaded " + exercises.size() + " exercise(s) from \"" + exercisesDir + "\"");
	}

	/**
	 * Get an exercise by its UID.
	 * 
	 * @param uid The UID.
	 * @return The exercise or null if it is unknown.
	 */
	public Exercise getExercise(String uid) {
		log.logger().finest("getExercise(" + uid + ")");
		return exercises.get(uid);
	}

	/**
	 * Get all loaded exercises.
	 * 
	 * @return The exercises.
	 */
	public Vector<Exercise> getExercises() {
		log.logger().finest("getExercises()");
		// A copy, so callers cannot change the loaded exercises.
		return new Vector<Exercise>(exercises.values());
	}

	/**
	 * Empties the temp folder of an exercise; the folder itself stays.
	 * 
	 * @param uid The UID of the exercise.
	 */
	public void deleteTempFolder(String uid) {
		log.logger().finest("deleteTempFolder(" + uid + ")");
		Exercise ex = getExercise(uid);
		if (ex == null) {
			return;
		}
		// If the temp folder does not exist, the walk throws and only a warning is logged.
		Path temp = Paths.get(ex.getTempFolderCanonicalPath());
		try (Stream<Path> paths = Files.walk(temp)) {
			// Reverse order puts children before their parents, so each folder is already empty
			// when it is deleted. The root is skipped so it stays. A failed delete is not
			// reported.
			paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(temp))
					.forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			log.logger().warning("Could not empty temp folder \"" + temp + "\"");
		}
	}

	/**
	 * Empties the temp folders of all exercises.
	 */
	public void deleteTempFolders() {
		for (String uid : exercises.keySet()) {
			deleteTempFolder(uid);
		}
	}

	/**
	 * Writes the statistics of all exercises.
	 */
	public void writeStatistics() {
		for (Exercise ex : exercises.values()) {
			// Exercises that were skipped at load are not in the map, so their files are never
			// written.
			ex.getExerciseStatistics().write();
		}
	}

	/**
	 * Writes the results of all exercises.
	 */
	public void writeResults() {
		for (Exercise ex : exercises.values()) {
			ex.getExerciseResults().write();
		}
	}
}
