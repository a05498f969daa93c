/*
 * Wraps a target object and a Class for reflective lookup, remembering names that failed so later
 * lookups of them skip reflection and return null.
 */
package com.tm.database;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

public final class MethodLookup
{
	private Object target = null;
	private Class targetClass = null;
	private final String TEST_TAG = "RO.Reflection.Test";
	private HashSet missingMethods = null;
	
	public MethodLookup(Object obj, Class cls)
	{
		target = obj;
		targetClass = cls;
		missingMethods = new HashSet();
	}
	
	public final Object getTarget()
	{
		return target;
	}

	/**
	 * getDeclaredMethod finds only methods declared on targetClass itself. Misses are cached by
	 * name alone, so after one failure any later call with that name returns null whatever the
	 * parameter types.
	 */
	public final Method findMethod(String paramString, Class[] paramArrayOfClass)
	{
		Method localMethod = null;
		if (missingMethods != null)
			if (!missingMethods.contains(paramString))
				try
				{
					localMethod = targetClass.getDeclaredMethod(paramString, paramArrayOfClass);
				}
				catch (NoSuchMethodException localNoSuchMethodException)
				{
					missingMethods.add(paramString);
					localNoSuchMethodException.toString();
					localMethod = null;
				}
			else
			{
				Iterator localIterator = missingMethods.iterator();
				while (localIterator.hasNext())
				{
					Object str = localIterator.next();
				}
			}
   
		return localMethod;
	}
}
