/*
 * Supplies list rows for survey items held in a Vector that the adapter shares with its caller,
 * and runs the delete flow for those rows. getView binds each item's name, question count, date
 * and active marking, and shows the delete icon only after setDelete(true). Tapping that icon
 * opens dialogDelete. On confirm, the survey is deleted in the database and deleteCell collapses
 * the row. When the collapse ends, the item is removed from the Vector, a new active survey is
 * chosen if needed, and the list is refreshed.
 */
package com.talbevan.app.survey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevan.app.survey.R;
import com.talbevan.app.survey.SurveyApplication;
import com.talbevan.app.survey.utils.Utils;

import java.util.Vector;

public class SurveyApdater extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Same Vector object the caller passed in, not a copy, so remove, insert and deleteCell also
	 * change the caller's list.
	 */
	private Vector<SurveyItem> mData;
	
	/**
	 * Only read in getView, and setDelete does not refresh the list, so rows change on their next
	 * bind, for example after notifyDataSetChanged.
	 */
	private boolean isShowDel = false;
	private Animation anim_fade_in, anim_fade_out;
	/**
	 * Collapse animation length in milliseconds.
	 */
	static final int ANIMATION_DURATION = 150;
	private boolean deleting = false;
	
	private boolean isShowButtonDelete = false;
	
	public SurveyApdater(Context con, Vector<SurveyItem> list_survey) {
		mContext = con;
		mData = list_survey;
		
		// Loaded once and shared by every row; each show/hide call replaces the listener on the
		// shared animation.
		anim_fade_in = AnimationUtils.loadAnimation(mContext, R.anim.list_fade_in);
		anim_fade_out = AnimationUtils.loadAnimation(mContext, R.anim.delete_fade_out);
	}
	
	public void setDelete(boolean del) {
		isShowDel = del;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SurveyItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids of later rows shift when an item above them is removed.
		return position;
	}
	
	static class ViewHolder {
		
		TextView tvName;
		TextView tvTotalQuestion;
		TextView tvCreatedDate;
		ImageView ivActive;
		ImageView btndelete;
		
		// Set once the row has been collapsed by a delete; such a view must not be reused
		boolean needInflate = false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final SurveyItem item = getItem(position);
		
		ViewHolder holder;
		// A fresh row gets its views looked up once and cached in a ViewHolder tag, so reused rows
		// skip findViewById.
		if (convertView == null) {
			
			final LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.row_item_survey, parent, false);
			
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.row_itemsurvey_name);
			holder.tvTotalQuestion = (TextView) convertView.findViewById(R.id.row_itemsurvey_totalquestion);
			holder.tvCreatedDate = (TextView) convertView.findViewById(R.id.row_itemsurvey_createdate);
			holder.ivActive = (ImageView) convertView.findViewById(R.id.row_itemsurvey_active);
			holder.btndelete = (ImageView) convertView.findViewById(R.id.row_itemsurvey_delete);
		
			holder.needInflate = false;
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
			// A collapsed (deleted) row cannot be recycled, inflate a fresh one
			if (holder.needInflate) {
				
				final LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.row_item_survey, parent, false);
				
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.row_itemsurvey_name);
				holder.tvTotalQuestion = (TextView) convertView.findViewById(R.id.row_itemsurvey_totalquestion);
				holder.tvCreatedDate = (TextView) convertView.findViewById(R.id.row_itemsurvey_createdate);
				holder.ivActive = (ImageView) convertView.findViewById(R.id.row_itemsurvey_active);
				holder.btndelete = (ImageView) convertView.findViewById(R.id.row_itemsurvey_delete);
			
				holder.needInflate = false;
				convertView.setTag(holder);
			}
		}
		
		holder.tvName.setText(item.getSurveyName());
		// For example, a total of 5 shows as "5 Question(s)".
		holder.tvTotalQuestion.setText(item.getTotalQuestion() + " Question(s)");
		holder.tvCreatedDate.setText(item.getStringDateCreated());
		
		// Visibility is set on every bind because a recycled row may still carry the previous
		// item's state.
		if (isShowDel)
			holder.btndelete.setVisibility(View.VISIBLE);
		else 
			holder.btndelete.setVisibility(View.GONE);
			
		// Final copy so the click listener can hand this exact row view to the collapse animation.
		final View view = convertView;
		// Reattached on each bind so the listener uses this bind's position and item, not those
		// from the row's earlier use.
		holder.btndelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialogDelete(view, position, item.getActive());
			}
		});
		
		// The active survey is shown in bold with ivActive visible; both branches set all four
		// views so a recycled row keeps no old styling.
		if (!item.getActive()) {
			
			holder.tvCreatedDate.setTypeface(null, Typeface.NORMAL);
			holder.tvTotalQuestion.setTypeface(null, Typeface.NORMAL);
			holder.tvName.setTypeface(null, Typeface.NORMAL);
			holder.ivActive.setVisibility(View.INVISIBLE);
		} else {
			
			holder.tvCreatedDate.setTypeface(null, Typeface.BOLD);
			holder.tvTotalQuestion.setTypeface(null, Typeface.BOLD);
			holder.tvName.setTypeface(null, Typeface.BOLD);
			holder.ivActive.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
public void remove(SurveyItem item) {
		
		// Vector.remove(Object) drops the first equal element; SurveyItem does not override
		// equals, so this matches by identity.
		mData.remove(item);
		notifyDataSetChanged();
	}
	
	public void insert(SurveyItem item, int to) {
		
		// to must be in 0..size, or Vector throws ArrayIndexOutOfBoundsException.
		mData.add(to, item);
		notifyDataSetChanged();
	}
	
	/**
	 * Fades the view in with the shared fade-in animation and sets isShowButtonDelete once the
	 * animation finishes.
	 */
	private void showButtonDelete(View v, final int index) {
		
		AnimationListener al = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				isShowButtonDelete = true;
				
			}
		};
		
		anim_fade_in.setAnimationListener(al);
		v.startAnimation(anim_fade_in);
	}
	
	private void hideButtonDelete(final View v, final int index) {
		
		AnimationListener al = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				isShowButtonDelete = false;
				// Set to GONE after the fade so the view no longer takes layout space.
				v.setVisibility(View.GONE);
			}
		};
		
		anim_fade_out.setAnimationListener(al);
		v.startAnimation(anim_fade_out);
	}
	
	/**
	 * The caller has already deleted the survey in the database; this method only animates the row
	 * away and then updates the in-memory list.
	 */
	private void deleteCell(final View v, final int index, final boolean active) {

		AnimationListener al = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {

				// Removal waits for the animation's end so the row stays in place while it
				// shrinks; index is the position captured when the row was bound.
				mData.remove(index);
				
				// Deleting the active survey makes the first remaining one active
				if (active) {
					
					// Example: deleting the active first item of three moves the old second item
					// to index 0, which becomes active, and its id is saved to Utils and the
					// database.
					if (mData.size() > 0) {
						
						
						Utils.CURRENT_ACTIVE_SURVEY = mData.get(0).getId();
						mData.get(0).setActive(true);
						SurveyApplication.dbHelper.updateActiveSurvey(Utils.CURRENT_ACTIVE_SURVEY);
					} else {
						
						// No surveys remain, so 0 is stored as the active id.
						Utils.CURRENT_ACTIVE_SURVEY = 0;
						SurveyApplication.dbHelper.updateActiveSurvey(Utils.CURRENT_ACTIVE_SURVEY);
					}
				}
				ViewHolder vh = (ViewHolder) v.getTag();
				// The collapsed view is GONE with a shrunken height, so this flag makes getView
				// inflate a new row instead of reusing it.
				vh.needInflate = true;
				notifyDataSetChanged();
				deleting = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				deleting = true;
			}
		};

		collapse(v, al);
	}

	// Shrinks the view's height to zero, then hides it
	private void collapse(final View v, AnimationListener al) {
		// The height is read before the animation starts and used as the starting height for every
		// frame.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame hides the view instead of setting its height, so the layout param
				// keeps its last shrunken value.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Example: 120 px at interpolatedTime 0.25 gives 120 - 30 = 90 px.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the framework this animation changes the view's bounds, so layout is
				// redone during it.
				return true;
			}
		};

		if (al!=null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(ANIMATION_DURATION);
		v.startAnimation(anim);
	}
	
	private void dialogDelete(final View view, final int position, final boolean active) {
		
		final Dialog dialog = new Dialog(mContext, R.style.ActivityDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete);
		
		Button btn_yes = (Button) dialog.findViewById(R.id.dialog_delete_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.dialog_delete_no);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_delete_title);
		TextView tv_message = (TextView) dialog.findViewById(R.id.dialog_delete_message);
		
		tv_title.setText("Confirm Deletion");
		
		// The active survey gets a warning that the first remaining survey will become active.
		if (active) {
			tv_message.setText("This is currently the default Survey!!! Are you still want to delete it?\n" + 
					"If you accept, currently active Survey will be the first one in Survey list if it had.");
		} else {
			tv_message.setText("Are you sure you want to delete this Survey? All user choice with this Survey will be lost.");	
		}
		
		btn_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				// The database delete runs at once on confirm, while the list entry is removed
				// only when the collapse in deleteCell ends.
				SurveyApplication.dbHelper.Delete_Survey(mData.get(position).getId());
				deleteCell(view, position, active);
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
}
