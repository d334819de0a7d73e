/*
 * Each constructor calls init, so the click handler exists however the view is built, from code or
 * from a layout. Until setUser receives an id, a tap does nothing.
 */
package com.tortalor.geokeda.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.tortalor.geokeda.app.activities.ActivityProfile;

/**
 * Avatar redondo de un usuario: al pulsarlo abre su perfil (ActivityProfile con "uid").
 * El listener se pone una sola vez al construir; setUser solo guarda el id, de modo que un
 * listener propio puesto despues por el que lo usa no se pierde.
 */
public class AvatarView extends RoundedImageView {

	private String idUser;

	public AvatarView(Context context) {
		super(context);
		init();
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null id, before setUser or after setUser(null), makes the tap do nothing.
				if (idUser != null)
					getContext().startActivity(new Intent(getContext(), ActivityProfile.class).putExtra("uid", idUser));
			}
		});
	}

	public void setUser(String idUser) {
		this.idUser = idUser;
	}
}
