/*
 * Read-only list adapter that shows one AnswerSetsItem per row as a title and a block of lettered
 * answers. The rows reuse views through the usual ViewHolder pattern. remove and insert change the
 * shared vector and then refresh the list.
 */
package com.talbevan.app.survey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbevan.app.survey.R;

import java.util.Vector;

public class AnswerSetsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The vector is held by reference, so changes the caller makes are seen at the next refresh.
	 */
	private Vector<AnswerSetsItem> mData;

	public AnswerSetsAdapter(Context context, Vector<AnswerSetsItem> vector) {
		this.mContext = context;
		this.mData = vector;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public AnswerSetsItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AnswerSetsItem item = getItem(position);

		ViewHolder holder;
		// A new row is inflated and tagged with its holder only when there is no view to reuse;
		// otherwise the cached holder is used.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.row_item_answerset, parent, false);

			holder = new ViewHolder();
			holder.tvAnswerTitle = (TextView) convertView
					.findViewById(R.id.row_itemanswerset_title);
			holder.tvAnswer = (TextView) convertView
					.findViewById(R.id.row_itemanswerset_answer);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.tvAnswerTitle.setText(item.getTitleAnswer());
		// The text shown is the lettered multi-line string that AnswerSetsItem.setAnswer builds,
		// not the raw answers.
		holder.tvAnswer.setText(item.getAnswer());

		return convertView;
	}

	public void remove(AnswerSetsItem object) {
		mData.remove(object);
		notifyDataSetChanged();
	}

	public void insert(AnswerSetsItem object, int index) {
		mData.add(index, object);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvAnswerTitle;
		TextView tvAnswer;
	}
}
