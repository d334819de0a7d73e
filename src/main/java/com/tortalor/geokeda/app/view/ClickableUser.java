/*
 * Text view that shows a user's name and opens that user's profile screen when tapped.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityProfile;

import z.lib.roboto.widget.RobotoTextView;

public class ClickableUser extends RobotoTextView {
	private String username;
	private String idUser;
	
	public ClickableUser (Context context) {
		super(context);
		init ();
	}

	public ClickableUser (Context context, AttributeSet attrs) {
		super(context, attrs);
		init ();
	}

	public ClickableUser (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init ();
	}
	
    /**
     * Every constructor calls this, so each instance is clickable. The click reads idUser at tap
     * time, so a tap before setUser sends a null uid extra.
     */
    private void init () {
        setClickable (true);
        setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                    	getContext ().startActivity(new Intent (getContext (), ActivityProfile.class).putExtra ("uid", idUser));
                    }
                }
        );
    }
	
	/**
	 * Sets the id that the click sends, shows the name, and applies the selector text color.
	 */
	public void setUser (String id, String username) {
		this.idUser = id;
		this.username = username;
		setText (this.username);
		setTextColor (getContext ().getResources ().getColorStateList (R.color.selector_text_color));
	}
}
