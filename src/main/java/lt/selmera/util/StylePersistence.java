/*
 * Turns an object's class and each of its superclasses into short names by stripping package
 * prefixes. Classes under the android subpackage lose that longer prefix; anything that is or
 * extends SpcChart is named as Chart2D.
 */
package lt.selmera.util;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.spc.SpcChart;

abstract class StylePersistence
{
	private static final String CHART_PACKAGE = "lt.selmera.chart.";
	private static final String ANDROID_PACKAGE = CHART_PACKAGE + "android.";

	/**
	 * Walks superclasses only, so interfaces never match.
	 */
	private boolean isType(Class<?> clazz, Class<?> type)
	{
		if (clazz.equals(type))
			return true;

		Class<?> superClazz = clazz.getSuperclass();
		if (superClazz != null)
			return isType(superClazz, type);

		return false;
	}

	protected List<String> getClassHierarchyNames(Object obj)
	{
		List<String> names = new ArrayList<String>();
		Class<?> clazz = obj.getClass();

		while (clazz != null)
		{
			names.add(getClassName(clazz));
			clazz = clazz.getSuperclass();
		}
		return names;
	}

	protected String getClassName(Class<?> clazz)
	{
		// Runs before the SpcChart swap, so android subclasses keep their own names.
		if (clazz.getName().startsWith(ANDROID_PACKAGE))
		{
			return clazz.getName().substring(ANDROID_PACKAGE.length());
		}
		// An SpcChart subclass is named "chart2D.Chart2D".
		if (isType(clazz, SpcChart.class))
			clazz = Chart2D.class;

		String className = clazz.getName();
		if (className.startsWith(CHART_PACKAGE))
			return className.substring(CHART_PACKAGE.length());
		return className;
	}

	protected String getClassName(Object obj)
	{
		return getClassName(obj.getClass());
	}
}
