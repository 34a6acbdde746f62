/*
 * Turns the SplitTest index into one element of a collection, chosen once during construction, and
 * reports it in toString as the test id joined to that element.
 */
package com.drabezo.mobileapp.analytics;

import java.util.Collection;

public class CollectionBasedSplitTest extends SplitTest{
	protected Object result;
	protected Collection<?> collection;
	
	public CollectionBasedSplitTest(String id, Collection<?> collection){
		super(id, collection.size());
		this.collection = collection;
		// Must follow the field assignment, since setResult iterates the collection.
		setResult();
	}
	
	private void setResult(){
		int i = 0;
		int outcome = getResultIndex();
		for(Object e : collection){
			if(i == outcome){
				this.result = e;
				return;
			}
			i++;
		}
		
		this.result = null;
	}
	
	public Object getResult(){
		return result;
	}
	
	public String toString(){
		return id + "_" + result;
	}
}
