/*
 * Shows a confirmation dialog with a text field and two buttons, and passes the user's choice to a
 * PayListener. getInstance builds the dialog and shows it, which runs onCreate to inflate the
 * layout, find the views, style them and attach the click handlers. The handlers read payListener
 * only when a button is clicked, so setClickListener may be called after getInstance returns.
 * Neither button closes the dialog here; closing it is left to the listener.
 */
package com.sdk.ijzd.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.ijzd.XZSDKAppService;
import com.sdk.ijzd.domain.PayListener;
import com.sdk.ijzd.util.MResource;

public class Pay_Dialog extends AlertDialog{
	public Context mContext;
	public TextView mYes;
	public TextView mNO;
	/**
	 * Returns a dialog that is already showing. Back presses and touches outside do not close it,
	 * so the listener's callbacks are the only way out that this code provides.
	 */
	public static Pay_Dialog getInstance(Context context){
		Pay_Dialog dialog = new Pay_Dialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// allow the soft keyboard to show for the input field
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		return dialog;
	}
	private void initListener() {
		
		mNO.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(payListener!=null){
					payListener.doCancel();
				}
			}
		});
		mYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(payListener!=null){
					// Passes the field's current text exactly as typed, which may be empty. No
					// trimming or checking is done here.
					payListener.doSure(mContent.getText().toString());
				}
				
			}
		});
		
	}
	public Pay_Dialog(Context context) {
		super(context);
		this.mContext = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at run time through MResource, not through
		// generated constants.
		view = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "pay_dialog"), null);
		setContentView(view);
		initView();
		initListener();
	}
	private void initView() {
		mContent = (EditText) view.findViewById(MResource.getIdByName(mContext, "id", "content"));
		mNO = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "no_submit"));
		mYes = (TextView) view.findViewById(MResource.getIdByName(mContext, "id", "yes_submit"));
		// The theme flag picks one of two colour and drawable sets. Only the No button's text
		// colour and the backgrounds of both buttons change.
		if(XZSDKAppService.getIsTypeTheme()){
			this.mNO.setTextColor(MResource.getColor(mContext, "vh_color"));
			this.mNO.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "no_ca_shape"));
			this.mYes.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "ca_shape"));
		}else{
			this.mNO.setTextColor(MResource.getColor(mContext, "xz_color"));
			this.mNO.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "xz_nca_shape"));
			this.mYes.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "xz_ca_shape"));
		}
		initListener();
	}
	
	public EditText mContent;
	public View view;
	public PayListener payListener;
	public void setClickListener(PayListener listener){
		payListener = listener;
	}
}
