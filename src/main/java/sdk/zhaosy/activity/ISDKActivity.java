/*
 * Base for screens hosted inside SDKActivity. Constructing a subclass asks SDKActivity to launch.
 * When the activity is created, it calls init, which stores the activity and then runs the
 * subclass's onCreate. finish and toast act on that stored activity.
 */
package sdk.zhaosy.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * sdk activity
 */
public abstract class ISDKActivity {
	protected SDKActivity activity;
	public ISDKActivity(Context context){
		SDKActivity.Start(context, this);
	}
	public final void init(SDKActivity activity){
		this.activity = activity;
		onCreate();
	}
	protected abstract void onCreate();
	
	public void finish(){
		activity.finish();
	}
	
	protected void toast(String msg){
		Toast(activity,msg);
	}
	
	/**
	 * Posts to the UI thread so it can be called from network callbacks or other worker threads.
	 */
	public static void Toast(final Activity activity, final String str) {
		  activity.runOnUiThread(new Runnable() {  
		    @Override  
		    public void run() {
		        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show(); 
		    }  
		   });  
		}   
	
	public void onResume() {
	}
	public boolean onBackKey() {
		return false;
	}
}
