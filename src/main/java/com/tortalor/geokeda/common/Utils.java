package com.tortalor.geokeda.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortalor.geokeda.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers for date formatting, screen metrics, input checks and launching system intents.
 * It holds no state apart from the constants below.
 */
public class Utils 
{

	public static final String Prefix_Category_Icons = "cat";
	public static final String Prefix_Category_Icons_Round = "cat_round";
	/**
	 * Suffixes are indexed by engineering exponent divided by 3: index 0 means no suffix, 1 K, 2
	 * M, 3 B, 4 T.
	 */
	private static String [] suffix = new String[]{"", "K", "M", "B", "T"};
	/**
	 * This is the longest short form formatNumber returns, counting the suffix.
	 */
	private static int MAX_LENGTH = 4;

	/**
	 * Get the hour of timestamp
	 * @param dateMillis date in millis
	 * @return String, formatted hour
	 */
	public static String getHour(long dateMillis)
	{
		// All of these formatters use the device time zone and locale. The same instant can give a
		// different string on another device.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());

		c.setTimeInMillis(dateMillis);

		return df.format(c.getTime());
	}

	/**
	 * Get the day of a timestamp
	 * @param dateInMillis in millis
	 * @return
	 */
	public static String getDayString(Context context, long dateInMillis)
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd", Locale.getDefault());

		c.setTimeInMillis(dateInMillis);

