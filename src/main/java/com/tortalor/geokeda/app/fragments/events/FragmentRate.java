/*
 * Lets the user rate an event from one to five stars with a comment, and sends the rating to the
 * server for the event id given to newInstance. The star count chooses a caption, and a text
 * watcher keeps a live character counter against a maximum read from preferences. checkForm must
 * pass before sendRate runs. When the server answers ok, the activity finishes with RESULT_OK and
 * the submitted rating in the myRating extra; any other message goes to ManagerClientMessages.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.content.model.UserRatings;

import z.lib.roboto.widget.RobotoButton;
import z.lib.roboto.widget.RobotoEditText;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentRate extends FragmentRequestClient {

    protected ClientEvent mClientRatings;

    RobotoButton btSend;
    RobotoEditText etComment;
    RobotoTextView tvRateText;
    RobotoTextView tvChars;
    RatingBar rbRatingBar;
    /**
     * Used as the comment length limit by both the counter and checkForm.
     */
    private long time_to_wait_vote;

    private String mIDEvent;
    /**
     * The rating built at send time, handed back to the caller on success.
     */
    private UserRatings mRatingSetted;

    public static FragmentRate newInstance(String idEvent) {
        FragmentRate f = new FragmentRate();
        // The event id is kept in the fragment arguments so it survives recreation by the system.
        Bundle args = new Bundle();
        args.putString("idEvent", idEvent);
        f.setArguments(args);
        f.mIDEvent = idEvent;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            // Reads the id back from the arguments, because the field assignment in newInstance is
            // lost when the system recreates the fragment.
            mIDEvent = getArguments().getString("idEvent");
        }
        //Maximum comment length
        time_to_wait_vote = getActivity().getSharedPreferences("App_Preferences", Context.MODE_PRIVATE).getLong("num_max_chars_vote_to_comment", 120);

        View rootView = inflater.inflate(R.layout.f_rate, container, false);
        setupView(rootView);

        return rootView;
    }


    private void setupView(View view) {
        if (view != null) {
            rbRatingBar = (RatingBar) view.findViewById(R.id.rateRateRB);
            tvRateText = (RobotoTextView) view.findViewById(R.id.rateRateTextTV);
            etComment = (RobotoEditText) view.findViewById(R.id.rateCommentET);
            btSend = (RobotoButton) view.findViewById(R.id.rateSendRateBT);
            tvChars = (RobotoTextView) view.findViewById(R.id.rateRateTextCharsTV);

            // Zero stars maps to no caption, so the caption starts hidden; INVISIBLE keeps its
            // space in the layout, so the form does not shift once a rating is chosen.
            int resText = getRateTextResource(0);
            if (resText != 0) {
                tvRateText.setText(resText);
                tvRateText.setVisibility(View.VISIBLE);
            } else {
                tvRateText.setVisibility(View.INVISIBLE);
            }

            btSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkForm()) {
                        sendRate();
                    }
                }
            });

            rbRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user changes update the caption; the rating is cast to int, so a
                    // 3.5-star rating shows the 3-star caption.
                    if (fromUser) {
                        int resText = getRateTextResource((int) rating);
                        if (resText != 0) {
                            tvRateText.setText(resText);
                            tvRateText.setVisibility(View.VISIBLE);
                        } else {
                            tvRateText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            // The counter reads typed/limit, e.g. 37/120.
            tvChars.setText(String.format("0/%d", time_to_wait_vote));
            final TextWatcher mTextEditorWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // s.length() counts the characters of the new text, the same measure checkForm
                    // compares with the limit.
                    tvChars.setText(String.format("%d/%d", s.length(), time_to_wait_vote));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            etComment.addTextChangedListener(mTextEditorWatcher);

        }
    }

    /**
     * Requires a nonzero rating and a non-empty comment, then rejects comments over the limit;
     * e.g. with 120, a 121-character comment shows the limit toast and returns false, while 120
     * passes.
     */
    private boolean checkForm() {
        boolean valid = false;
        if (rbRatingBar.getRating() != 0 && !TextUtils.isEmpty(etComment.getText().toString())) {
            if (etComment.getText().toString().length() > time_to_wait_vote){
                Toast.makeText(getActivity(), getString(R.string.ratings_max_chars, time_to_wait_vote), Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }

        } else {
            Toast.makeText(getActivity(), R.string.fill_fields, Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    private void sendRate() {

        // commonCodeTask in the result listener turns the loading state off again.
        setEnableLoading(true);

        float rating = rbRatingBar.getRating();
        String comment = etComment.getText().toString();
        // Kept so that a successful send can hand the caller a UserRatings without reloading.
        mRatingSetted = new UserRatings(mDomain.getUser(getActivity()).id, mDomain.getUser(getActivity()).username, mDomain.getUser(getActivity()).avatar, rating, comment);
        spiceManager.execute(ClientEvent.requestForEventsRate(mDomain.getUser(getActivity()).username,
                mDomain.getUser(getActivity()).token,
                mDomain.getProvince(getActivity()).id,
                mIDEvent,
                rating,
                comment), new ResultRateListener(getActivity()));

    }


    /**
     * Handles the server reply to sendRate; commonCodeTask clears the loading state that sendRate
     * set.
     */
    private final class ResultRateListener extends ErrorHandleRequestListener<Result> {

        public ResultRateListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            setEnableLoading(false);
        }

        @Override
        public void onRequestSuccess(Result result) {
            if (checkResult(result)) {

                // An empty message or ok in any letter case counts as success; any other text is a
                // server message shown through ManagerClientMessages, and the screen stays open.
                if (TextUtils.isEmpty(result.responseMessage) || result.responseMessage.equalsIgnoreCase("ok")) {
                    Toast.makeText(getActivity(), R.string.rating_rate_ok, Toast.LENGTH_LONG).show();
                    Intent data = new Intent();
                    data.putExtra("myRating", mRatingSetted);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else {
                    ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
                }
            }
            super.onRequestSuccess(result);
        }
    }

    /**
     * Maps 1 to 5 stars to caption strings; any other count, 0 included, gives 0, which callers
     * treat as no caption.
     */
    private int getRateTextResource(int stars) {
        int textRes;
        switch (stars) {
            case 1:
                textRes = R.string.rating_val_1;
                break;
            case 2:
                textRes = R.string.rating_val_2;
                break;
            case 3:
                textRes = R.string.rating_val_3;
                break;
            case 4:
                textRes = R.string.rating_val_4;
                break;
            case 5:
                textRes = R.string.rating_val_5;
                break;
            default:
                textRes = 0;
                break;
        }
        return textRes;
    }
}
