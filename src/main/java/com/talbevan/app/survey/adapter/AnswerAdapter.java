/*
 * Shows a list of AnswerItem objects as editable rows, each with a title, an EditText holding the
 * answer and a delete icon. Typed text is written back to the row's item only when the field loses
 * focus, after its whitespace is tidied. Deleting a row calls
 * SurveyApplication.dbHelper.checkAnswerInChoice with the item's id; if that returns true, a
 * confirm dialog comes first. deleteCell then shrinks the row over ANIMATION_DURATION ms, removes
 * the item, renames the titles of the rows after it and marks the old view so getView inflates a
 * new one instead of reusing it.
 */
package com.talbevan.app.survey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevan.app.survey.R;
import com.talbevan.app.survey.SurveyApplication;
import com.talbevan.app.survey.utils.Utils;

import java.util.ArrayList;

public class AnswerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AnswerItem> mData;
	private boolean isEdit = false;
	boolean deleting = false;

	/**
	 * The list is kept by reference, not copied, so every removal and title change made here also
	 * shows in the caller's list.
	 */
	public AnswerAdapter(Context context, ArrayList<AnswerItem> vector,boolean isEdit) {
		this.mContext = context;
		this.mData = vector;
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public AnswerItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts once an earlier row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final AnswerItem item = getItem(position);

		ViewHolder holder;
		// There are three paths: inflate when there is no view, inflate again when the recycled
		// view was collapsed by a delete, or reuse the tagged holder.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.row_item_answer, parent, false);

			holder = new ViewHolder();
			holder.tvAnswerTitle = (TextView) convertView
					.findViewById(R.id.row_item_answer_txt);
			holder.tvAnswer = (EditText) convertView
					.findViewById(R.id.row_item_answer_edt);
			holder.btndelete = (ImageView) convertView
					.findViewById(R.id.row_item_answer_del);
			holder.needInflate = false;
			convertView.setTag(holder);
		} else {
			// A view that deleteCell collapsed has a shrunken height and is GONE, so binding new
			// data to it would leave a hidden row; a fresh layout is inflated instead.
			if (((ViewHolder) convertView.getTag()).needInflate) {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.row_item_answer, parent,
						false);

				holder = new ViewHolder();
				holder.tvAnswerTitle = (TextView) convertView
						.findViewById(R.id.row_item_answer_txt);
				holder.tvAnswer = (EditText) convertView
						.findViewById(R.id.row_item_answer_edt);
				holder.btndelete = (ImageView) convertView
						.findViewById(R.id.row_item_answer_del);
				holder.needInflate = false;
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAnswerTitle.setText(item.getAnswerTitle());
		// The row position is stored as the EditText's id so the focus listener can read it back
		// with v.getId().
		holder.tvAnswer.setId(position);
		holder.tvAnswer
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						// Text is committed only on focus loss. Blank or whitespace-only text is
						// never written, so clearing a field keeps the item's earlier answer.
						if (!hasFocus) {
							int pos = v.getId();
							EditText Answer = (EditText) v;
							if (Answer.getText() != null) {
								String ans = Answer.getText().toString()
										.trim();
								if(!ans.equals("")) {
									// Line breaks become spaces, then the regex drops leading
									// spaces and collapses runs of spaces; for example "a\n  b"
									// becomes "a   b" and then "a b".
									ans = ans.replace("\n", " ").replace("\r", " ");
									ans = ans.replaceAll("(?m)(^ *| +(?= |$))", "");
									// Replace consecutive empty lines with one empty line
									ans = ans.replaceAll("(?m)^$([\r\n]+?)(^$[\r\n]+?^)+", "$1");
									// The write goes to the item captured when the row was bound,
									// and it is skipped once that position is no longer inside the
									// list.
									if (pos < getCount())
										item.setAnswer(ans);
								}
							}
						}
					}
				});
		holder.tvAnswer.setText(item.getAnswer());
		// The view is captured so the click collapses this exact row, which is also the view whose
		// holder gets needInflate.
		final View view = convertView;
		holder.btndelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When checkAnswerInChoice returns true the user must confirm in dialogDelete;
				// otherwise deleteCell starts at once.
				if(SurveyApplication.dbHelper.checkAnswerInChoice(item.getId())){
					dialogDelete(view,position);
				} else {
					deleteCell(view, position);
				}
			}
		});

		return convertView;
	}

	public void remove(AnswerItem object) {
		mData.remove(object);
		notifyDataSetChanged();
	}

	public void insert(AnswerItem object, int index) {
		mData.add(index, object);
		notifyDataSetChanged();
	}

	/**
	 * The item is removed only in onAnimationEnd, so the row keeps its data until the collapse has
	 * finished.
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
				// Each row from the removed index onward is titled again by its new position. For
				// example, after index 1 of four items is deleted, the item that was at 2 moves to
				// 1 and gets "Answer " + KeyAlphabet[1]. Positions past the end of KeyAlphabet
				// just get "Answer".
				for (int i = index; i < mData.size(); i++) {
					if (i >= Utils.KeyAlphabet.length) {
						mData.get(i).setAnswerTitle("Answer");
					} else {
						mData.get(i).setAnswerTitle(
								"Answer " + Utils.KeyAlphabet[i]);

					}
				}
				((ViewHolder) v.getTag()).needInflate = true;
				// notifyDataSetChanged makes getView run again, and the needInflate flag set just
				// above makes it inflate a new row in place of the collapsed one.
				notifyDataSetChanged();
			}
		};
		collapse(v, al);
	}

	/**
	 * The height is read once at the start and then shrunk in a straight line. With 120 px at
	 * interpolatedTime 0.25 the height is 120 - 30 = 90. At the end the view is set GONE rather
	 * than given height 0.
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
				// Returning true tells the animation system that this animation changes the view's
				// bounds, as the height updates in applyTransformation do.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}

	/**
	 * Caches the row's child views. needInflate marks a view that was collapsed by a delete and
	 * must not be reused.
	 */
	static class ViewHolder {
		TextView tvAnswerTitle;
		EditText tvAnswer;
		ImageView btndelete;
		boolean needInflate = false;
	}

	/**
	 * Uses the dialog_delete layout and its own message. Yes closes the dialog and runs deleteCell
	 * on the same view and position, and No only closes it.
	 */
	private void dialogDelete(final View view, final int position){
		final Dialog dialog = new Dialog(mContext, R.style.ActivityDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete);

		Button btn_yes = (Button) dialog.findViewById(R.id.dialog_delete_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.dialog_delete_no);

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
	 * The collapse length in milliseconds, used by collapse.
	 */
	final static int ANIMATION_DURATION = 150;
}
