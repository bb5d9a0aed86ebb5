/*
 * Compares two values with nulls first and requires both values to share a class. Strings and
 * Dates use their natural order, and any other class compares as equal.
 */
package com.sshtools.adjuva.client.files;

import java.util.Date;

class DatatypeSensitiveComparator 
{
	public static int compare(Object firstValue, Object secondValue) {

		int comparisonResult = 0;

		// A null sorts before any non-null value, and two nulls give 0.
		if(firstValue != null && secondValue == null) {

			comparisonResult = 1;

		} 
		else if(firstValue == null && secondValue != null) {

			comparisonResult = -1;

		} 
		else if(firstValue != null && secondValue != null) {

			Class clazz = firstValue.getClass();

			if(!clazz.equals(secondValue.getClass())) {
				throw new IllegalArgumentException("Class are not the same ->" 
						+ clazz.getName() + ":" + secondValue.getClass().getName());
			}

			if (clazz.equals(java.lang.String.class)) {
				comparisonResult = ((String)firstValue).compareTo((String)secondValue);
			} else if (clazz.equals(java.util.Date.class)) {
				comparisonResult = ((Date)firstValue).compareTo((Date)secondValue);
			}
		}

		return comparisonResult;
	}
}
