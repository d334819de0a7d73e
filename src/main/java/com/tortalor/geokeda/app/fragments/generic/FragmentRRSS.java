/*
 * Base for fragments that offer a share dialog for social networks, email and a messaging app.
 * onCreateView creates a ManagerFacebook with a listener that records the logged-in user's id.
 * That id and the manager's own state are saved in onSaveInstanceState, and the id is read back
 * when the fragment is recreated. onActivityResult passes successful results with request code 100
 * to the manager, and shareDialog builds a DialogPlus list and acts on the position of the row
 * that was tapped.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.adapters.dialog.AdapterShareRRSS;
import com.tortalor.geokeda.app.social.facebook.ListenerManagerFacebook;
import com.tortalor.geokeda.app.social.facebook.ManagerFacebook;
import com.tortalor.geokeda.common.Utils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import z.lib.roboto.widget.RobotoTextView;

/**
 * Implementación de funcionalidades básicas comunes para commpartir contenidos en RRSS
 */
public abstract class FragmentRRSS extends FragmentRequestClient {

    /**
     * Created in onCreateView, so onActivityResult and the share dialog's Facebook row, which use
     * it without a null check, depend on the view having been created first.
     */
    protected ManagerFacebook mManagerFacebook;
    protected ListenerManagerFacebook mListenerManagerFacebook;
    protected String mIDFacebook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved id is restored first so that it is available before any new login response
        // replaces it.
        if (savedInstanceState != null) {
            // ID facebook
            mIDFacebook = savedInstanceState.getString("mIDFacebook");
        }

        mListenerManagerFacebook = new ListenerManagerFacebook() {

            @Override
            public void getResponseFacebookLogin(String id, String email, String gender, String cumple,
                                                 String nombre, String usuario) {

                // Only the id is kept, and the other profile fields are dropped.
                mIDFacebook = id;
            }

            @Override
            public void onActionFinish(boolean success) {
            }
        };

        mManagerFacebook = new ManagerFacebook();
        mManagerFacebook.init(getActivity(), this, mListenerManagerFacebook);
        // The manager gets the same saved bundle, which lets it restore the state it wrote in
        // onSaveInstanceState.
        mManagerFacebook.onCreateManagerLifeCycle(savedInstanceState);

        // The view returned is the one the parent class builds, because this class inflates
        // nothing itself.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ID facebook
        if (mIDFacebook != null)
            outState.putString("mIDFacebook", mIDFacebook);

        // savedInstanceState to facebook
        if (mManagerFacebook != null)
            mManagerFacebook.onSaveInstanceStateManagerLifecycle(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only request code 100 with RESULT_OK reaches the manager; cancelled results and
                // other codes stop after the super call.
                if (resultCode == Activity.RESULT_OK) {
                    mManagerFacebook.onActivityResultHelper(requestCode, resultCode, data);
                }
                break;
        }
    }

    protected void shareDialog(final String textTweet, final String textFacebookTitle, final String textFacebookDescription,
                               final String textFacebookLink, final String tWhatsApp) {
        // Same dialog without a header title.
        shareDialog(textTweet, textFacebookTitle, textFacebookDescription, textFacebookLink, tWhatsApp, null);
    }

    /**
     * AlertDialogo para la compartición de contenidos en RRSS
     */
    protected void shareDialog(final String textTweet, final String textFacebookTitle, final String textFacebookDescription,
                               final String textFacebookLink, final String tWhatsApp, final String title) {

        // Positions 0 to 3 choose messaging app, Facebook post, tweet and email, and this order
        // must match the rows of AdapterShareRRSS; any other position does nothing.
        DialogPlus.Builder dialogBuilder = new DialogPlus.Builder(getActivity())
                .setAdapter(new AdapterShareRRSS(getActivity()))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The dialog is closed before acting, so it does not stay on screen over
                        // the share screen that opens.
                        dialog.dismiss();

                        switch (position) {
                            case 3:
                                // The email body is the description, a blank line, then the link,
                                // so description D and link L give "D\n\nL"; both must be
                                // non-null.
                                String message = textFacebookDescription.concat("\n\n").concat(textFacebookLink);

                                Utils.shareViaEmail(getActivity(),
                                        null,
                                        textFacebookTitle,
                                        message);
                                break;

                            case 2:
                                // If the link cannot be parsed, url stays null and the tweet is
                                // composed with text only.
                                URL url = null;
                                try {
                                    url = new URL(textFacebookLink);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                //Create tweet using the Composer
                                TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                                        .text(textTweet);
                                // Agregar la url si no es null
                                if (url != null)
                                    builder.url(url);
                                builder.show();
                                break;

                            case 1:
                                // Arguments are passed as description, title, link, with "email"
                                // as the permission list.
                                mManagerFacebook.postOnWallCheckinSession(getActivity(), FragmentRRSS.this, textFacebookDescription,
                                        textFacebookTitle, textFacebookLink, Arrays.asList("email"));
                                break;

                            case 0:
                                PackageManager pm = getActivity().getPackageManager();
                                try {

                                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                                    waIntent.setType("text/plain");
                                    String text = tWhatsApp;

                                    // Throws NameNotFoundException when the package is not
                                    // installed, which jumps to the toast before the intent is
                                    // tied to that package.
                                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                    //Check if package exists or not. If not then code
                                    //in catch block will be called
                                    waIntent.setPackage("com.whatsapp");

                                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                                    // If no activity handles the intent, ActivityNotFoundException
                                    // shows the same toast.
                                    startActivity(waIntent);

                                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        // Animación alertdialogo
        if (Build.VERSION.SDK_INT <= 10) {
            dialogBuilder.setInAnimation(R.anim.fadein);
            dialogBuilder.setOutAnimation(R.anim.fadeout);
        }

        // A header is added only for a non-empty title, so null or an empty string gives a dialog
        // with no header.
        if (!TextUtils.isEmpty(title)) {
            LayoutInflater inflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so no layout parameters from a parent are applied to the
            // header view.
            View viewTitle = inflater.inflate(R.layout.w_textview, null);
            RobotoTextView tx = (RobotoTextView) viewTitle.findViewById(R.id.wtextviewText);
            tx.setText(title);
            dialogBuilder.setHeader(viewTitle);
        }

        DialogPlus dialog = dialogBuilder.create();
        dialog.show();
    }
}
