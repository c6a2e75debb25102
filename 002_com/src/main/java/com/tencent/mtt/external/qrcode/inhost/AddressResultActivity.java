/*
 * Shows a contact record decoded from a QR code as a list of labelled text rows and lets the user
 * add it to the phone's contacts. onCreate loads a plugin implementation, copies the contact
 * fields from the launching intent's extras into the public fields, reads text size, padding and
 * night mode, then calls initView. initView builds one row per present field, separated by
 * one-pixel dividers. Long-press on a row and the add-contact button both go to the plugin object,
 * so when the plugin fails to load those actions do nothing. The on-screen back button and the
 * Back key both finish with RESULT_CANCELED and the same transition.
 */
package com.tencent.mtt.external.qrcode.inhost;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.extension.IAddressResultActivityImpl;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddressResultActivity extends QbActivityBase implements OnClickListener
{
	public TextView title;
	public ImageView backButton;
	public RelativeLayout rootLayout;
	public RelativeLayout titleLayout;
	public LinearLayout addressResultContent;
	public TextView addContactButton;
	public StatManager3 statManager;
	public ScrollView scrollView;
	/**
	 * Pixel size for every row's text, zero until onCreate reads it from a dimension resource just
	 * before calling initView.
	 */
	public int textSize = 0;
	/**
	 * Pixel padding applied on all four sides of every row, set in onCreate the same way as
	 * textSize.
	 */
	public int padding = 0;
	/**
	 * Divider colour, chosen in initView from isNightMode: a dark shade at night, a light grey
	 * otherwise.
	 */
	public int divideColor = 0;
	public boolean isNightMode = false;

	public String[] qrName;
	public String qrPronunciation;
	public String qrTitle;
	public String qrOrg;
	public String qrAddress1;
	public String qrAddress1Types;
	public String qrBirthday;

	public String[] qrEmailTypes;

	public String qrInstantmess;
	public String qrNotes;
	public String[] qrPhoneEmails;
	public String[] qrPhoneNumbers;
	public String[] qrPhoneTypes;
	public String qrUrl;
	/**
	 * parseDate tries these patterns in this order. The instances are static and shared, and
	 * SimpleDateFormat keeps parsing state, so parseDate locks each one while it uses it.
	 */
	private static final DateFormat[] DATE_FORMATS = {
	        new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH),   
	        new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH),
	        new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH), 
	        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
	        };
	/**
	 * Stays null when the plugin cannot be loaded or returns another type; every use below checks
	 * for null first.
	 */
	IAddressResultActivityImpl mIAddressResultActivityImpl;
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Without the plugin this returns false, so the view's default long-click handling
			// still runs.
			boolean bHandled=false;
			if(mIAddressResultActivityImpl != null)
			{
				// The cast holds because initView attaches this listener only to TextViews; the
				// popup gets the row's full displayed text.
				mIAddressResultActivityImpl.showPopupDialog(v,((TextView)v).getText().toString());
				bHandled = true;
			}
			return bHandled;
		}
	};

	/**
	 * Returns an empty builder for null or empty input, otherwise prefix followed by value; a
	 * fresh builder is made each call, so callers can keep appending to the result.
	 */
	public static StringBuilder maybeAppend(String value, String prefix)
	{
		StringBuilder result = new StringBuilder(100);
		if(value != null && (value.length() > 0))
		{
			if(result.length() > 0)
			{
				result.append('\n');
			}
			result.append(prefix);
			result.append(value);
		}
		return result;
	}
	/**
	 * Joins each non-empty element as prefix+value, with newlines between them. For example, {"A",
	 * "", "B"} with prefix "P:" gives "P:A\nP:B". Null elements are skipped, but the array itself
	 * must not be null.
	 */
	public static StringBuilder maybeAppend(String[] values, String prefix)
	{
		StringBuilder result = new StringBuilder(100);
		for(String value:values)
		{
			if(value != null && (value.length() > 0))
			{
				if(result.length() > 0)
				{
					result.append('\n');
				}
				result.append(prefix);
				result.append(value);
			}
		}
	    
	    return result;
	}
	/**
	 * Returns the first date that any pattern yields, or null if none matches. Strict
	 * (non-lenient) parsing rejects out-of-range fields such as month 13 instead of rolling them
	 * over.
	 */
	private static Date parseDate(String dateString) 
	{
	    for (DateFormat format : DATE_FORMATS) 
	    {
	      synchronized (format) 
	      {
	        format.setLenient(false);
	        // The ParsePosition form returns null on failure instead of throwing, and it does not
	        // need to consume the whole string. So "19900517T120000" is already matched by the
	        // first, date-only pattern, which reads "19900517".
	        Date date = format.parse(dateString, new ParsePosition(0));
	        if (date != null) 
	        {
	          return date;
	        }
	      }
	    }
	    return null;
	}
	/**
	 * On API 4 and above the Resources-aware constructor is used so the bitmap gets the display
	 * density; older platforms fall back to the constructor without Resources.
	 */
	public BitmapDrawable createDrawable(Bitmap b) 
	{
        BitmapDrawable bd;
        if (DeviceUtils2.getSdkVersion() >= 4) 
        {
            bd = new BitmapDrawable(getResources(), b);
        } else 
        {
            bd = new BitmapDrawable(b);
        }
        return bd;
    }

	/**
	 * Depends on the qr fields, textSize, padding and isNightMode having been set by onCreate.
	 * Rows are appended in a fixed order: name, title, organisation, address, phones, emails, URL,
	 * birthday, notes.
	 */
	public void initView()
	{
		statManager = StatManager3.getInstance();
		if(isNightMode)
		{
			divideColor = 0xFF2C2B3B;
		}
		else
		{
			divideColor = 0xFFDBDBDB;
		}
		rootLayout = (RelativeLayout) findViewById(R.id.d0);
		rootLayout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));
		titleLayout = (RelativeLayout) findViewById(R.id.d1);
		titleLayout.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_bkg_normal));
		title = (TextView) findViewById(R.id.d3);
		title.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_functionwindow_title_text));
		scrollView = (ScrollView) findViewById(R.id.d4);
		// setOverScrollMode exists only from API 9, hence the version check.
		if(DeviceUtils2.getSdkVersion() >= 9)
		{
			scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		backButton = (ImageView) findViewById(R.id.d2);
		// StateListDrawable uses the first state set that matches. The pressed image must be added
		// before the empty set, because the empty set matches every state and would hide it.
		StateListDrawable sls = new StateListDrawable();
		sls.addState(new int[]{android.R.attr.state_pressed}, ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_func_titlebar_back_pressed));
		sls.addState(new int[]{}, ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_func_titlebar_back));
		backButton.setImageDrawable(sls);
		backButton.setOnClickListener(this);
		addressResultContent = (LinearLayout) findViewById(R.id.d5);
		addContactButton = (TextView) findViewById(R.id.d6);
		addContactButton.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5));
		if(isNightMode)
		{
			addressResultContent.setBackgroundResource(com.tencent.mtt.R.drawable.qrcode_address_result_content_bg_nightmode);
			addContactButton.setBackgroundResource(com.tencent.mtt.R.drawable.qrcode_btn_addaccount_nightmode);
		}
		addContactButton.setOnClickListener(this);

		LinearLayout.LayoutParams params;

		// Array fields are checked only for null, while the string fields below use
		// StringUtils.isEmpty.
		if(qrName != null)
		{
			TextView nameText = new TextView(this);
			ImageView divide = new ImageView(this);
			nameText.setOnLongClickListener(mLongClickListener);
			divide.setBackgroundColor(divideColor);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			nameText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			nameText.setPadding(padding, padding, padding, padding);
			Resources res = getResources();
			// Each name element gets the prefix on its own line. A non-empty pronunciation then
			// follows on a new line in parentheses, for example "\n(ann lee)".
			StringBuilder display = maybeAppend(qrName, res.getString(R.string.u9));
			if (qrPronunciation != null && qrPronunciation.length() > 0) 
			{
				display.append("\n(");
				display.append(qrPronunciation);
				display.append(')');
			}
			nameText.setText(display.toString());

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The divider is an empty ImageView one pixel high, coloured by its background.
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			if (addressResultContent.getChildCount() == 0) 
			{

			}
			addressResultContent.addView(nameText,params);
			addressResultContent.addView(divide,divideParams);
		}



		if (!StringUtils.isEmpty(qrTitle)) 
		{
			TextView titleView = new TextView(this);
			titleView.setOnLongClickListener(mLongClickListener);
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			titleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			titleView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrTitle, res.getString(R.string.u_));
			titleView.setText(display.toString());

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(titleView,params);
			addressResultContent.addView(divide,divideParams);
		}

		if (!StringUtils.isEmpty(qrOrg)) 
		{
			TextView organizationView = new TextView(this);
			organizationView.setOnLongClickListener(mLongClickListener);
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			organizationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			organizationView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			organizationView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrOrg, res.getString(R.string.ua));
			organizationView.setText(display.toString());

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(organizationView,params);
			addressResultContent.addView(divide,divideParams);
		}

		if (!StringUtils.isEmpty(qrAddress1)) 
		{
			TextView addressView = new TextView(this);
			addressView.setOnLongClickListener(mLongClickListener);
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			addressView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			addressView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrAddress1, res.getString(R.string.ub));
			addressView.setText(display.toString());

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(addressView,params);
			addressResultContent.addView(divide,divideParams);
		}


		if (qrPhoneNumbers != null) 
		{
			TextView phoneView = new TextView(this);
			phoneView.setOnLongClickListener(mLongClickListener);
			// Phone-number spans are turned into links and drawn in the link colour set on the
			// next line.
			phoneView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			phoneView.setLinkTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			phoneView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			phoneView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrPhoneNumbers, res.getString(R.string.uc));

			phoneView.setText(display.toString());
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(phoneView,params);
			addressResultContent.addView(divide,divideParams);
		}

		if (qrPhoneEmails != null) 
		{
			TextView emailView = new TextView(this);
			// Tapping anywhere on the email row composes a message to the first address only,
			// qrPhoneEmails[0].
			emailView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						Uri uri = Uri.fromParts("mailto", qrPhoneEmails[0], null);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						// Any exception from building or starting the intent is caught and
						// ignored, so a missing mail handler leaves the tap with no effect.
						startActivity(intent);
					} catch (Exception e) {

					}
				}
			});

			emailView.setOnLongClickListener(mLongClickListener);
			emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			// The email spans are styled as links but not clickable themselves, so a tap reaches
			// the view's click listener above.
			emailView.setLinksClickable(false);
			emailView.setLinkTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			emailView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			emailView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrPhoneEmails, res.getString(R.string.ud));

			emailView.setText(display.toString());
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(emailView,params);
			addressResultContent.addView(divide,divideParams);
		}

		if (!StringUtils.isEmpty(qrUrl)) 
		{
			TextView urlView = new TextView(this);
			urlView.setOnLongClickListener(mLongClickListener);
			// Web URLs in the text become links in the link colour.
			urlView.setAutoLinkMask(Linkify.WEB_URLS);
			urlView.setLinkTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			urlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			urlView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			urlView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrUrl, res.getString(R.string.ue));
			urlView.setText(display.toString());

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(urlView,params);
			addressResultContent.addView(divide,divideParams);
		}


		if(!StringUtils.isEmpty(qrBirthday))
		{
			TextView birthdayView = new TextView(this);
			birthdayView.setOnLongClickListener(mLongClickListener);
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			birthdayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			birthdayView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			birthdayView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();
			// The raw string goes through parseDate. Text is set only when a pattern matches; the
			// row and its divider are added either way.
			Date birthday = parseDate(qrBirthday);
			if (birthday != null) 
			{
				StringBuilder display = maybeAppend(
						DateFormat.getDateInstance().format(birthday.getTime()), res.getString(R.string.uf));
				birthdayView.setText(display.toString());
			}

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			addressResultContent.addView(birthdayView,params);
			addressResultContent.addView(divide,divideParams);
		}


		if (!StringUtils.isEmpty(qrNotes)) 
		{
			TextView notesView = new TextView(this);
			notesView.setOnLongClickListener(mLongClickListener);
			ImageView divide = new ImageView(this);
			divide.setBackgroundColor(divideColor);
			notesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			notesView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			notesView.setPadding(padding, padding, padding, padding);
			Resources res = getResources();

			StringBuilder display = maybeAppend(qrNotes, res.getString(R.string.ug));
			notesView.setText(display.toString());

			// Notes is the last row and gets no divider of its own.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			addressResultContent.addView(notesView,params);
		}
		// Drop a trailing divider so the list does not end with a separator line
		if(addressResultContent.getChildAt(addressResultContent.getChildCount()-1) instanceof ImageView)
		{
			addressResultContent.removeViewAt(addressResultContent.getChildCount()-1);
		}
	}


	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
	}

	/**
	 * Handles the back button and the add-contact button, the two views initView registers this
	 * activity on.
	 */
	public void onClick(View v) 
	{
		int viewId = v.getId(); 
		switch(viewId)
		{
		case R.id.d2:
			setResult(RESULT_CANCELED);
			AddressResultActivity.this.finish();
			// The exit transition is set right after finish, so leaving by button and leaving by
			// Back key look the same.
			this.overridePendingTransition(R.anim.l, R.anim.u);
			break;
		case R.id.d6:
			if(mIAddressResultActivityImpl != null)
			{
				// All fields go to the plugin, including the type lists and instant-messaging
				// value that no row displays.
				mIAddressResultActivityImpl.addContact(qrName, qrPronunciation,
						qrPhoneNumbers, qrPhoneTypes,
						qrPhoneEmails, qrEmailTypes,
						qrNotes,
						qrInstantmess,
						qrAddress1, qrAddress1Types,
						qrOrg,
						qrTitle,
						qrUrl,
						qrBirthday);
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Load the activity implementation from the QR code plugin jar
		Object obj = DexPluginLoader.newInstance("com.tencent.mtt.qrcode.jar", "com.tencent.mtt.external.qrcode.AddressResultActivityImpl",5006);
		if(obj != null && (obj instanceof IAddressResultActivityImpl)){
			mIAddressResultActivityImpl = (IAddressResultActivityImpl) obj;
			if(mIAddressResultActivityImpl != null)
			{
				mIAddressResultActivityImpl.setActivity(this);
			}		
		}	
		// The screen stays on while the result is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Goes fullscreen unless the browser settings ask for a non-fullscreen window.
		if(!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null))
		{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		DeviceUtils2.applyWindowFlags(this);
		setContentView(R.layout.ad);
		Intent intent = getIntent();
		// Every field initView reads must be filled before it runs at the end of this method. A
		// missing extra gives null, which initView treats as a field to skip.
		qrName = (String[])intent.getExtras().get("qrname");
		qrPronunciation = (String)intent.getExtras().get("qrpronunciation");
		qrTitle = (String)intent.getExtras().get("qrtitle");
		qrOrg = (String)intent.getExtras().get("qrorg");
		qrAddress1 = (String)intent.getExtras().get("qraddress1");
		qrPhoneNumbers = (String[])intent.getExtras().get("qrphonenumbers");
		qrPhoneEmails = (String[])intent.getExtras().get("qremails");
		qrUrl = (String)intent.getExtras().get("qrurl");
		qrBirthday = (String)intent.getExtras().get("qrbirthday");
		qrNotes = (String)intent.getExtras().get("qrnotes");
		qrPhoneTypes = (String[])intent.getExtras().get("qrphonetypes");
		qrEmailTypes = (String[])intent.getExtras().get("qrpemailtypes");
		qrInstantmess = (String)intent.getExtras().get("qrinstantmess");
		qrAddress1Types = (String)intent.getExtras().get("qraddress1type");
		// Both values are in pixels; rows use them with COMPLEX_UNIT_PX and setPadding.
		textSize = getResources().getDimensionPixelSize(R.dimen.hl);
		padding = getResources().getDimensionPixelSize(R.dimen.a6k);
		// Night mode decides the divider colour and the night backgrounds in initView.
		isNightMode = BrowserEngine.getInstance().getLoader().isNightMode();
		initView();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Keys handled here return true and are consumed; all other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back behaves like the back button: cancelled result, finish, same transition.
			setResult(RESULT_CANCELED);
			AddressResultActivity.this.finish();
			this.overridePendingTransition(R.anim.l, R.anim.u);
			bRet = true;
			break;

		case KeyEvent.KEYCODE_MENU:
			// Menu is consumed only on its first, non-repeated down event; repeats and other
			// actions fall through to the superclass.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
				bRet = true;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			bRet = true;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			bRet = false;
			// Media pause is consumed only while DeviceUtils2.sKeyHandlingEnabled is set.
			if(DeviceUtils2.sKeyHandlingEnabled) {
				bRet = true;
			}
			break;

		default:
			break;
		}

		return bRet ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

}