		return df.format(c.getTime());
	}

	/**
	 * Get the month of a timestamp
	 * @param dateInMillis in millis
	 * @return
	 */
	public static String getMonthString(Context context, long dateInMillis)
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());

		c.setTimeInMillis(dateInMillis);

		return df.format(c.getTime());
	}

	/**
	 * Get the hour of a timestamp
	 * @param dateInMillis in millis
	 * @return
	 */
	public static String getHourString(Context context, long dateInMillis)
	{
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());

		c.setTimeInMillis(dateInMillis);

		return df.format(c.getTime());
	}


	/**
	 * Get millis from server date response
	 * @param dateString date from server
	 * @return long, milliseconds
	 */
	public static long getMillis(String dateString)
	{
		// The server text is read in the device time zone, because no zone is set on the
		// formatter.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		// Returns 0 when the text does not match "yyyy-MM-dd HH:mm:ss". Callers cannot tell that
		// result apart from the epoch.
		long millis = 0;
		try {
			millis = df.parse(dateString).getTime();
		} catch (ParseException e) {
		}

		return millis;
	}

	/**
	 * Get current time in millis
	 * @return long, milliseconds
	 */

	public static long getCurrentTimeInMillis()
	{
		Calendar c = Calendar.getInstance();
		// Epoch millis do not depend on the zone. Setting UTC here does not change the value
		// returned.
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		long currentTime = c.getTimeInMillis();

		return currentTime;
	}

	/**
	 * Return a formatted time: 10s, 30 mins, 40 hours, 20 days 
	 * @param  context
	 * @param dateInMillis in millis
	 * @return
	 */
	public static String timeAgo(Context context, long dateInMillis, boolean longFormat)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		long currentTime = c.getTimeInMillis();

		// Past dates give a positive value. Future dates give a negative value, and timeRange
		// shows that as "now".
		long timeElapsedInMillis = currentTime - dateInMillis;
		String result = timeRange(context,dateInMillis,timeElapsedInMillis,longFormat);
		
		return result;
	
	}
	
	/**
	 * Same as timeAgo, but for a date in the future, and always in the short format.
	 */
	public static String timeTo(Context context, long dateInMillis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		long currentTime = c.getTimeInMillis();
		
		// The sign is reversed from timeAgo, so a future date gives a positive span.
		long timeElapsedInMillis = dateInMillis - currentTime;
		String result = timeRange(context,dateInMillis,timeElapsedInMillis,false);
		
		return result;
	
	}
	
	/**
	 * Turns a span in millis into the largest unit that fits. Anything under 5 seconds, including
	 * negative spans, is "now". Anything of 31 days or more shows the absolute date instead.
	 */
	private static String timeRange(Context context, long dateInMillis, long timeElapsedInMillis, boolean longFormat)
	{
		String result;
		
		Resources res = context.getResources();

		// Whole seconds are floored. For example, 4999 ms gives 4 s, which is still "now".
		double minElapsedTime = Math.floor(timeElapsedInMillis / 1000.0);

		if (minElapsedTime < 5) //Now
			result = res.getString(R.string.now);
		else if (minElapsedTime < 60) //Seconds. 45 seconds
		{
			// The count is passed twice: once to pick the plural form and once as the format
			// argument.
			if(longFormat)
				result = res.getQuantityString(R.plurals.time_seconds_long, (int)minElapsedTime,(int)minElapsedTime);
			else
				result =  res.getQuantityString(R.plurals.time_seconds, (int)minElapsedTime,(int)minElapsedTime);
		}
		else 
		{
			// Converts seconds to whole minutes. For example, 3599 s gives 59 min.
			minElapsedTime = Math.floor(minElapsedTime / 60);
			if (minElapsedTime < 60) //Minutes. 45m
			{
				if(longFormat)
					result = res.getQuantityString(R.plurals.time_minutes_long, (int)minElapsedTime, (int)minElapsedTime);
				else
					result = res.getQuantityString(R.plurals.time_minutes, (int)minElapsedTime, (int)minElapsedTime);
			}
			else 
			{
				minElapsedTime = Math.floor(minElapsedTime / 60);
				if (minElapsedTime < 24) //Hours. 16h
				{
					if(longFormat)
						result = res.getQuantityString(R.plurals.time_hours_long, (int)minElapsedTime,(int)minElapsedTime);
					else
						result = res.getQuantityString(R.plurals.time_hours, (int)minElapsedTime,(int)minElapsedTime);
				}
				else 
				{
					// Converts hours to whole days. For example, 47 h gives 1 day.
					minElapsedTime = Math.floor(minElapsedTime / 24);
					if (minElapsedTime < 31) //Days. 20d
					{
						if(longFormat)
							result = res.getQuantityString(R.plurals.time_days_long, (int)minElapsedTime, (int)minElapsedTime);
						else
							result = res.getQuantityString(R.plurals.time_days, (int)minElapsedTime, (int)minElapsedTime);
					}
					else  
					{
						Calendar cal = Calendar.getInstance();
						// From 31 days on, the fixed absolute form is shown instead of a relative
						// count.
						SimpleDateFormat df = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());

						cal.setTimeInMillis(dateInMillis);

						result = df.format(cal.getTime());
					}}}}


		return result;
	}
	/**
	 * Get the device dimensions
	 * @param  context
	 * @return int[] HxW screen dimensions
	 */
	public static int[] getScreenDimensions(Context context)
	{
		int [] dimensions = null;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		// The order is height first, then width.
		dimensions = new int[]{height,width};
		return dimensions;

	}


	/**
	 * Return an integer defining the num pixels from an DP base
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPixels(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 1.5 is 15.0 + 0.5,
		// which truncates to 15.
		return (int)(dp * scale + 0.5f);
	}

	/**
	 * Search a drawable resource
	 * @param context Content
	 * @param nameResource The name of resource
	 * @return int The resource ID
	 */
	public static int getDrawableResource(Context context, String nameResource)
	{
		// getIdentifier returns 0 when no drawable has that name. Callers check for 0 to fall
		// back.
		int resID = context.getResources().getIdentifier(nameResource , "drawable", context.getPackageName());
		return resID;
	}


	//Check for empty or null values

	public static boolean isNullOrEmpty(String str) {
		if(str == null || str.equals("")){
			return true;
		}
		return false;
	}
	
	public static boolean isNotNullOrEmpty(String str) {
		if((str != null)&&(!str.equals(""))){
			return true;
		}
		return false;
	}




	/**
	 * Hide soft keyboard
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so the keyboard is left as it is.
		if (activity.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}


	//An email must have this format = username@mailservice.domain
	public static boolean checkPatternEmail(String email) {
		boolean result = false;
		Pattern pattern;
		java.util.regex.Matcher matcher;

		// matches() needs the whole string to fit. The local part must start with a letter. The
		// last domain label must be 2 to 4 letters. A null email throws.
		String EMAIL_PATTERN = "^[A-Za-z]+[A-Z0-9a-z._-]*@[A-Za-z0-9]+(\\.([A-Z0-9a-z])+)*\\.[A-Za-z]{2,4}";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		result = matcher.matches();

		return result;

	}

	public static boolean checkPatternPassword(String password){
		boolean result = false;
		Pattern pattern;
		java.util.regex.Matcher matcher;
		// At least 6 characters, all taken from the listed set, which includes whitespace and a
		// few accented or inverted marks.
		String PASSWORD_PATTERN = "[a-zA-Z0-9._,:!\u00a1?\u00bf\u00f1\u00d1@*;+=()&%\\s-]{6,}";

		pattern = Pattern.compile(PASSWORD_PATTERN);
		matcher = pattern.matcher(password);
		result = matcher.matches();

		return result;

	}

	public static boolean checkPatternUsernameForLogin(String username) {
		boolean result = false;
		Pattern pattern;
		java.util.regex.Matcher matcher;

		// Between 3 and 20 characters, each a letter, digit, dot, underscore or the two listed
		// accented letters.
		String USERNAME_PATTERN = "[a-zA-Z0-9._\u00f1\u00d1]{3,20}";

		pattern = Pattern.compile(USERNAME_PATTERN);
		matcher = pattern.matcher(username);
		result = matcher.matches();
		return result;
	}

	//Just numbers. One to five digits
	public static boolean checkPatternAge(String age)
	{
		boolean result = false;
		Pattern pattern;
		java.util.regex.Matcher matcher;

		// Between 1 and 5 digits only. Signs, spaces and an empty string are all rejected.
		String AGE_PATTERN = "^[0-9][0-9]{0,4}";

		pattern = Pattern.compile(AGE_PATTERN);
		matcher = pattern.matcher(age);
		result = matcher.matches();

		return result;

	}

	//capitalize the first letter.
	public static String capitalizeFirstLetter(String letter)
	{
		// Null or empty input gives "", never null.
		String finalLetter = "";
		if(!isNullOrEmpty(letter))
		{
			Character firstLetter = Character.toUpperCase(letter.charAt(0));
			finalLetter = firstLetter.toString().concat(letter.substring(1));
		}
		return finalLetter;
	}

	//Convert boolean to int

	public static boolean intToBoolean(int value) {
		boolean returnedValue = false;

		if (value != 0)
			returnedValue = true;

		return returnedValue;
	}

	public static int booleanToInt(boolean value) {
		int returnedValue = 0;

		if (value)
			returnedValue = 1;

		return returnedValue;
	}

	//URL
	/**
	 * Open a URL
	 * @param context
	 * @param url
	 */
	public static void openURL(Context context, String url)
	{
		if(!isNullOrEmpty(url))
		{
			String newUrl = url;
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				newUrl = "http://".concat(url);
			
			try {
	            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	//Open directions
	
	/**
	 * Open the Maps and show directions for LatLng location
	 * @param context
	 * @param latitude
	 * @param longitude
	 */
	public static void howToArrive(Context context, String latitude, String longitude)
	{
		// The coordinates go into the query as raw strings, followed by a literal quote character.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=".concat(latitude).concat(",").concat(longitude).concat("\"")));
		context.startActivity(intent);
	}
	
	/**
	 * Open the Maps and show directions for a destination address
	 * @param context
	 * @param address
	 */
	public static void howToArrive(Context context, String address)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&q=".concat(address)));
		context.startActivity(intent);
	}
	
	//Make a call
	public static void makeCall(Context context, String numPhone)
	{
		// ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
		// A null number throws.
		String uri = "tel:" + numPhone.trim();
		 Intent intent = new Intent(Intent.ACTION_DIAL);
		 intent.setData(Uri.parse(uri));
		context.startActivity(intent);
		
	}

	/** Shares via an email intent
	 * @param addressee Recipient of the email
	 * @param title Subject of the email
	 * @param description Email content
	 */
	public static void shareViaEmail(Context context, String addressee, String title, String description)
	{

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// The "mailto:" data with ACTION_SENDTO limits the chooser to email apps. Each extra is
		// added only when it is not null.
		emailIntent.setData(Uri.parse("mailto:"));
		if(addressee!= null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addressee});
		if(title != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		if(description != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);

		context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share)));

	}

	/** Get current app version
	 * @param context
	 * @return Version name from manifest 
	 */
	public static String getVersionApp(Context context)
	{
		String version = "";
		try {
			// If the package cannot be found, this returns "".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}
	/**
	 * Check if a editText is filled
	 * @param editText
	 * @return boolean
	 */
	public static boolean checkText(EditText editText) {
		boolean isFilled = false;
		
		if(editText!=null){
			Editable editable = editText.getText();
			if(editable!= null && editable.toString()!=null && editable.toString().length()>0){
				isFilled = true;
			}
		}
		return isFilled;

	}

	/**
	 * Return the pixel width of a screen
	 * @param context
	 * @return
	 */
	public static int getPixelWidthScreen(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		return displaymetrics.widthPixels;
	}

	public static int getPixelHeightScreen(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		return displaymetrics.heightPixels;
	}

	public static String getDateString(long dateInMillis, String pattern)
	{
		Calendar c = Calendar.getInstance();
		String formatDate = "dd-MM-yyyy";
		// A null pattern falls back to "dd-MM-yyyy".
		if(pattern!=null){
			formatDate = pattern;
		}
		SimpleDateFormat df = new SimpleDateFormat(formatDate, Locale.getDefault());
		
		
		c.setTimeInMillis(dateInMillis);
		
		return df.format(c.getTime());
	}
	
	public static String getTimeString(long dateInMillis)
	{
		Calendar c = Calendar.getInstance();
		String formatDate = "HH:mm";
		
		SimpleDateFormat df = new SimpleDateFormat(formatDate, Locale.getDefault());
		
		
		c.setTimeInMillis(dateInMillis);
		
		return df.format(c.getTime());
	}


	/**
	 * Return the resource ID of a category
	 * @param context
	 * @param category
	 * @return int with the resources ID
	 */
	public static int getCategoryResourceMarker(Context context, String category)
	{
		// The drawable name is the prefix followed by the category, for example "cat" + "5" gives
		// "cat5". An unknown category falls back to "cat48".
		int iconId = getDrawableResource(context, Utils.Prefix_Category_Icons.concat(category));
		if(iconId != 0){
			return iconId;
		}else{
			return getDrawableResource(context, Utils.Prefix_Category_Icons.concat("48"));
		}
	}
	
	/**
	 * Return the resource ID of a category
	 * @param context
	 * @param category
	 * @return int with the resources ID
	 */
	public static int getCategoryResourceIcon(Context context, String category)
	{
		// This works like the marker lookup, but uses the "cat_round" prefix and falls back to
		// "cat_round48".
		int iconId = getDrawableResource(context, Utils.Prefix_Category_Icons_Round.concat(category));
		if(iconId != 0){
			return iconId;
		}else{
			return getDrawableResource(context, Utils.Prefix_Category_Icons_Round.concat("48"));
		}
	}
	

	/**
	 * Format a number to short form, e.g. 5K
	 * @param number
	 * @return
	 */
	public static String formatNumber(int number)
	{
		String r;
        // Numbers below 1000, including negative ones, are returned as plain digits.
        if(number >= 1000){
        	// Engineering notation keeps the exponent a multiple of 3.
        	r = new DecimalFormat("##0E0").format(number);
            // Only the last character is read as the exponent. An int stays below 10^10, so the
            // exponent is always one digit: 3 gives K, 6 gives M, 9 gives B.
            r = r.replaceAll("E[0-9]", suffix[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);

            // Removes the character just before the suffix until the text fits. For example,
            // "123.4K" becomes "123.K" and then "123K". The loop also removes a dangling decimal
            // point.
            while(r.length() > MAX_LENGTH || r.matches("[0-9]+\\.[A-Z]")){
                r = r.substring(0, r.length()-2) + r.substring(r.length() - 1);
            }
            return r;
        }

        r = String.valueOf(number);
        return r;
	}
	
	//Static map image URL centered on the location, or null when a coordinate is 0
	public static String getStaticMapURL(double lat, double lng)
	{
		String url = null;
		// A zero latitude or longitude is treated as having no location, and null is returned.
		if(lat != 0 && lng != 0){
			String latq = String.valueOf(lat);
			String lngq = String.valueOf(lng);
			url = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=18&size=480x240&maptype=roadmap&markers=color:0xFF9900|label:S|%s,%s&key=YOUR_API_KEY"
					,latq
					,lngq
					,latq
					,lngq);
		}
		return url;
	}

}
