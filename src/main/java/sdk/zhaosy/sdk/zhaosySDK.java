/*
 * Serves as the single entry point through which a game sets up the SDK, starts login, payment and
 * exit screens, and reports role and session data to a server. The static Init builds the shared
 * instance. Its constructor gathers telephony, build and display details, reads channel and game
 * ids from META-INF entries of the installed APK, starts a background lookup of the public IP and
 * schedules a repeating session report. Later calls such as upRole, createPlayer and upLoginTime
 * build form-style parameter strings from those fields plus the session fields user_id, sub_id,
 * sub_name and user_token, and send them through Loading. Init must run before anything that reads
 * the static instance.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Encode;
import sdk.zhaosy.utils.Http;

public class zhaosySDK {

	String gameId;
	String qid;
	/**
	 * Shared instance, replaced on every Init call; loadImgUrl and the request builders
	 * dereference it, so they fail until Init has run.
	 */
	static zhaosySDK instance;
	private Activity context;
	String model;
	String Device_Id, telno, softVersion, netOperator, screen,
			Serial;
	/**
	 * Read by the constructor through Encode.init, so it has to be assigned before Init is called.
	 */
	public static String KEY  = "YOUR_SDK_KEY";
	String base_url, down_url, sdk_url,  version="2.0.0"; 
	String networkType;
	/**
	 * Filled asynchronously by initNetIP, so requests built before the lookup finishes concatenate
	 * null and send "ip=null".
	 */
	String netip;//* IP
	
	Bitmap bmp_button0, bmp_button1, bmp_button2,bmp_button4;
	private int counter = 0;
	private Timer timer;
	/**
	 * Bound to the Looper of the thread that constructs the SDK, so Init has to be called from a
	 * thread that has one.
	 */
	private Handler handler = new Handler();
    /**
     * Reposts itself before calling upLoginTime, so the next run is already queued even when
     * upLoginTime returns early; 1000*60*5 gives 300000 ms, a five-minute period.
     */
    private Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this, 1000*60*5);
            
            upLoginTime();
        }
    };
    String brand, host;
    String release;
    String phone_mode;
    String os_version;
    String imei;
    String udid;
    
	String user_token;
    ISDKUpRole iSDKUpRole;
    
	
    private zhaosySDK(Activity context) {	
		
		this.context = context;
		Encode.init(KEY);
		// Any exception here, such as a SecurityException from TelephonyManager, silently skips
		// the rest of the block and leaves the later device fields null.
		try {

			TelephonyManager tm = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Prefers the telephony device id and falls back to ANDROID_ID when that id is null or
			// empty.
			if (tm.getDeviceId()!=null && !tm.getDeviceId().equals("")) {
				Device_Id = tm.getDeviceId();
			}else{
				Device_Id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);		
			}
			telno = tm.getLine1Number();
			softVersion = tm.getDeviceSoftwareVersion();
			netOperator = tm.getNetworkOperatorName();
			Serial = tm.getSimSerialNumber();
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Stored as height then width, e.g. "1920 * 1080" on a portrait 1080x1920 display.
			screen = dm.heightPixels + " * " + dm.widthPixels;
			
			brand = android.os.Build.BRAND;
			host = android.os.Build.HOST;
			release = android.os.Build.VERSION.RELEASE;
			
			phone_mode = android.os.Build.BRAND + " " + android.os.Build.MODEL;
			os_version = android.os.Build.VERSION.RELEASE;
			// Unlike Device_Id, imei keeps the raw telephony value and may be null.
			imei = tm.getDeviceId();
			udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
   
		} catch (Exception e) {

		}
		
		model = android.os.Build.MODEL;
		getNetIP();
		try {
			// The entry contents are trimmed so a trailing newline in the file does not reach
			// request parameters; a missing entry falls back to "0" for the channel and "6122" for
			// the game.
			String _channelid = META_INF(context , "zhaosy_channelid"); // 渠道ID
			String _gameid = META_INF(context , "zhaosy_gameid");// 游戏ID
			if (_channelid == null) {
				qid = "0";
			} else {
				qid = _channelid.trim();
			}

			if (_gameid == null) {
				gameId = "6122";
			} else {
				gameId = _gameid.trim();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sp = context.getSharedPreferences("zhaosySDK", Context.MODE_PRIVATE);
		// The first session report runs 15 seconds after construction, then every five minutes
		// through task.
		handler.postDelayed(task, 15000);
	}

	/**
	 * Builds the instance, then calls the callback synchronously on the caller's thread.
	 */
	public static void Init(Activity context, ISDKInit callback) {

		instance = new zhaosySDK(context);
		instance.init(callback);
		
	}
	/**
	 * Opens the APK as a zip and returns the UTF-8 text of the first entry whose name starts with
	 * "META-INF/" plus name. The match is a prefix, so "zhaosy_channelid_7" would also match
	 * "zhaosy_channelid". It returns null when no entry matches or an IOException occurs.
	 */
	public static String META_INF(Context context, String name) {
		ZipFile jarFile = null;
		ZipEntry ze = null;
		String data = null;
		String apkPath = context.getApplicationInfo().sourceDir;
		try {
			jarFile = new ZipFile(apkPath);
			Enumeration<?> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				ze = (ZipEntry) entries.nextElement();
				if (ze.getName().startsWith("META-INF/" + name)) {
					// The buffer is sized from the entry's declared uncompressed size and filled
					// with a single read call.
					byte[] ret = new byte[(int) ze.getSize()];
					InputStream in = jarFile.getInputStream(ze);
					in.read(ret);
					data = new String(ret, "UTF-8");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}
	
	public String toString(){
		 return "渠道ID:"+qid+" 游戏ID:"+gameId+" Device_Id:"+Device_Id+" Android:"+model                                             
		+" telno: "+telno+" softVersion: "+softVersion+" netOperator: "+netOperator+" brand: "+brand
		+" host: "+host+" release: "+release
		+" screen: "+ screen + " Serial: "+ Serial;
	}
	
	/**
	 * onInit receives the freshly built instance once Init has constructed it.
	 */
	public interface ISDKInit {

		void onInit(zhaosySDK instance);
	}

	public interface ISDKLogin {

		void onSDK(String userid, String username);
	}

	public interface ISDKPay {

		void onPay(int code);
	}

	/**
	 * onUpRole receives either the server's JSON response or a local error object with code, msg
	 * and data fields.
	 */
	public interface ISDKUpRole {

		void onUpRole(String result);
	}
	
	/**
	 * Starts a lookup only while netip is null or empty; repeated calls before the first lookup
	 * finishes each start another thread.
	 */
	public void getNetIP(){
		 if (TextUtils.isEmpty(netip)) {
			 initNetIP();
		 }
	}
	private void initNetIP(){
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    netip = getNetExtraNetIpAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}
	public static String getNetExtraNetIpAddress() {
        //创建一个URL对象
        StringBuilder result = null;
        String ip = "";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://pv.sohu.com/cityjson?ie=utf-8").openConnection();
            //判断响应码是否是200
            if (con.getResponseCode() == 200) {
                //读取响应内容
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line;
                result = new StringBuilder();
                while ((line = bufferReader.readLine()) != null) {
                    result.append(line + "\n");
                }
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher m = pattern.matcher(result.toString());
                if (m.find()){
                	ip = m.group();
                }
            }
       } catch (Exception e) {
            Log.e("getNetExtraNetIpAddress", "获取IP地址时出现异常，异常信息是：" + e.toString());
        }
        return ip;
    }
	

	private void init(ISDKInit callback) {
		callback.onInit(instance);

	}

	/**
	 * Creates the floating view at most once; later calls reuse the existing one.
	 */
	void showFloatIcon() {
		if (floatView == null)
			floatView = new FloatView(context);
	};

	

	/**
	 * Login, pay and exit only construct their classes with the activity, this SDK and the
	 * arguments; no reference is kept.
	 */
	public void login(ISDKLogin callback) {

		new Login(context, this, callback);
	}

	public void pay(int sum, int server_id, String role_id, String role_name,
			String goods_id, String order_number, ISDKPay callback) {

		new Pay(context, this, sum, server_id, role_id, role_name, goods_id,
				order_number, callback);
	}
	
	public void exit(String title, String msg) {

		new Exit(context, this, title, msg);
	}

	public void close() {
	}

	/**
	 * Scans from the last character backwards and returns true once the index drops below 0. "123"
	 * passes, and "12a" fails at 'a'. An empty string returns true at once, and a null string
	 * throws.
	 */
	public boolean isNumeric(String str) {
		int i = str.length();

		do {
			if (--i < 0) {
				return true;
			}
		} while (Character.isDigit(str.charAt(i)));

		return false;
	}


	/**
	 * Downloads the four float-icon bitmaps one after another on a background thread. An
	 * IOException stops the remaining downloads, so the later bitmaps stay null.
	 */
	static public void loadImgUrl() {

		new Thread(new Runnable() {

			public void run() {
				URL url;
				try {					 
					/**
					 * 悬浮图标
					 */
					
					url = new URL(instance.sdk_url + "/other/images/float/button0.png");
					InputStream in = url.openStream();
					instance.bmp_button0 = BitmapFactory.decodeStream(in);
					in.close();
					
					url = new URL(instance.sdk_url + "/other/images/float/button1.png");
					in = url.openStream();
					instance.bmp_button1 = BitmapFactory.decodeStream(in);
					in.close();
					
					url = new URL(instance.sdk_url + "/other/images/float/yc.png");
					in = url.openStream();
					instance.bmp_button2 = BitmapFactory.decodeStream(in);
					in.close();
				   
					
					url = new URL(instance.sdk_url + "/other/images/float/button4.png");
					in = url.openStream();
					instance.bmp_button4 = BitmapFactory.decodeStream(in);
					in.close();
					
					

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Shows msg as a toast, then sends {"code","msg","data":""} to the stored callback, which
	 * upRole sets before calling this.
	 */
	public void errorUpRole(int code, String msg){
		ISDKActivity.Toast(this.context, msg);

		JSONObject json = new JSONObject();
		try {
			json.put("code" , code );
			json.put("msg" , msg);
			json.put("data" , "");

			iSDKUpRole.onUpRole(json.toString());
			System.out.println(json.toString());		
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	public void upRole(String role_id, String role_name, 
			int server_id, String server_name, int event, 
			int role_level, int role_vip, String combat_num, String ext, ISDKUpRole callback){
		 // The callback is stored first so validation failures below can report through
		 // errorUpRole.
		 this.iSDKUpRole = callback;
		 
		 // Checks run in a fixed order and the first failure wins: missing strings give 101, a
		 // non-digit combat_num gives 102, then server_id, level, vip and event give 103 to 106.
		 if (role_id==null || role_name==null || server_name==null || combat_num ==null ||
				 role_id.isEmpty() || role_name.isEmpty() || server_name.isEmpty() ||combat_num.isEmpty()){
			 errorUpRole(101, "参数非法！"); 
			 return;
		 }
		
		 if (!isNumeric(combat_num)){
			 errorUpRole(102, "战力参数非法！"); 
			 return;
		 }
		 if (server_id <=0  ){
			 errorUpRole(103, "server_id 参数非法！"); 
			 return;
		 }
		 if (role_level< 0){
			 errorUpRole(104, "role_level 参数非法！"); 
			 return;
		 }
		 if (role_vip<0  ) {
			 errorUpRole(105, "role_vip 参数非法！"); 
			 return;
		 }
		 // Only events 1 to 4 are accepted; event 2 takes the loading-dialog path below.
		 if (event <=0 || event > 4 ) {
			 errorUpRole(106, "role_event 参数非法！"); 
			 return;
		 }
		
		 if (role_id.equals("0")){
			 errorUpRole(103, "server_id 参数非法！"); 
			 return;
		 }
		 
		 
		
		 String url = instance.base_url + "/v8/user/uprole";
		 String param = "client_id=" + qid + "&app_id=" + gameId;
		 param += "&role-role_id="+role_id;
		 // Only role_name and server_name are URL-encoded; ext and the device fields go into the
		 // string as they are.
		 param += "&role-role_name=" + Encode.URLEncode(role_name) ;
		 param += "&role-server_id=" + server_id ;
		 param += "&role-server_name=" + Encode.URLEncode(server_name) ;
		 param += "&role-event=" + event ;
		 param += "&role-role_level=" + role_level;
		 param += "&role-role_vip=" + role_vip ;
		 param += "&role-combat_num=" + combat_num ;
		 param += "&phone_mode=" + phone_mode ;
		 param += "&os_version=" + os_version ;
		 param += "&imei=" + imei ;
		 param += "&ip=" + netip ;
		 param += "&udid=" + udid ;
		 param += "&token="+user_token; 
		 param += "&format=json&extra=" + ext;
		 // Event 2 shows a loading dialog and toasts the server's msg; other events are sent
		 // without any UI.
		 if (event ==2){
			 Loading ld =  new Loading(this.context, "正在创建角色...");
			 ld.http2(url,param, new Http.IHttp() {
				
				@Override
				public void onHttp(String result) { 
					try {
						JSONObject json = new JSONObject(result);
						String msg = json.getString("msg");  
						ISDKActivity.Toast(context, msg);
						iSDKUpRole.onUpRole(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
			}, 2);
			 
		 }else{
			 Loading.httpReq(url,param,new Http.IHttp(){ 
				    public void onHttp(String result){ 											 	
				    	try {
							JSONObject json = new JSONObject(result);
							// Reading msg makes it a required field: a response without it throws
							// JSONException, and the callback is then skipped.
							String msg = json.getString("msg"); 
							iSDKUpRole.onUpRole(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    
				    }});
		 }
		 
	}
	/**
	 * 
	 * @param role_id * 当前角色ID
	 * @param role_name * 角色名
	 * @param server_id * 区服id
	 */
	public void createPlayer(String role_id, String role_name, 
			int server_id ){
		 // Sends a fixed create event (event 2, level 1, vip 0) and uses server_id as the server
		 // name. The only feedback is a toast of the server's msg; no callback is invoked.
		 Loading ld =  new Loading(this.context, "正在创建角色。。。");
		 
		 String url = instance.base_url + "/v8/user/uprole";
		 String param = "client_id=" + qid + "&app_id=" + gameId;
		 param += "&role-role_id="+role_id;
		 param += "&role-role_name=" + Encode.URLEncode(role_name) ;
		 param += "&role-server_id=" + server_id ;
		 param += "&role-server_name=" + server_id ;
		 param += "&token="+user_token; 
		 param += "&role-event=" + 2 ;
		 param += "&role-role_level=" + 1;
		 param += "&role-role_vip=" + 0;

		 param += "&format=json&phone_mode=" + phone_mode ;
		 param += "&os_version=" + os_version ;
		 param += "&imei=" + imei ;
		 param += "&ip=" + this.netip ;
		 param += "&udid=" + udid ;
		 
		 ld.http2(url,param, new Http.IHttp() {
				
				@Override
				public void onHttp(String result) {
					try {
						JSONObject json = new JSONObject(result);
						String msg = json.getString("msg");   
						ISDKActivity.Toast(context, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
			}, 2);
	}
	public void intoGame(){
	}
	
	/**
	 * Runs on the handler's thread every five minutes and does nothing until gameId, qid and
	 * user_id are all set.
	 */
	public void upLoginTime(){
		Log.i("upLoginTime", "upLoginTime");
		if (gameId==null){
			return;
		}
		if (qid == null){
			return;
		}
		if (user_id==null){
			return;
		}
		String url = instance.base_url + "/v8/user/logintime";
		 String param = "client_id=" + qid + "&app_id=" + gameId;
		 param += "&userid="+user_id;
		 param += "&subid=" + sub_id ;
		 param += "&subname=" + Encode.URLEncode(sub_name) ;
		 param += "&token="+user_token;  
		 			
		 param += "&phone_mode=" + phone_mode ;
		 param += "&os_version=" + os_version ;
		 param += "&imei=" + imei ;
		 param += "&ip=" + this.netip ;
		 param += "&udid=" + udid ; 
		 
		 Loading.httpReq(url,param,new Http.IHttp(){ 
			    public void onHttp(String result){ 			 
			    	try {
						JSONObject json = new JSONObject(result);
						String msg = json.getString("msg");
						int code = json.getInt("code");
						 Log.e("dgm upLoginTime", "result:" + result);
						// A response code of 4000 opens the exit screen with the server-supplied
						// title and message.
						if (code ==4000){
							String title = json.getString("title");
							exit(title , msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
			    
			    }}); 
	}
	private FloatView floatView;
	private SharedPreferences sp;

	/**
	 * The credentials are written to the private "zhaosySDK" preferences with commit, which writes
	 * synchronously; the readers below return "" when nothing is stored.
	 */
	void username(String username) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("username", username);
		editor.commit();
	}

	void password(String password) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("password", password);
		editor.commit();
	}

	String username() {
		return sp.getString("username", "");
	}

	String password() {
		return sp.getString("password", "");
	}
	String user_id;
	String sub_id;
	String sub_name;
	
	/**
	 * These setters fill the session fields that upLoginTime sends; until user_id is set, every
	 * periodic report returns early.
	 */
	public void user_id(String id){
		user_id = id;
	}
	public void sub_id(String id ){
		sub_id = id;
	};
	public void sub_name(String name){
		sub_name = name;
	}
}
