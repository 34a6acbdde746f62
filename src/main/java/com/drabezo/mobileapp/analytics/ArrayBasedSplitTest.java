/*
 * Returns the array element at the index SplitTest picks from the array length, which keeps the
 * index inside the array.
 */
package com.drabezo.mobileapp.analytics;

public class ArrayBasedSplitTest<T> extends SplitTest{
	private T[] array;
	
	public ArrayBasedSplitTest(String id, T[] array){
		super(id, array.length);
		this.array = array;
	}
	
	public T getResult(){
		return array[getResultIndex()];
	}
}
