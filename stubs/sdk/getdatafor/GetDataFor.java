// Stand-in for the getdatafor SDK: nothing is collected or sent.
package getdatafor;

import android.content.Context;
import android.util.Log;

public class GetDataFor {
	private static final String TAG = "GetDataFor";

	/**
	 * The app passes null as the second argument.
	 */
	public static void categorizeApps(Context ctx, Object options) {
		Log.d(TAG, "categorizeApps: nothing to do");
	}
}
