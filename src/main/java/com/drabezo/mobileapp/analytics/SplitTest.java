/*
 * Picks an outcome index in the range 0 to size - 1 when constructed. Outside dev mode the index
 * comes from the hash of the user id joined to the test id, so it stays the same for a user across
 * runs. A size of zero throws ArithmeticException.
 */
package com.drabezo.mobileapp.analytics;

import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.Config;

import java.util.Random;

public class SplitTest {
	protected String id;
	
	private int resultIndex;
	private int size;
	
	public SplitTest(String id, int size){
		this.id = id;
		this.size = size;
		setResultIndex();
	}
	
	private void setResultIndex(){
		if(Config.isDevMode()){
			// Dev mode picks a fresh random outcome for each instance.
			resultIndex = Math.abs(new Random().nextInt() % (size));
		}else{
			String seed = UserService.getUserId() + "_" + id;
			// For example, a hash of -7 with size 2 gives -7 % 2 = -1, and abs makes it 1.
			resultIndex = Math.abs(seed.hashCode()%size);
		}
	}
	
	public String toString(){
		return id + "_" + getResultIndex();
	}
	
	public int getResultIndex(){
		return this.resultIndex;
	}
}
