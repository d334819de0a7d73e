package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderPlans;
import com.tortalor.geokeda.content.model.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan rows. Keeps its own list reference, so clear() (which only empties the base storage) never
 * empties the list the fragment keeps and passes back with setData.
 */
public class AdaptertPlans extends ArrayAdapter<Plan> {

	List<Plan> mItems = new ArrayList<Plan>();

	public AdaptertPlans(Context context) {
		super(context, 0);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Plan getItem(int position) {
		return getData(position);
	}

	public Plan getData(int position) {
		return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	public void setData(List<Plan> plans) {
		mItems = plans != null ? plans : new ArrayList<Plan>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderPlans holder;
		if (v == null || v.getTag() == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_plans, parent, false);
			holder = new ViewHolderPlans();
			holder.inflateHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolderPlans) v.getTag();
		}
		holder.fillView(getContext(), getData(position));
		return v;
	}
}
