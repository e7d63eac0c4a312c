/*
 * Shows QuestionItem rows, each with the question text, its lettered answers, a drag handle and a
 * delete icon. Every delete asks for confirmation in a dialog. After the user confirms, collapse
 * shrinks the row over ANIMATION_DURATION ms and then deleteCell removes the item and marks the
 * view so getView inflates a new row. addItem, remove and insert change the shared vector and then
 * refresh.
 */
package com.talbevan.app.survey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevan.app.survey.R;

import java.util.Vector;

public class QuestionAdapter extends BaseAdapter {

	private Context mContext;
	private Vector<QuestionItem> mData;

	public QuestionAdapter(Context context, Vector<QuestionItem> vector) {
		this.mContext = context;
		this.mData = vector;
	}

	/**
	 * Appends to the end of the list, so the new question is shown last.
	 */
	public void addItem(QuestionItem item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the item at an existing position by removing it and then adding the new one there;
	 * the position must be less than the size or remove throws.
	 */
	public void addItem(QuestionItem item, int position) {
		mData.remove(position);
		mData.add(position, item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public QuestionItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		QuestionItem item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.row_item_question, parent, false);

			holder = new ViewHolder();
			holder.tvQuestion = (TextView) convertView
					.findViewById(R.id.row_itemquestion_question);
			holder.tvAnswer = (TextView) convertView
					.findViewById(R.id.row_itemquestion_answer);
			holder.ivDrag = (ImageView) convertView
					.findViewById(R.id.row_itemquestion_btn_drag);
			holder.btndelete = (ImageView) convertView
					.findViewById(R.id.row_itemquestion_btn_del);
			holder.needInflate = false;
			convertView.setTag(holder);
		} else {
			// A view collapsed by deleteCell is GONE and has a shrunken height, so a new one is
			// inflated instead of reusing it.
			if (((ViewHolder) convertView.getTag()).needInflate) {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.row_item_question, parent,
						false);

				holder = new ViewHolder();
				holder.tvQuestion = (TextView) convertView
						.findViewById(R.id.row_itemquestion_question);
				holder.tvAnswer = (TextView) convertView
						.findViewById(R.id.row_itemquestion_answer);
				holder.ivDrag = (ImageView) convertView
						.findViewById(R.id.row_itemquestion_btn_drag);
				holder.btndelete = (ImageView) convertView
						.findViewById(R.id.row_itemquestion_btn_del);
				holder.needInflate = false;
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
		}

		holder.tvQuestion.setText(item.getQuestion());
		// Shows the answer string the item built in ParseListAnswerToString.
		holder.tvAnswer.setText(item.getAnswerToString());
		
		final View view = convertView;
		// The click handler captures this row's view and position, and dialogDelete passes them on
		// to deleteCell.
		holder.btndelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete(view, position);
			}
		});
		return convertView;
	}

	public void remove(QuestionItem object) {
		mData.remove(object);
		notifyDataSetChanged();
	}

	public void insert(QuestionItem object, int index) {
		mData.add(index, object);
		notifyDataSetChanged();
	}
	
	/**
	 * The item is removed only after the collapse ends. Unlike AnswerAdapter, no titles are
	 * changed afterwards.
	 */
	private void deleteCell(final View v, final int index) {
		AnimationListener al = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mData.remove(index);
				((ViewHolder) v.getTag()).needInflate = true;
				notifyDataSetChanged();
			}
		};
		collapse(v, al);
	}

	/**
	 * The measured height is read once at the start; at interpolatedTime 0.5 a row of 100 px is 50
	 * px tall, and at 1 it is set GONE.
	 */
	private void collapse(final View v, AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}
	
	private void dialogDelete(final View view, final int position){
		final Dialog dialog = new Dialog(mContext, R.style.ActivityDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete);

		Button btn_yes = (Button) dialog.findViewById(R.id.dialog_delete_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.dialog_delete_no);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_delete_message);
		// The dialog_delete layout is shared with AnswerAdapter, so this sets the message for
		// questions here.
		tv.setText("Are you sure you want to delete this question?");

		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteCell(view, position);
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Caches the row's child views. needInflate marks a view that was collapsed by a delete and
	 * must not be reused.
	 */
	static class ViewHolder {
		TextView tvQuestion;
		TextView tvAnswer;
		ImageView btndelete;
		ImageView ivDrag;
		boolean needInflate = false;
	}

	/**
	 * The collapse length in milliseconds.
	 */
	final static int ANIMATION_DURATION = 150;
}
