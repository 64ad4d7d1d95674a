package common.pd;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a class at run time, creates an object of it and calls its methods.
 */
public class DynamicClassLoader {

	/** Logging object */
	private Logging log;
	/** The object loaded last */
	private Object object;

	/**
	 * Creates a class loader.
	 * 
	 * @param log The logging object.
	 */
	public DynamicClassLoader(Logging log) {
		this.log = log;
	}

	/**
	 * Loads a class from the class path and creates an object of it.
	 * 
	 * @param className The full name of the class.
	 * @param types The parameter types of the constructor.
	 * @param args The constructor arguments.
	 * @return The object or null if it could not be created.
	 */
	public Object loadClass(String className, Class<?>[] types, Object[] args) {
		// Uses the loader that loaded this class, so the class must be on the class path. Like
		// every load, it replaces the object loaded last.
		return newInstance(DynamicClassLoader.class.getClassLoader(), className, types, args);
	}

	/**
	 * Loads a class from a folder and creates an object of it. Classes of the
	 * class path (such as client.pd.ExRepData) stay shared with the loaded class.
	 * 
	 * @param classPath The folder holding the class file.
	 * @param className The full name of the class.
	 * @param types The parameter types of the constructor.
	 * @param args The constructor arguments.
	 * @return The object or null if it could not be created.
	 */
	public Object loadClass(String classPath, String className, Class<?>[] types, Object[] args) {
		log.logger().finest("loadClass(" + classPath + "," + className + ")");
		try {
			URL url = new File(classPath).toURI().toURL();
			// The parent is asked first, so any class that is also on the class path comes from
			// there and not from the folder. This keeps shared types identical for both sides.
			ClassLoader loader = new URLClassLoader(new URL[] {url},
					DynamicClassLoader.class.getClassLoader());
			return newInstance(loader, className, types, args);
		} catch (MalformedURLException e) {
			log.logger().severe("Invalid class path \"" + classPath + "\"");
			// Cleared so a later executeMethod cannot reach the object of an earlier load.
			object = null;
			return null;
		}
	}

	/**
	 * Calls a public method without arguments on the object loaded last.
	 * 
	 * @param name The method name.
	 * @return The method's result or null if the call failed.
	 */
	public Object executeMethod(String name) {
		log.logger().finest("executeMethod(" + name + ")");
		try {
			// With no object loaded, the NullPointerException is caught below and the result is
			// null. Only public methods are found, inherited ones included.
			return object.getClass().getMethod(name).invoke(object);
		} catch (Exception e) {
			log.logger().severe("Could not execute method \"" + name + "\": " + e);
			return null;
		}
	}

	/**
	 * Loads a class with a class loader and calls its constructor.
	 * 
	 * @param loader The class loader.
	 * @param className The full name of the class.
	 * @param types The parameter types of the constructor.
	 * @param args The constructor arguments.
	 * @return The object or null if it could not be created.
	 */
	private Object newInstance(ClassLoader loader, String className, Class<?>[] types, Object[] args) {
		log.logger().finest("newInstance(" + className + ")");
		// Cleared first so a failed load leaves null behind, not the previous object.
		object = null;
		try {
			// True runs the static initializers here. If one fails, the
			// ExceptionInInitializerError is a LinkageError and is caught below.
			Class<?> cls = Class.forName(className, true, loader);
			object = cls.getConstructor(types).newInstance(args);
			log.logger().fine("Loaded class \"" + className + "\"");
		} catch (Exception | LinkageError e) {
			log.logger().severe("Could not load class \"" + className + "\": " + e);
		}
		return object;
	}
}
