/*
 * Decides when to ask the user to rate or share the app, using the "App_Preferences"
 * SharedPreferences plus a static in-memory copy of a counter. doAction records four action flags.
 * Once all four are set, each showRateDialog call bumps the counter, and the dialog appears when
 * the counter reaches 3, 8 or 15. Tapping vote clears canVote, after which the dialog is built in
 * its share-only form.
 */
package com.tortalor.geokeda.app.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.dialogs.AlertDialogFragment;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;

public class ManagerRating {

    //******************************
    //TIPOS PARA GUARDAR ACCIONES
    //******************************
    public static final String Action_Profile = "action_profile";
    /**
     * Preference keys for the actions that doAction records. showRateDialog counts only once all
     * four are true.
     */
    public static final String Action_Groups = "action_groups";
    public static final String Action_EventDetail = "action_eventdetail";
    public static final String Action_GroupDetail = "action_groupdetail";

    /**
     * Counter values: -1 is the starting value of numTimesCalled and means not yet loaded. A
     * stored -2 means stop. The dialog appears at counts 3, 8 and 15.
     */
    public static final int Value_Not_Updated = -1;
    public static final int Value_Nothing_Be_Shown_Anymore = -2;
    public static final int Value_Should_Be_Shown_First = 3;
    public static final int Value_Should_Be_Shown_Second = 8;
    public static final int Value_Should_Be_Shown_Third = 15;

    /**
     * Process-wide cache of the stored counter, loaded lazily from preferences by showRateDialog
     * or canRate on first use.
     */
    static int numTimesCalled = -1;

    public static void showRateDialog(final Context context, FragmentManager fm){

        //LEER PREFERENCIAS
        if(context != null){
            // Mode 0 is Context.MODE_PRIVATE.
            final SharedPreferences appPrefs = context.getSharedPreferences("App_Preferences", 0);

            //LEER CUANTAS VECES SE HA MOSTRADO EL DIALOG

            if(numTimesCalled == -1){
                numTimesCalled = appPrefs.getInt("numTimesCalled", 0);
            }

            if(numTimesCalled != Value_Nothing_Be_Shown_Anymore){
                final boolean showVote = appPrefs.getBoolean("canVote", true);

                // The counter only moves while all four actions are recorded. For example, from a
                // stored 0, the first such call saves 1, and the third reaches 3 and shows the
                // dialog.
                if(isAllActionsDone(context)){
                    numTimesCalled++;
                    SharedPreferences.Editor editorMe = appPrefs.edit();

                    if(numTimesCalled == Value_Should_Be_Shown_First){
                        //MOSTRAR EL DIALOG
                        editorMe.putInt("numTimesCalled", numTimesCalled);
                        editorMe.commit();
                        buildRateDialog(context, showVote).show(fm, "rateDialog");

                    }else if(numTimesCalled == Value_Should_Be_Shown_Second){
                        //MOSTRAR EL DIALOG
                        editorMe.putInt("numTimesCalled", numTimesCalled);
                        editorMe.commit();
                        buildRateDialog(context, showVote).show(fm, "rateDialog");
                    }else if(numTimesCalled == Value_Should_Be_Shown_Third){
                        //MOSTRAR EL DIALOG
                        editorMe.putInt("numTimesCalled", Value_Nothing_Be_Shown_Anymore);
                        // Stores -2 instead of 15. Once loaded into numTimesCalled, that value
                        // makes both this method and canRate treat rating as finished.
                        editorMe.commit();
                        buildRateDialog(context, showVote).show(fm, "rateDialog");
                    }else{
                        //ACTUALIZAR PREFERENCIAS
                        editorMe.putInt("numTimesCalled", numTimesCalled);
                        // Counts between showings are still saved, so progress survives a restart.
                        editorMe.commit();
                    }

                }
            }

        }

    }

    private static boolean canRate(Context context){
        final SharedPreferences appPrefs = context.getSharedPreferences("App_Preferences", 0);
        if(numTimesCalled == -1){
            numTimesCalled = appPrefs.getInt("numTimesCalled", 0);
        }
        return numTimesCalled != Value_Nothing_Be_Shown_Anymore;
    }

    /**
     * Records that the user did typeAction. It is skipped once the counter reads -2, so no flags
     * are written after that.
     */
    public static void doAction(Context context, String typeAction){
        if(canRate(context)){
            final SharedPreferences appPrefs = context.getSharedPreferences("App_Preferences", 0);
            SharedPreferences.Editor editorMe = appPrefs.edit();
            editorMe.putBoolean(typeAction, true);
            editorMe.commit();
        }

    }
    
    /**
     * True only when all four action flags are stored as true; a missing key counts as false.
     */
    private static boolean isAllActionsDone(Context context){
        boolean doItAll = false;
        final SharedPreferences appPrefs = context.getSharedPreferences("App_Preferences", 0);
        doItAll = appPrefs.getBoolean(ManagerRating.Action_Profile, false) &&
                appPrefs.getBoolean(ManagerRating.Action_Groups, false) &&
                appPrefs.getBoolean(ManagerRating.Action_EventDetail, false) &&
                appPrefs.getBoolean(ManagerRating.Action_GroupDetail, false);
        return  doItAll;
    }

    /**
     * Clears canVote so later dialogs are built in the share-only form. A null editor is replaced
     * by one taken from the app preferences.
     */
    private static void anymoreVoteDialog(final Context context, SharedPreferences.Editor editor){
        if(editor == null){
            final SharedPreferences appPrefs = context.getSharedPreferences("App_Preferences", 0);
            editor = appPrefs.edit();
        }
        editor.putBoolean("canVote", false).commit();
    }

    /**
     * Tries the Play Store app through the market: scheme first, then falls back to the web store
     * page. If no activity handles either, it shows a generic error toast.
     */
    private static void goToGooglePlay(final Context context){
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            try {
                in.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(in);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With forVote, the dialog is labelled with the share and vote strings. One listener opens
     * ActivityMain with initFragment 8, and the other clears canVote and opens the store. Without
     * forVote, a single share action opens ActivityMain with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private static DialogFragment buildRateDialog(final Context context, boolean forVote){
        DialogFragment result = null;
        if(forVote){
            result = AlertDialogFragment.newInstance(R.string.rating_alert_title, R.string.rating_alert_message, R.string.share, R.string.vote, new AlertDialogListener() {
                @Override
                public void doButton(int selectedPosition) {
                    context.startActivity(new Intent(context, ActivityMain.class).putExtra("initFragment", 8));
                }
            }, new AlertDialogListener() {
                @Override
                public void doButton(int selectedPosition) {
                    anymoreVoteDialog(context, null);
                    goToGooglePlay(context);
                }
            });
        }else{
            result = AlertDialogFragment.newInstance(R.string.rating_alert_title_share, R.string.rating_alert_message_share, R.string.share, new AlertDialogListener() {
                @Override
                public void doButton(int selectedPosition) {
                    context.startActivity(new Intent(context, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                            putExtra("initFragment", 8));
                }
            });
        }

        return result;
    }
}
