/*
 * Builds a custom toast from an inflated layout holding a title, account name, description and
 * loading text. It shows the toast at once on one timer thread and cancels it after 1000 or 2000
 * milliseconds on another. The short overload fills the fixed labels with Rm.string constants.
 * setText shows a string resource when Res finds an id for the text, and otherwise shows the text
 * itself.
 */
package com.lorrelix.pay.sdk.library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class LantarexToast {

	/**
	 * Lifetimes in milliseconds, used for duration 1 and duration 0 respectively.
	 */
	private static final int LONG_DELAY = 2000;  
    private static final int SHORT_DELAY = 1000;
    
    
    
    /**
	 *  @param duration 0代表短显示， 1代表长显示
	 */
	public static void show(Context context, String toastTitle, int duration)
	{
		show(context, Rm.string.toast_title, Rm.string.login_desc, Rm.string.loading, toastTitle, duration);	
	}
	
    
	/**
	 *  @param duration 0代表短显示（1000毫秒）， 1代表长显示（2000毫秒）
	 */
	public static void show(Context context, String toastTitle, String loginDesc, String loadingText, String nickename, int duration)
	{
		
		if(context == null)
		{
			return;
		}
		
		// Without a name no toast is built, even if the other labels are set.
		if(TextUtils.isEmpty(nickename))
		{
			return;
		}
		
		try {
			View layout = LayoutInflater.from(context).inflate(R.layout.lantarex_toast_layout, null);
			TextView toastTitleTV = (TextView) layout.findViewById(R.id.toast_title_tv);
			TextView nicknameTV = (TextView) layout.findViewById(R.id.account_tv);
			TextView loginDescTV = (TextView) layout.findViewById(R.id.login_desc_tv);
			TextView loadingTextTV = (TextView) layout.findViewById(R.id.loading_tv);
			
			nicknameTV.setText(nickename);
			setText(toastTitleTV, toastTitle);
			setText(loginDescTV, loginDesc);
			setText(loadingTextTV, loadingText);
			
			final Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		    toast.setView(layout);
		    
		    // Any duration other than 0 or 1 leaves delay at 0, so the cancel task is scheduled
		    // with no wait.
		    int delay = 0;
			switch(duration) {
		    case 1: {
		    	delay = LONG_DELAY;
		    	break;
		    }
		    case 0: {
		    	delay = SHORT_DELAY;
		    	break;
		    }
		    }
		    
	    	final Timer timer = new Timer();
		    timer.schedule(new TimerTask(){
		       @Override
		       public void run() {
	    		   toast.show();  
		       }
		    },0);
		    
		    // Cancelling the first timer inside this task ends its background thread once the
		    // toast is dismissed.
		    Timer timer2 = new Timer();
			timer2.schedule(new TimerTask(){
			       @Override
			       public void run() {
		    		   toast.cancel();
		    		   timer.cancel();
			       }
			}, delay);
		    
            
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e);
		}
	    
		
	}
	
	private static void setText(TextView textView, String text)
	{
		if(textView != null)
		{
			int textId = Res.getInstance(textView.getContext().getApplicationContext()).getString(text);
			// A positive id means Res matched the text to a string resource; otherwise the text is
			// displayed as given.
			if(textId > 0)
			{
				textView.setText(textId);
			}else
			{
				textView.setText(text);
			}
		}
	}
	
}
