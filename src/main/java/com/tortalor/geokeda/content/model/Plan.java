/*
 * Holds one plan: its category, dates, weekdays, place, contact details, coordinates and
 * descriptions, and formats the timing and text for display. getSchedule gives a start-end time.
 * getAllDatesForHumans builds multi-line text from the date range, the weekdays and the explicit
 * dates. getDescription picks the long or short text with a fallback. Both the full constructor
 * and the parcel constructor start from the init() defaults.
 */
package com.tortalor.geokeda.content.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;

import java.util.Calendar;

public class Plan implements Parcelable {
	
	public String id;
	public String titulo;
	public String cat_id;
	public String cat_title;
	public String color_cat;
	public String image;
	public long startdate;
	public long enddate;
	public long next_date;
	public String icon;
	public String weekdays;
	public String place;
	public String website;
	public String email;
	public String phone;
	public String city;
	public String address;
	public String country;
	public double lat;
	public double lng;
	public String desc;
	public String shortdesc;
	/**
	 * Explicit dates, each passed to Utils.getDateString like startdate; null when there are none,
	 * and getAllDatesForHumans then skips that part.
	 */
	public long[] dates;
	
	public Plan(String id, String titulo, String cat_id, String cat_title, String color_cat, String image, long startdate, long enddate, long[] dates, long next_date, String icon, String weekdays, String place, String website, String email, String phone,
			String city, String address, String country, double lat, double lng, String desc, String shortdesc){
		init();
		
		this.id = id;
		this.titulo = titulo;
		this.cat_id = cat_id;
		this.cat_title = cat_title;
		this.color_cat = color_cat;
		this.image = image;
		this.startdate = startdate;
		this.enddate = enddate;
		this.dates = dates;
		this.next_date = next_date;
		this.icon = icon;
		this.weekdays = weekdays;
		this.place = place;
		this.website = website;
		this.email = email;
		this.phone = phone;
		this.city = city;
		this.address = address;
		this.country = country;
		this.lat = lat;
		this.lng = lng;
		this.desc = desc;
		this.shortdesc = shortdesc;
	}
	
	private void init(){
		this.id = "";
		this.titulo = "";
		this.cat_id = "";
		this.cat_title = "";
		// The category colour defaults to "#FFFFFF" instead of an empty string.
		this.color_cat = "#FFFFFF";
		this.image = "";
		this.startdate = 0;
		this.enddate = 0;
		this.dates = null;
		this.next_date = 0;
		this.icon = "";
		this.weekdays = "";
		this.place = "";
		this.website = "";
		this.email = "";
		this.phone = "";
		this.city = "";
		this.address = "";
		this.country = "";
		this.lat = 0;
		this.lng = 0;
		this.desc = "";
		this.shortdesc = "";
	}
	
	/**
	 * Returns null, not an empty string, unless both startdate and enddate are positive. Otherwise
	 * both are formatted with the pattern HH:mm and joined, giving something like "09:00 - 18:00".
	 */
	public String getSchedule(){
		String res = null;
		if(startdate > 0 && enddate > 0){
			String _startdate = Utils.getDateString(startdate, "HH:mm");
			String _enddate = Utils.getDateString(enddate, "HH:mm");			
			res = _startdate + " - " + _enddate;
		}		
		return res;
	}
	
