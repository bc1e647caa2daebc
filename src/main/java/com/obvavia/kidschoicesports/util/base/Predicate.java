package com.obvavia.kidschoicesports.util.base;

/**
 * iteratorIndex gives the item's position in the iteration so matches can depend on order as well
 * as value.
 */
public interface Predicate<T> {
	
	/**
	 * Template method for determining whether or not an item matches some criterion
	 * @param item
	 * @param iteratorIndex
	 * @return true if the item matches the criterion, false otherwise
	 */
	public boolean isMatch(T item, int iteratorIndex);

}
