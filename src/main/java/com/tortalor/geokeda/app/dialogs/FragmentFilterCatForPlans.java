/*
 * Loads the province's plan categories from the server and shows them in a list; tapping one opens
 * the plans screen for that category. The adapter wraps mCategories, which is created once with
 * the field, and the request listener refills that same list in place and notifies the adapter.
 * The request starts in onActivityCreated behind a loading indicator, which the listener's
 * commonCodeTask turns off again.
 */
package com.tortalor.geokeda.app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityPlans;
import com.tortalor.geokeda.app.adapters.AdapterFilterCategoriesForPlans;
import com.tortalor.geokeda.app.fragments.generic.FragmentRequestClient;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientPlans;
import com.tortalor.geokeda.content.model.CategoryForPlans;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the plan categories of the province (hosted by ActivityFilter, filter 4); a tap opens the
 * plans of that category and closes this screen.
 */
public class FragmentFilterCatForPlans extends FragmentRequestClient {

    private ListView lvList;
    private AdapterFilterCategoriesForPlans mAdapterCat;
    /**
     * The adapter holds this list by reference, so it is cleared and refilled rather than
     * replaced, or the adapter would keep showing the old one.
     */
    private List<CategoryForPlans> mCategories = new ArrayList<CategoryForPlans>();

    public static FragmentFilterCatForPlans newInstance() {
        return new FragmentFilterCatForPlans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_filter_cat_plans, container, false);
        lvList = (ListView) view.findViewById(R.id.listView);
        mAdapterCat = new AdapterFilterCategoriesForPlans(getActivity(), mCategories);
        lvList.setAdapter(mAdapterCat);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getData may give null for a position, and the tap is then ignored.
                CategoryForPlans cat = mAdapterCat.getData(position);
                if (cat != null) {
                    startActivity(new Intent(getActivity(), ActivityPlans.class).putExtra("cat_plans", cat.id));
                    // Finishing after startActivity takes this list off the back stack, so leaving
                    // the plans screen does not return here.
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEnableLoading(true);
        // Username, token and province id come from the domain; the user is looked up once for
        // each argument.
        spiceManager.execute(ClientPlans.requestPlanCategories(mDomain.getUser(getActivity()).username,
                mDomain.getUser(getActivity()).token, mDomain.getProvince(getActivity()).id),
                new ResultPlanCategoriesListener(getActivity()));
    }

    private final class ResultPlanCategoriesListener extends ErrorHandleRequestListener<Result> {
        public ResultPlanCategoriesListener(Context context) {
            super(context);
        }

        @Override
        protected void commonCodeTask() {
            setEnableLoading(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(Result result) {
            super.onRequestSuccess(result);
            // Once checkResult passes there are three outcomes. A non-empty message other than
            // "ok" (in any letter case) goes to the messages manager. Otherwise a list result is
            // shown if the view still exists, and anything else gets a generic error toast.
            if (checkResult(result)) {
                if (!TextUtils.isEmpty(result.responseMessage) && !result.responseMessage.equalsIgnoreCase("ok")) {
                    ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
                } else if (result instanceof ResultList && getView() != null) {
                    mCategories.clear();
                    mCategories.addAll(((ResultList<CategoryForPlans>) result).list);
                    mAdapterCat.notifyDataSetChanged();
                    // The empty-state view is visible only when the server returned no categories.
                    getView().findViewById(R.id.filterCatPlansEmpty).setVisibility(mCategories.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
