/*
 * Holds one parsed server reply as public fields, filled by whichever parse method matches the
 * request that produced it. Most parsers follow one pattern: a key that is missing or JSON null
 * gives a default (0 for code, an empty string for text), and otherwise the value is copied.
 * Replies use one of three key layouts: short keys such as z, b and c; c, m and d; or code, msg
 * and data. The array parsers turn each element into a bean and append it to a list created with
 * the instance. Every parser catches JSONException and prints it, so fields set before the failure
 * keep their new values and later fields stay as they were.
 */
package com.sdk.ijzd.domain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode implements JsonParseInterface {
	public String md5;
	public int code;// 成功失败的code
	public String msg;// 信息提示
	/**
	 * This is a separate field from msg. parseSFTWXJson fills it from the nested MsgSender entry,
	 * and parseWXH5payJson fills it with the code key as text.
	 */
	public String Msg;
	public String data;
	public String username;// 用户账号
	public String password;// 用户密码
	public String orderid;
	public String sign;
	public long logintime;// 登录成功时间戳
	public String mBean;
	public String url;
	public String notiurl;
	public JSONArray jsonArray;
	public String total_page, now_page,must_certification;
	/**
	 * Set by parseDiscountJson, which uses 1 when the reply has no data value.
	 */
	public double discount;
	public String qks,severid,rz,mAtUrl;
	/**
	 * The four lists are created once per instance and the parsers only ever append to them.
	 * Parsing a second reply into the same instance therefore adds to the earlier entries.
	 */
	public List<TrumpetResult.DataBean> mdatas = new ArrayList<>();
	/**
	 * parseTrumpetJson sets only the code and msg strings on this object; the rows it parses go
	 * into mdatas.
	 */
	public TrumpetResult datas = new TrumpetResult();
	public List<DeductionInfo> deductionList = new ArrayList<>();
	public List<ApplyBean> mApplyData = new ArrayList<>();
	public List<ProgressBean> progressBeanList = new ArrayList<>();
	
	@Override
	public JSONObject buildJson(Context context) {
		return null;
	}

	

	@Override
	public void parseJson(JSONObject data) {
		try {
			if (data.isNull("z")) {
				code = 0;
			} else {
				code = data.getInt("z");
			}
			if (data.isNull("b")) {
				username = "";
			} else {
				username = data.getString("b");
			}
			if (data.isNull("c")) {
				password = "";
			} else {
				password = data.getString("c");
			}
			if (data.isNull("d")) {
				sign = "";
			} else {
				sign = data.getString("d");
			}
			// Key e is read before the null test. If e is absent, this call throws and msg from f
			// is never read. An explicit JSON null does not throw here and is then caught by the
			// isNull test, which sets logintime to 0.
			String logTime = data.getString("e");
			if (logTime.equals("") || data.isNull("e")) {
				logintime = 0;
			} else {
				logintime = data.getLong("e");
			}
			if (data.isNull("f")) {
				msg = "";
			} else {
				msg = data.getString("f");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same z and b keys as parseJson, but takes the message from c and reads no password,
	 * sign or time.
	 */
	public void oneregJson(JSONObject data) {
		try {
			if (data.isNull("z")) {
				code = 0;
			} else {
				code = data.getInt("z");
			}
			
			if (data.isNull("b")) {
				username = "";
			} else {
				username = data.getString("b");
			}
			if (data.isNull("c")) {
				msg = "";
			} else {
				msg = data.getString("c");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the z, b, c layout into code, msg and data.
	 */
	public void parseAlipayJson(JSONObject data) {
		try{
			if(data.isNull("z")){
				code = 0;
			}else{
				code = data.getInt("z");
			}
			if(data.isNull("b")){
				msg = "";
			}else{
				msg = data.getString("b");
			}
			if(data.isNull("c")){
				this.data = "";
			}else{
				this.data = data.getString("c");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Uses the long key names. When data is missing the discount stays at 1, so
	 * {"code":1,"msg":""} gives code 1, discount 1 and an empty msg.
	 */
	public void parseDiscountJson(JSONObject data) {
		try{
			if(data.isNull("code")){
				code = 0;
			}else{
				code = data.getInt("code");
			}
			if(data.isNull("data")){
				discount = 1;
			}else{
				discount = data.getDouble("data");
			}
			if(data.isNull("msg")){
				msg = "";
			}else{
				msg = data.getString("msg");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Takes the order id from b and the message from c, so msg sits at c here but at b in payJson.
	 */
	public void parseTTBJson(JSONObject data) {
		try{
			if(data.isNull("z")){
				code = 0;
			}else{
				code = data.getInt("z");
			}
			if(data.isNull("b")){
				orderid = "";
			}else{
				orderid = data.getString("b");
			}
			if(data.isNull("c")){
				msg = "";
			}else{
				msg = data.getString("c");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same as parseTTBJson, except that b goes into data instead of orderid.
	 */
	public void parseTTBTwoJson(JSONObject data) {
		try{
			if(data.isNull("z")){
				code = 0;
			}else{
				code = data.getInt("z");
			}
			if(data.isNull("b")){
				this.data = "";
			}else{
				this.data = data.getString("b");
			}
			if(data.isNull("c")){
				msg = "";
			}else{
				msg = data.getString("c");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Key c is read twice. First it is stored as text in data, then it is read as a nested object
	 * whose MsgSender entry and two further entries fill Msg, notiurl and md5. If c is absent or
	 * is not an object, getJSONObject throws and msg from b is left unset.
	 */
	public void parseSFTWXJson(JSONObject data) {
		try{
			if(data.isNull("z")){
				code = 0;
			}else{
				code = data.getInt("z");
			}
			if(data.isNull("c")){
				this.data = "";
			}else{
				this.data = data.getString("c");
			}
			JSONObject json = data.getJSONObject("c");
			Msg = json.getString("MsgSender");
			notiurl = json.getString("SHENGURLWX_NOTIFY_URL");
			md5 = json.getString("SHENGURL_MD5_KEY");
			if (data.isNull("b")) {
				msg = "";
			} else {
				msg = data.getString("b");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the z, b, c layout into code, msg and data, with the same effect as parseAlipayJson.
	 */
	public void payJson(JSONObject data) {
		try{
			if(data.isNull("z")){
				code = 0;
			}else{
				code = data.getInt("z");
			}
			if(data.isNull("b")){
				msg = "";
			}else{
				msg = data.getString("b");
			}
			if(data.isNull("c")){
				this.data = "";
			}else{
				this.data = data.getString("c");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Key d feeds both msg and sign, so {"z":1,"d":"x"} leaves both set to x, and username and
	 * password empty.
	 */
	public void regJson(JSONObject data) {
		try {
			if (data.isNull("z")) {
				code = 0;
			} else {
				code = data.getInt("z");
			}
			if (data.isNull("b")) {
				username = "";
			} else {
				username = data.getString("b");
			}
			if (data.isNull("c")) {
				password = "";
			} else {
				password = data.getString("c");
			}
			if (data.isNull("d")) {
				msg = "";
			} else {
				msg = data.getString("d");
			}
			if (data.isNull("d")) {
				sign = "";
			} else {
				sign = data.getString("d");
			}
			data.getString("c");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the code and the message, from z and b.
	 */
	public void loginoutJson(JSONObject data) {
		try {
			if (data.isNull("z")) {
				code = 0;
			} else {
				code = data.getInt("z");
			}
			if (data.isNull("b")) {
				msg = "";
			} else {
				msg = data.getString("b");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
//解析微信
	public void parseWXJson(JSONObject data) {
		// Reads the code, data, msg keys. parseWXpayJson, parseGFWXJson and parseNoticeBoardJson
		// read the same three keys in the same way.
		try{
			if(data.isNull("code")){
				code = 0;
			}else{
				code = data.getInt("code");
			}
			if(data.isNull("data")){
				this.data = "";
			}else{
				this.data = data.getString("data");
			}
			if(data.isNull("msg")){
				msg = "";
			}else{
				msg = data.getString("msg");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
//	微信支付解析
	public void parseWXpayJson(JSONObject data) {
		try{
			if(data.isNull("code")){
				code = 0;
			}else{
				code = data.getInt("code");
			}
			if(data.isNull("data")){
				this.data = "";
			}else{
				this.data = data.getString("data");
			}
			if(data.isNull("msg")){
				msg = "";
			}else{
				msg = data.getString("msg");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
//	微信H5支付解析
	public void parseWXH5payJson(JSONObject data) {
		// Unlike the other code, data, msg parsers, this one stores the code key as text in Msg
		// and leaves the int code field unchanged.
		try{
			if(data.isNull("code")){
				Msg = "";
			}else{
				Msg = data.getString("code");
			}
			if(data.isNull("data")){
				this.data = "";
			}else{
				this.data = data.getString("data");
			}
			if(data.isNull("msg")){
				msg = "";
			}else{
				msg = data.getString("msg");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Uses the c, m, d layout: c is the numeric code, m the message and d the data text.
	 * updatePwd, commonJson and getMsgJson read the same layout identically.
	 */
	public void userCenterJson(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
			if (data.isNull("d")) {
				this.data = "";
			} else {
				this.data = data.getString("d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void updatePwd(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
			if (data.isNull("d")) {
				this.data = "";
			} else {
				this.data = data.getString("d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same c, m, d layout, but d is kept in mBean instead of data.
	 */
	public void forgetPassword(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
			if (data.isNull("d")) {
				mBean = "";
			} else {
				mBean = data.getString("d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void commonJson(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
			if (data.isNull("d")) {
				this.data = "";
			} else {
				this.data = data.getString("d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMsgJson(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
			if (data.isNull("d")) {
				this.data = "";
			} else {
				this.data = data.getString("d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the code and the message; data and mBean keep whatever they held before.
	 */
	public void updateName(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Key d is first stored as text in sign, then read again as an array. Each element becomes an
	 * ApplyBean appended to mApplyData. If an element lacks any of the seven keys, getString
	 * throws and the loop stops there, keeping the beans already added.
	 */
	public void phoneRegJson(JSONObject data) {
		try {
			if(data.isNull("c")){
				code = 0;
			}else{
				code = data.getInt("c");
			}
			
			if(data.isNull("m")){
				msg = "";
			}else{
				msg = data.getString("m");
			}
			if(data.isNull("d")){
				sign = "";
			}else{
				sign = data.getString("d");
			}
			jsonArray = data.getJSONArray("d");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ApplyBean bean = new ApplyBean();
				bean.setDate(json.getString("date"));
				bean.setGame_limit(json.getString("game_limit"));
				bean.setGid(json.getString("gid"));
				bean.setAddition(json.getString("addition"));
				bean.setImage(json.getString("image"));
				bean.setGamename(json.getString("gamename"));
				bean.setUser_amount(json.getString("user_amount"));
				mApplyData.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void parseVisitorBindingJson(JSONObject data) {
		try {
			if (data.isNull("z")) {
				code = 0;
			} else {
				code = data.getInt("z");
			}
			if (data.isNull("b")) {
				username = "";
			} else {
				username = data.getString("b");
			}
			if (data.isNull("c")) {
				password = "";
			} else {
				password = data.getString("c");
			}
			if (data.isNull("d")) {
				msg = "";
			} else {
				msg = data.getString("d");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A missing at gives mAtUrl the string "2", and every other missing text key gives an empty
	 * string. Key h fills orderid, sid fills severid, and x holds the message.
	 */
	public void parseLoginJson(JSONObject data) {
		try {
			if (data.isNull("z")) {
				code = 0;
			} else {
				code = data.getInt("z");
			}
			if (data.isNull("b")) {
				username = "";
			} else {
				username = data.getString("b");
			}
			if (data.isNull("c")) {
				password = "";
			} else {
				password = data.getString("c");
			}
			if (data.isNull("d")) {
				sign = "";
			} else {
				sign = data.getString("d");
			}
			if (data.isNull("h")) {
				orderid = "";
			} else {
				orderid = data.getString("h");
			}
			if (data.isNull("rz")) {
				rz = "";
			} else {
				rz = data.getString("rz");
			}
			if (data.isNull("sid")) {
				severid = "";
			} else {
				severid = data.getString("sid");
			}
			if (data.isNull("qks")) {
				qks = "";
			} else {
				qks = data.getString("qks");
			}
			if (data.isNull("at")) {
				mAtUrl = "2";
			} else {
				mAtUrl = data.getString("at");
			}
			if (data.isNull("must_certification")) {
				must_certification = "";
			} else {
				must_certification = data.getString("must_certification");
			}
			// Handles e the same way as parseJson: if e is absent this call throws, so msg from x
			// is not read.
			String logTime = data.getString("e");
			if (logTime.equals("") || data.isNull("e")) {
				logintime = 0;
			} else {
				logintime = data.getLong("e");
			}
			if (data.isNull("x")) {
				msg = "";
			} else {
				msg = data.getString("x");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads no code or message. Each object in data becomes a DeductionInfo, and a missing key in
	 * one object stops the loop, keeping the entries added before it.
	 */
	public void parseDeductionJson(JSONObject data) {
		try {
			JSONArray jsonArray = data.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				DeductionInfo info = new DeductionInfo();
				info.setAgent(json.getString("agent"));
				info.setCoupon_money(json.getString("coupon_money"));
				info.setCoupon_name(json.getString("coupon_name"));
				info.setEnd_time(json.getString("end_time"));
				info.setGamename(json.getString("gamename"));
				info.setGid(json.getString("gid"));
				info.setId(json.getString("id"));
				info.setPay_money(json.getString("pay_money"));
				info.setStart_time(json.getString("start_time"));
				info.setStatus(json.getString("status"));
				info.setAv_time(json.getString("av_time"));
				deductionList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both code and msg are required here as strings. If either is missing the call throws, and no
	 * rows are parsed.
	 */
	public void parseTrumpetJson(JSONObject data) {
		try {
			datas.setCode(data.getString("code"));
			datas.setMsg(data.getString("msg"));
			JSONArray jsonArray = data.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				TrumpetResult.DataBean bean = new TrumpetResult.DataBean();
				bean.setUsername(json.getString("username"));
				bean.setNickname(json.getString("nickname"));
				bean.setSign(json.getString("sign"));
				bean.setLogin_time(json.getString("login_time"));
				mdatas.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like phoneRegJson but reads d only as an array. Each element must carry all thirteen
	 * keys read below to become a ProgressBean.
	 */
	public void applyProgressJson(JSONObject data) {
		try {
			if (data.isNull("c")) {
				code = 0;
			} else {
				code = data.getInt("c");
			}
			if (data.isNull("m")) {
				msg = "";
			} else {
				msg = data.getString("m");
			}
			jsonArray = data.getJSONArray("d");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ProgressBean bean = new ProgressBean();
				bean.setId(json.getString("id"));
				bean.setUsername(json.getString("username"));
				bean.setGid(json.getString("gid"));
				bean.setState(json.getString("state"));
				bean.setTime(json.getString("time"));
				bean.setUptime(json.getString("uptime"));
				bean.setActtime(json.getString("acttime"));
				bean.setMoney(json.getString("money"));
				bean.setExt(json.getString("ext"));
				bean.setExt_pt(json.getString("ext_pt"));
				bean.setGamename(json.getString("gamename"));
				bean.setImage(json.getString("image"));
				bean.setAddition(json.getString("addition"));
				progressBeanList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseGFWXJson(JSONObject data) {
		try {
			if (data.isNull("code")) {
				code = 0;
			} else {
				code = data.getInt("code");
			}
			if (data.isNull("data")) {
				this.data = "";
			} else {
				this.data = data.getString("data");
			}
			if (data.isNull("msg")) {
				msg = "";
			} else {
				msg = data.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void parseNoticeBoardJson(JSONObject data) {
		try {
			if (data.isNull("code")) {
				code = 0;
			} else {
				code = data.getInt("code");
			}
			if (data.isNull("data")) {
				this.data = "";
			} else {
				this.data = data.getString("data");
			}
			if (data.isNull("msg")) {
				msg = "";
			} else {
				msg = data.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getShotName() {
		return null;
	}
}