	/**
	 * Builds up to three parts in order: the from-until range when both ends are positive, the
	 * weekday names, and the explicit dates, separated by newlines. The result is an empty string
	 * when none of them apply.
	 */
	public String getAllDatesForHumans(Context c){
		String dateReadable = "";
		
		// RANGE of dates
		if(startdate > 0 && enddate > 0){
			// Both ends are formatted with the R.string.formatter_date_full_1 pattern and passed
			// as format arguments to R.string.date_from_until.
			dateReadable = c.getString(R.string.date_from_until
					, Utils.getDateString(startdate, c.getString(R.string.formatter_date_full_1))
					, Utils.getDateString(enddate, c.getString(R.string.formatter_date_full_1)));
		}
		
		// Week-days
		if(weekdays != null && !TextUtils.isEmpty(weekdays)){
			dateReadable += "\n";
			
			// weekdays is a comma-separated list of numbers counted from 0. Adding 1 turns each
			// into a Calendar.DAY_OF_WEEK value, so "1,3" sets 2 and 4 (Calendar.MONDAY and
			// Calendar.WEDNESDAY), and each day is then formatted with the pattern EEEE.
			String[] wd = weekdays.split(",");
			String[] wdFormatter = new String[wd.length];
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			
			for(int i = 0; i < wd.length; i++){
				try{
					calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(wd[i]) + 1);
					wdFormatter[i] = Utils.getDateString(calendar.getTimeInMillis(), "EEEE");
				} catch (NumberFormatException nfe){
					nfe.printStackTrace();
				}
			}
			
			dateReadable += TextUtils.join(", ", wdFormatter);
		}
		
		// All dates
		if(dates != null){
			// Adds a newline only when earlier parts produced text, so a plan that has only
			// explicit dates gets no leading blank line.
			if(!TextUtils.isEmpty(dateReadable)) dateReadable += "\n";
			
			String[] datesFormatter = new String[dates.length];
			
			for(int i = 0; i < dates.length; i++){
				try{
					datesFormatter[i] = Utils.getDateString(dates[i], c.getString(R.string.formatter_date_full_1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			dateReadable += TextUtils.join(", ", datesFormatter);
		}
		
		return dateReadable;
	}
	
	/**
	 * With priorLarge true, desc is preferred and shortdesc is the fallback; with false, the order
	 * is reversed. If both are null or empty the result is "", since TextUtils.isEmpty treats null
	 * as empty.
	 */
	public String getDescription(boolean priorLarge){
		String res;
		
		if(priorLarge) {
			res = !TextUtils.isEmpty(desc) ?
					desc :
					!TextUtils.isEmpty(shortdesc) ?
							shortdesc :
							"";
		} else {
			res = !TextUtils.isEmpty(shortdesc) ?
					shortdesc :
					!TextUtils.isEmpty(desc) ?
							desc :
							"";
		}
		
		return res;
	}

	// ***** Parcelable Implementation *****
	
	protected Plan(Parcel in) {
		// dates is read last and stays null when no dates were written.
		init();
		
		// Fields are read in the same order and types that writeToParcel writes them.
		id = in.readString();
		titulo = in.readString();
		cat_id = in.readString();
		cat_title = in.readString();
		color_cat = in.readString();
		image = in.readString();
		startdate = in.readLong();
		enddate = in.readLong();
		next_date = in.readLong();
		icon = in.readString(); 
		weekdays = in.readString();
		place = in.readString();
		website = in.readString();
		email = in.readString();
		phone = in.readString();
		city = in.readString();
		address = in.readString();
		country = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		desc = in.readString(); 
		shortdesc = in.readString();
		dates = in.createLongArray();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout: any field added here needs a matching read at the
		// same position in Plan(Parcel).
		dest.writeString(id);
		dest.writeString(titulo);
		dest.writeString(cat_id);
		dest.writeString(cat_title);
		dest.writeString(color_cat);
		dest.writeString(image);
		dest.writeLong(startdate);
		dest.writeLong(enddate);
		dest.writeLong(next_date);
		dest.writeString(icon); 
		dest.writeString(weekdays);
		dest.writeString(place);
		dest.writeString(website);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(country);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(desc); 
		dest.writeString(shortdesc); 
		dest.writeLongArray(dates);
	}

	public static final Creator<Plan> CREATOR = new Creator<Plan>() {
		@Override
		public Plan createFromParcel(Parcel in) {
			return new Plan(in);
		}

		@Override
		public Plan[] newArray(int size) {
			return new Plan[size];
		}
	};
}
