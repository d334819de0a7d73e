/*
 * Shows a social-sharing screen and logs a visit to it with the current province. It wires two
 * buttons. The first asks the Facebook manager to send the invite-friends message. The second
 * opens the Twitter profile.
 */
package com.tortalor.geokeda.app.fragments.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRRSS;

import java.util.Arrays;

public class FragmentSocialNetworks extends FragmentRRSS {

	public static FragmentSocialNetworks newInstance() {
		FragmentSocialNetworks fragment = new FragmentSocialNetworks();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Comunidad - Compartir");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view built by the superclass is not used; this fragment returns its own inflated
		// layout.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_socialnetworks, container, false);

		view.findViewById(R.id.socialnetworksFacebookInvite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mManagerFacebook.sendChallangeCheckinSession(getActivity(), FragmentSocialNetworks.this, getResources().getString(R.string.facebook_invitefriends_message), Arrays.asList("email, user_birthday"));
			}
		});

		view.findViewById(R.id.message_social_post_tweet).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleEvents")));
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/ExampleEvents")));
				}
			}
		});
		return view;
	}
}
