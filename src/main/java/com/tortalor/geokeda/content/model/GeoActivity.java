/*
 * Describes one activity entry: the kind of object involved (event or group), what happened to it
 * (commented, created or signed in), who did it, when, and the object's id, name and avatar.
 * Static helpers turn text labels into the int constants. getIconResource then picks a drawable
 * from the pair of constants.
 */
package com.tortalor.geokeda.content.model;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;

public class GeoActivity
{
	// obj
	public static final int OBJ_EVENT = 0;
	public static final int OBJ_GROUP = 1;
	
	// typeObj
	public static final int TYPEOBJ_COMMENTED = 0;
	public static final int TYPEOBJ_CREATED = 1;
	public static final int TYPEOBJ_SIGNIN = 2;

	public static final int UNKNOWN = -1;

	public int obj;
	public int typeObj;
	public String username;
	public String idUser;
	public long date;
	public String output;
	public String idObject;
	public String nameObject;
	public String avatar;
	
	public GeoActivity()
	{
		init();
	}
	
	public GeoActivity(
			int obj,
			int typeObj,
			String username,
			String idUser,
			long date,
			String outout,
			String idObject,
			String nameObject,
			String avatar)
	{
		init();
		
		this.obj = obj;
		this.typeObj = typeObj;
		this.username = username;
		this.idUser = idUser;
		this.date = date;
		this.output = outout;
		this.idObject = idObject;
		this.nameObject = nameObject;
		this.avatar = avatar;
	}
	
	/**
	 * Sets unknown kinds and empty texts, with date set to the current time, so a default entry is
	 * dated at its creation.
	 */
	private void init()
	{
		obj = UNKNOWN;
		typeObj = UNKNOWN;
		username = "";
		idUser = "";
		date = Utils.getCurrentTimeInMillis();
		output = "";
		idObject = "";
		nameObject = "";
		avatar = "";
	}
	
	/**
	 * Only exact, case-sensitive matches count: "Evento" gives OBJ_EVENT, "Grupo" gives OBJ_GROUP
	 * and anything else UNKNOWN. A null argument throws NullPointerException.
	 */
	public static int getObjParametrized(String obj)
	{
		int objInt = UNKNOWN;
		
		if ( obj.equals("Evento") )
			objInt = OBJ_EVENT;
		else if ( obj.equals("Grupo") )
			objInt = OBJ_GROUP;
		
		return objInt;
	}
	
	/**
	 * Same matching rule: "comentado", "creado" and "apunta" map to the three TYPEOBJ constants,
	 * and any other text maps to UNKNOWN.
	 */
	public static int getTypeObjParametrized(String typeObj)
	{
		int typeObjInt = UNKNOWN;
		
		if ( typeObj.equals("comentado") )
			typeObjInt = TYPEOBJ_COMMENTED;
		else if ( typeObj.equals("creado") )
			typeObjInt = TYPEOBJ_CREATED;
		else if ( typeObj.equals("apunta") )
			typeObjInt = TYPEOBJ_SIGNIN;
		
		return typeObjInt;
	}
	
	/**
	 * An event falls back to the general event icon for any unmatched typeObj. A group has only a
	 * comment icon and a general one. Any other obj, such as UNKNOWN, returns 0.
	 */
	public int getIconResource()
	{
		int resource = 0;
		
		if ( OBJ_EVENT == this.obj )
		{
			if ( TYPEOBJ_COMMENTED == this.typeObj )
			{
				resource = R.drawable.ic_activity_event_comment;
			}
			else if ( TYPEOBJ_CREATED == this.typeObj )
			{
				resource = R.drawable.ic_activity_event_new;
			}
			else if ( TYPEOBJ_SIGNIN == this.typeObj )
			{
				resource = R.drawable.ic_activity_event_assist;
			}
			else
			{
				resource = R.drawable.ic_activity_event_general;
			}
		}
		else if ( OBJ_GROUP == this.obj )
		{
			if ( TYPEOBJ_COMMENTED == this.typeObj )
			{
				resource = R.drawable.ic_activity_group_comment;
			}
			else
			{
				resource = R.drawable.ic_activity_group_general;
			}
		}
		
		return resource;
	}
}
