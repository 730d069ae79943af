/*
 * Shows a list of TaskProgress items. Each row has a name, a creation date formatted as
 * dd.MM.yyyy, and either a completion marker or a "done / total" text with a two-part bar.
 * setStatuses swaps in the whole Vector and notifies the list. getView inflates a new row on every
 * call and does not reuse convertView.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.progress.TaskProgress;
import ru.calbeto.taxi.driver.util.FormatUtils;

class FriendsStatusAdapter extends BaseAdapter
{
	private Vector items = new Vector();
	final ActivityReferences_FriendsStatuses activity;

	public FriendsStatusAdapter(ActivityReferences_FriendsStatuses activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Keeps a reference to the caller's Vector, whose elements must be TaskProgress; a null Vector
	 * makes getCount throw.
	 */
	public void setStatuses(Vector items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.elementAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_references__friend_status, parent, false);
		TaskProgress progress = (TaskProgress) getItem(position);
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
		TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
		View vComplited = v.findViewById(R.id.viewComplited);
		int done = progress.getDone();
		int total = progress.getTotal();
		String totalString = String.format("%d / %d", done, total);
		long date = progress.getCreated();
		String created = FormatUtils.formatDate(date, "dd.MM.yyyy");
		tvName.setText(progress.getName());
		tvDate.setText(created);
		if (progress.isComplited())
		{
			// A completed row shows the completion view and leaves both bar parts at their layout
			// defaults.
			tvStatus.setText(" ");
			vComplited.setVisibility(View.VISIBLE);
		}
		else
		{
			tvStatus.setText(totalString);
			vComplited.setVisibility(View.GONE);
			// part is the done fraction, set to 1 when total is 0 so there is no division by zero.
			// With done 3 of total 4, part is 0.75, so barFilled gets weight 0.25 and barLeft gets
			// 0.75.
			float part = (total == 0) ? 1 : (done * 1.0f / (total * 1.0f));
			LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 - part);
			LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, part);
			View barFilled = v.findViewById(R.id.barFilled);
			View barLeft = v.findViewById(R.id.barLeft);
			barFilled.setLayoutParams(lLayoutParams);
			barLeft.setLayoutParams(rLayoutParams);
		}
		return v;
	}
}
