/*
 * Holds one group's data and turns its numeric id into a category id, a map icon resource and a
 * header drawable, and it can travel between Android components as a Parcelable. The fields are
 * public. They are set either by the full constructor or one by one after the no-argument
 * constructor, and all three constructors run init() first, so every string starts empty instead
 * of null. The three id tables (getIDCategory, getIDGroup and getIconGroupResource) need the id to
 * be a decimal integer string. The icon resource is looked up on first request, cached in
 * iconPinmap, and carried through the parcel with the other fields.
 */
package com.tortalor.geokeda.content.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortalor.geokeda.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Group implements Parcelable {

	/**
	 * Values for status; init() leaves status at 0, which equals Not_Registered.
	 */
	public static final int Not_Registered = 0;
	public static final int Registered = 1;
	
	public String id;
	public String title;
	public String uriLogo;
	public String description;
	public String parentGroup;
	public int numParticipants;
	public String moderator;
	public int status;
	
	/**
	 * Cached drawable resource id for the map icon; 0 means it has not been looked up yet, so
	 * getIconPinmap computes it on demand.
	 */
	private int iconPinmap;
	
	/**
	 * Selection flag kept on the object and written to the parcel as a single byte.
	 */
	public boolean selected;
	
	public Group(){
		init();
	}
	
	/**
	 * init() runs first so that iconPinmap and selected, which this constructor does not take,
	 * start at 0 and false.
	 */
	public Group(String id, String title, String uriLogo, String description, String parentGroup, int numParticipants, String moderator, int status){
		init();
		
		this.id = id;
		this.title = title;
		this.uriLogo = uriLogo;
		this.description = description;
		this.parentGroup = parentGroup;
		this.numParticipants = numParticipants;
		this.moderator = moderator;
		this.status = status;
	}

	/**
	 * Resets every field to an empty string, 0 or false; the parcel constructor also calls it
	 * before readFromParcel overwrites each field.
	 */
	private void init(){
		this.id = "";
		this.title = "";
		this.uriLogo = "";
		this.description = "";
		this.parentGroup = "";
		this.numParticipants = 0;
		this.moderator = "";
		status = 0;
		
		iconPinmap = 0;
		
		selected = false;
	}

	/**
	 * Fills the cache lazily: the first call runs the switch in getIconGroupResource, and later
	 * calls return the stored id. That switch parses id, so call this only once id holds a decimal
	 * number; with the default empty id, Integer.valueOf throws NumberFormatException.
	 */
	public int getIconPinmap(){
		if (iconPinmap == 0) {
			iconPinmap = getIconGroupResource();
		}
		return iconPinmap;
	}
	
	/**
	 * Looks up a drawable named group_ plus the id in the app's own package, so id "5" gives
	 * group_5. Resources.getIdentifier returns 0 when no such drawable exists, so callers must
	 * handle 0.
	 */
	public int getHeaderImage(Context c) {
		String resName = "group_".concat(id);
		return c.getResources().getIdentifier(resName, "drawable", c.getPackageName());
	}

	/**
	 * Parses id and delegates to the static table, so id must be a decimal integer string.
	 */
	public String getIDCategory(){
		return getIDCategory(Integer.valueOf(id));
	}
	
	/**
	 * Fixed table from group id to category id string. For example, group 1 gives "7" and group 2
	 * gives "27". Any group id not listed, such as 20 or 29, falls to the default "48", so the
	 * empty initial value is never returned.
	 */
	public static String getIDCategory(int idGroup){
		String res = "";
		
		switch(idGroup){
			case 1: res = "7";
					break;
			case 2: res = "27";
					break;
			case 3: res = "10";
					break;
			case 4: res = "35";
					break;
			case 5: res = "15";
					break;
			case 6: res = "13";
					break;
			case 7: res = "17";
					break;
			case 8: res = "25";
					break;
			case 9: res = "12";
					break;
			case 10: res = "32";
					break;
			case 11: res = "34";
					break;
			case 12: res = "6";
					break;
			case 13: res = "28";
					break;
			case 14: res = "19";
					break;
			case 15: res = "16";
					break;
			case 16: res = "42";
					break;
			case 17: res = "41";
					break;
			case 18: res = "20";
					break;
			case 19: res = "8";
					break;
			case 21: res = "21";
					break;
			case 22: res = "14";
					break;
			case 23: res = "38";
					break;
			case 24: res = "18";
					break;
			case 25: res = "22";
					break;
			case 26: res = "33";
					break;
			case 27: res = "5";
					break;
			case 28: res = "43";
					break;
			case 32: res = "30";
					break;
			case 33: res = "24";
					break;
			case 34: res = "29";
					break;
			case 35: res = "39";
					break;
			case 39: res = "26";
					break;
			case 40: res = "37";
					break;
			case 41: res = "31";
					break;
			case 43: res = "44";
					break;
			case 44: res = "87";
					break;
			case 45: res = "86";
					break;
			case 47: res = "40";
					break;
			case 53: res = "84";
					break;
			case 54: res = "83";
					break;
			case 55: res = "85";
					break;
			case 56: res = "92";
					break;
			case 57: res = "93";
					break;
			case 58: res = "95";
					break;
			case 60: res = "103";
					break;
			case 61: res = "104";
					break;
			case 62: res = "105";
					break;
			case 63: res = "106";
					break;
			case 64: res = "97";
					break;
			case 65: res = "94";
					break;
			case 66: res = "98";
					break;
			case 67: res = "101";
					break;
			case 68: res = "96";
					break;
			case 69: res = "100";
					break;
			case 70: res = "102";
					break;
			case 71: res = "107";
					break;
				default: res = "48";
					break;
		}
		
		return res;
	}
	
	/**
	 * Inverse of the table in getIDCategory for every pair listed there, so category "7" gives
	 * group "1" and "87" gives "44". An unlisted category gives "43". idCategory must parse as an
	 * int, or Integer.valueOf throws NumberFormatException.
	 */
	public static String getIDGroup(String idCategory){
		String res = "";
		
		switch(Integer.valueOf(idCategory)){
			case 7: res = "1";					
					break;
			case 27: res = "2";					
					break;
			case 10: res = "3";					
					break;
			case 35: res = "4";					
					break;
			case 15: res = "5";					
					break;
			case 13: res = "6";					
					break;
			case 17: res = "7";					
					break;
			case 25: res = "8";					
					break;
			case 12: res = "9";					
					break;
			case 32: res = "10";					
					break;
			case 34: res = "11";					
					break;
			case 6: res = "12";					
					break;
			case 28: res = "13";					
					break;
			case 19: res = "14";					
					break;
			case 16: res = "15";					
					break;
			case 42: res = "16";					
					break;
			case 41: res = "17";					
					break;
			case 20: res = "18";					
					break;
			case 8: res = "19";					
					break;
			case 21: res = "21";					
					break;
			case 14: res = "22";					
					break;
			case 38: res = "23";					
					break;
			case 18: res = "24";					
					break;
			case 22: res = "25";					
					break;
			case 33: res = "26";					
					break;
			case 5: res = "27";					
					break;
			case 43: res = "28";					
					break;
			case 30: res = "32";					
					break;
			case 24: res = "33";					
					break;
			case 29: res = "34";					
					break;
			case 39: res = "35";					
					break;
			case 26: res = "39";					
					break;
			case 37: res = "40";					
					break;
			case 31: res = "41";					
					break;
			case 44: res = "43";					
					break;
			case 87: res = "44";					
					break;
			case 86: res = "45";					
					break;
			case 40: res = "47";					
					break;
			case 84: res = "53";					
					break;
			case 83: res = "54";					
					break;
			case 85: res = "55";					
					break;
			case 92: res = "56";					
					break;
			case 93: res = "57";					
					break;
			case 95: res = "58";					
					break;
			case 103: res = "60";					
					break;
			case 104: res = "61";					
					break;
			case 105: res = "62";					
					break;
			case 106: res = "63";					
					break;
			case 97: res = "64";					
					break;
			case 94: res = "65";					
					break;
			case 98: res = "66";					
					break;
			case 101: res = "67";					
					break;
			case 96: res = "68";					
					break;
			case 100: res = "69";					
					break;
			case 102: res = "70";					
					break;
			case 107: res = "71";					
					break;
			default: res = "43";					
					break;
		}
		
		return res;
	}

	/**
	 * Maps each group id string to its category id and keeps the input order, so the result has
	 * the same size as the input. An entry that is not a decimal integer throws
	 * NumberFormatException, and no partial list is returned.
	 */
	public static List<String> getListIDCategory(List<String> idsGroups){
		List<String> res = new ArrayList<>();
		
		int len = idsGroups.size();
		for(int i = 0; i < len; i++) {
			String idGroup = idsGroups.get(i);
			res.add(getIDCategory(Integer.valueOf(idGroup)));
		}
		
		return res;
	}

	/**
	 * Picks the round icon drawable for the group id. For example, group 1 uses cat_round7, whose
	 * number matches its category id "7", and unlisted ids use cat_round48, the same number as
	 * getIDCategory's default. Only getIconPinmap calls this, and it caches the result.
	 */
	private int getIconGroupResource(){
		int iconGroup = R.drawable.cat_round100;
		
		switch(Integer.valueOf(id)){
			case 1: iconGroup = R.drawable.cat_round7;
					break;
			case 2: iconGroup = R.drawable.cat_round27;
					break;
			case 3: iconGroup = R.drawable.cat_round10;
					break;
			case 4: iconGroup = R.drawable.cat_round35;
					break;
			case 5: iconGroup = R.drawable.cat_round15;
					break;
			case 6: iconGroup = R.drawable.cat_round13;
					break;
			case 7: iconGroup = R.drawable.cat_round17;
					break;
			case 8: iconGroup = R.drawable.cat_round25;
					break;
			case 9: iconGroup = R.drawable.cat_round12;
					break;
			case 10: iconGroup = R.drawable.cat_round32;
					break;
			case 11: iconGroup = R.drawable.cat_round34;
					break;
			case 12: iconGroup = R.drawable.cat_round6;
					break;
			case 13: iconGroup = R.drawable.cat_round28;
					break;
			case 14: iconGroup = R.drawable.cat_round19;
					break;
			case 15: iconGroup = R.drawable.cat_round100;
					break;
			case 16: iconGroup = R.drawable.cat_round42;
					break;
			case 17: iconGroup = R.drawable.cat_round41;
					break;
			case 18: iconGroup = R.drawable.cat_round20;
					break;
			case 19: iconGroup = R.drawable.cat_round8;
					break;
			case 21: iconGroup = R.drawable.cat_round21;
					break;
			case 22: iconGroup = R.drawable.cat_round14;
					break;
			case 23: iconGroup = R.drawable.cat_round38;
					break;
			case 24: iconGroup = R.drawable.cat_round18;
					break;
			case 25: iconGroup = R.drawable.cat_round22;
					break;
			case 26: iconGroup = R.drawable.cat_round33;
					break;
			case 27: iconGroup = R.drawable.cat_round5;
					break;
			case 28: iconGroup = R.drawable.cat_round43;
					break;
			case 32: iconGroup = R.drawable.cat_round30;
					break;
			case 33: iconGroup = R.drawable.cat_round24;
					break;
			case 34: iconGroup = R.drawable.cat_round29;
					break;
			case 35: iconGroup = R.drawable.cat_round39;
					break;	
			case 39: iconGroup = R.drawable.cat_round26;
					break;					
			case 40: iconGroup = R.drawable.cat_round37;
					break;
			case 41: iconGroup = R.drawable.cat_round31;
					break;
			case 43: iconGroup = R.drawable.cat_round44;
					break;
			case 44: iconGroup = R.drawable.cat_round87;
					break;
			case 45: iconGroup = R.drawable.cat_round86;
					break;
			case 47: iconGroup = R.drawable.cat_round40;
					break;
			case 53: iconGroup = R.drawable.cat_round84;
					break;
			case 54: iconGroup = R.drawable.cat_round83;
					break;
			case 55: iconGroup = R.drawable.cat_round85;
					break;
			case 56: iconGroup = R.drawable.cat_round92;
					break;
			case 57: iconGroup = R.drawable.cat_round93;
					break;
			case 58: iconGroup = R.drawable.cat_round95;
					break;
			case 60: iconGroup = R.drawable.cat_round103;
					break;
			case 61: iconGroup = R.drawable.cat_round104;
					break;
			case 62: iconGroup = R.drawable.cat_round105;
					break;
			case 63: iconGroup = R.drawable.cat_round106;
					break;
			case 64: iconGroup = R.drawable.cat_round97;
					break;
			case 65: iconGroup = R.drawable.cat_round94;
					break;
			case 66: iconGroup = R.drawable.cat_round98;
					break;
			case 67: iconGroup = R.drawable.cat_round101;
					break;
			case 68: iconGroup = R.drawable.cat_round96;
					break;
			case 69: iconGroup = R.drawable.cat_round100;
					break;
			case 70: iconGroup = R.drawable.cat_round102;
					break;
			case 71: iconGroup = R.drawable.cat_round107;
					break;
				default: iconGroup = R.drawable.cat_round48;
					break;
		}
		
		return iconGroup;
	}

	// Obtener lista de IDs de grupos
	public static List<String> getIdsList(List<Group> groups){
		List<String> res = new ArrayList<String>();
		
		// A null or empty input yields an empty list instead of null; otherwise the ids are copied
		// in list order.
		if(groups != null && !groups.isEmpty()){
			int len = groups.size();
			for(int i = 0; i < len; i++) {
				res.add(groups.get(i).id);
			}
		}
		
		return res;
	}
	
	/**
     * Un comparador para usar en un sort()
     */
	public static class GroupComparator implements Comparator<Group> {
		@Override
		public int compare(Group o1, Group o2) {
			// Orders by title ignoring case, so "alpha" and "Alpha" compare equal and the sort
			// decides their relative order.
			int res = o1.title.compareToIgnoreCase(o2.title);
			
			return res;
		}
		 
	 }
	
	// ***** Parcelable Implementation *****
	
	private Group(Parcel in){
		// Reads every field back in exactly the order writeToParcel wrote them.
		init();
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel layout: readFromParcel must read the same types in the
		// same order, so a new field has to be added at the same position in both methods.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(uriLogo);
		dest.writeString(description);
		dest.writeString(parentGroup);
		dest.writeInt(numParticipants);
		dest.writeString(moderator);
		dest.writeInt(status);
		
		// The cached icon id is sent too, so the receiving copy does not repeat the lookup unless
		// the value was still 0.
		dest.writeInt(iconPinmap);
		
		// selected travels as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (selected ? 1 : 0));
	}
	
	/**
	 * Public, so it can also refill an existing Group; any nonzero byte reads back as selected.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readString();
		title = in.readString();
		uriLogo = in.readString();
		description = in.readString();
		parentGroup = in.readString();
		numParticipants = in.readInt();
		moderator = in.readString();
		status = in.readInt();
		
		iconPinmap = in.readInt();
		
		selected = in.readByte() != 0;
	}
	
	/**
	 * Lets Android rebuild Group objects and arrays from a parcel; createFromParcel goes through
	 * the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
	};
}
