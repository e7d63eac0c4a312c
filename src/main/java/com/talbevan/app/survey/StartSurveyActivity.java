/*
 * Runs one survey as a series of questions: it takes name, email and survey id from the intent
 * extras, loads the survey's questions through the shared database helper, and lists the first
 * question's answers. Each tap stores the chosen answer id and moves to the next question.
 * Load_Answer swaps the next question's answers into the same list the adapter holds. After the
 * last question it writes the user and one choice row per question, then finishes with RESULT_OK.
 * Back and Up both open a confirmation dialog that finishes with RESULT_CANCELED. Alongside this,
 * an in-app billing helper starts up asynchronously, and its inventory and purchase callbacks
 * update the stored pro flag and hide or show an animated banner whose frames open store pages or
 * the upgrade flow.
 */
package com.talbevan.app.survey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevan.app.survey.adapter.AnswerItem;
import com.talbevan.app.survey.adapter.QuestionItem;
import com.talbevan.app.survey.utils.Utils;
import com.talbevan.app.survey.utils.purchase.IabHelper;
import com.talbevan.app.survey.utils.purchase.IabResult;
import com.talbevan.app.survey.utils.purchase.Inventory;
import com.talbevan.app.survey.utils.purchase.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class StartSurveyActivity extends ActionBarActivity {

    /**
     * Name and email come from the launching intent and are used only at the end, when the user
     * row is inserted.
     */
    private String mName;
    private String mEmail;
    /**
     * Selects which questions are loaded and is written into every saved choice row.
     */
    private int SurveyId;
    /**
     * Zero-based index of the question on screen; after the last tap it equals
     * list_question.size(), and that equality is what triggers saving.
     */
    private int QUESTION_START = 0;

    private ImageView img_banner;
    private AnimationDrawable banner_Animation;

    /**
     * The adapter holds this same list instance, so later questions refill it in place rather than
     * assigning a new list, which the adapter would never see.
     */
    private ArrayList<AnswerItem> list_answer;
    private Vector<QuestionItem> list_question;
    /**
     * One answer id per answered question, in answer order, so entry i pairs with list_question
     * entry i when saving.
     */
    private ArrayList<Integer> list_choice;

    private Animation anim_fade_in;
    private Animation anim_fade_out;
    private Animation anim_fade_question_in;
    private Animation anim_fade_question_out;

    private ListView listview;
    private TextView tv_questiontext;

    private AnswerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_start_survey);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras; getExtras() returning null would throw here.
        mName = getIntent().getExtras().getString("name");
        mEmail = getIntent().getExtras().getString("email");
        SurveyId = getIntent().getExtras().getInt("survey_id");

        anim_fade_in = AnimationUtils.loadAnimation(this, R.anim.list_fade_in);
        anim_fade_out = AnimationUtils.loadAnimation(this, R.anim.list_fade_out);
        anim_fade_question_in = AnimationUtils.loadAnimation(this, R.anim.question_fade_in);
        anim_fade_question_out = AnimationUtils.loadAnimation(this, R.anim.question_fade_out);

        listview = (ListView) findViewById(R.id.startsurvey_lv);
        tv_questiontext = (TextView) findViewById(R.id.startsurvey_tv_questiontext);

        img_banner = (ImageView) findViewById(R.id.imageview_banner_startsurvey);

        // The banner is only set up and animated when the stored purchase flag says the pro
        // version is not owned.
        if (!Utils.get_purchase(this)) {
            banner(img_banner);
        } else {
            img_banner.setVisibility(View.GONE);
        }

        // mGotInventoryListener is a field initializer, so it already exists when the setup
        // callback below passes it on.
        mHelper = new IabHelper(StartSurveyActivity.this, Utils.base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Have we been disposed of in the meantime? If so, quit.
                if (!result.isSuccess() || mHelper == null)
                    return;
                // The outcome of this query arrives in mGotInventoryListener, which may show or
                // hide the banner after the screen is already visible.
                mHelper.queryInventoryAsync(true, Arrays.asList(Utils.SKUS_PAID), mGotInventoryListener);
            }
        });

        list_choice = new ArrayList<Integer>();
        // The survey needs at least one question, because index 0 is read unconditionally just
        // below.
        list_question = SurveyApplication.dbHelper.getQuestionList(SurveyId);

        // For the first of five questions this reads "Question 1/5"; Load_Answer rebuilds the same
        // text for each later index.
        getSupportActionBar().setTitle(
                "Question " + String.valueOf(QUESTION_START + 1) + "/" + String.valueOf(list_question.size()));

        tv_questiontext.setText(list_question.get(QUESTION_START).getQuestion());
        // The first question's answers load here on the UI thread; every later set goes through
        // Load_Answer.
        list_answer = SurveyApplication.dbHelper.getAnswerList(list_question.get(QUESTION_START).getQuestionId());

        adapter = new AnswerAdapter(StartSurveyActivity.this, list_answer);
        listview.setAdapter(adapter);

        listview.setAnimation(anim_fade_in);
        tv_questiontext.setAnimation(anim_fade_question_in);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // no more taps until the next question's answers are shown
                listview.setEnabled(false);

                // Stores the answer's database id, not its row position; the position only picks
                // the item out of list_answer.
                list_choice.add(list_answer.get(position).getId());

                QUESTION_START++;

                // With three questions, the third tap raises the index from 2 to 3, which equals
                // the size, so the answers are saved instead of loading a fourth question.
                if (QUESTION_START == list_question.size()) {
                    SurveyApplication.dbHelper.insertUser(mName, mEmail);
                    // The id is read right after the insert, and every choice row below is tied to
                    // it.
                    int id_user = SurveyApplication.dbHelper.LastUserId();

                    // list_choice has exactly one entry per question here, because one id is added
                    // per tap and taps are blocked while the next answers load.
                    for (int i = 0; i < list_question.size(); i++) {
                        int questionid = list_question.get(i).getQuestionId();
                        int answerid = list_choice.get(i);
                        SurveyApplication.dbHelper.insertUserChoise(id_user, SurveyId, questionid, answerid);
                    }

                    // RESULT_OK tells the caller the survey was completed and saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The current index is passed by value, so the task works on a fixed question
                    // even if the field changes later.
                    new Load_Answer(QUESTION_START).execute();
                }
            }
        });
    }

    /**
     * Fades the current question out, loads the next answer list off the UI thread, keeps the
     * fade-out on screen for at least 250 ms, and then fills the shared answer list and fades back
     * in.
     */
    public class Load_Answer extends AsyncTask<Void, Void, ArrayList<AnswerItem>> {

        /**
         * This copy shadows the activity's field, so every method here uses the index passed in.
         */
        private int QUESTION_START;
        /**
         * Taken when the task is created, so the 250 ms minimum covers onPreExecute and the query
         * together.
         */
        private long time = System.currentTimeMillis();

        public Load_Answer(int questionstart) {
            this.QUESTION_START = questionstart;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_questiontext.startAnimation(anim_fade_question_out);
            listview.startAnimation(anim_fade_out);
            getSupportActionBar().setTitle(
                    "Question " + String.valueOf(QUESTION_START + 1) + "/" + String.valueOf(list_question.size()));
        }

        @Override
        protected ArrayList<AnswerItem> doInBackground(Void... params) {

            // Only the database read runs on the background thread; list_question is only read
            // here.
            ArrayList<AnswerItem> list_temp = SurveyApplication.dbHelper.getAnswerList(list_question.get(QUESTION_START).getQuestionId());

            // Keep the fade-out animation visible for at least 250 ms
            while ((System.currentTimeMillis() - time) < 250) {

            }

            return list_temp;
        }

        @Override
        protected void onPostExecute(ArrayList<AnswerItem> result) {
            super.onPostExecute(result);

            // Clearing and refilling in place keeps the adapter pointing at the same list;
            // notifyDataSetChanged then redraws the rows.
            list_answer.clear();
            list_answer.addAll(result);
            adapter.notifyDataSetChanged();
            // Taps come back only after the new answers are in place, so a tap can never index
            // into a half-swapped list.
            listview.setEnabled(true);

            listview.startAnimation(anim_fade_in);
            tv_questiontext.startAnimation(anim_fade_question_in);

            tv_questiontext.setText(list_question.get(QUESTION_START).getQuestion());
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always goes through the confirmation dialog.
        Cancel_Survey();
    }

    /**
     * Shows the cancel dialog. Only its cancel button is wired, and it discards the session, which
     * is safe to do because nothing is written until the last answer.
     */
    public void Cancel_Survey() {

        final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel);
        dialog.show();

        Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up (home) is handled like Back, through the same dialog.
            case android.R.id.home: {
                Cancel_Survey();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*************************************************************************************************
     * ADAPTER FOR ANSWER LIST
     *************************************************************************************************/

    public class AnswerAdapter extends BaseAdapter {

        /**
         * mData is the activity's list_answer itself, so insert, remove and Load_Answer all change
         * the same list.
         */
        private Context mContext;
        private ArrayList<AnswerItem> mData;

        public AnswerAdapter(Context context, ArrayList<AnswerItem> data) {
            this.mContext = context;
            this.mData = data;
        }

        /**
         * Caches the row's TextView in the view tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView tvAnswer;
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
            // Rows are identified by position; database ids are read from the item itself when a
            // row is tapped.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AnswerItem item = getItem(position);
            // A new row is inflated only when the list has no recycled view to reuse.
            if (convertView == null) {

                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.row_item_answer_start, parent, false);

                holder = new ViewHolder();

                holder.tvAnswer = (TextView) convertView.findViewById(R.id.row_item_answer_start_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvAnswer.setText(item.getAnswer());

            return convertView;
        }

        public void remove(AnswerItem item) {
            mData.remove(item);
            notifyDataSetChanged();
        }

        /**
         * Inserts at index to, shifting later items down by one, then redraws.
         */
        public void insert(AnswerItem item, int to) {
            mData.add(to, item);
            notifyDataSetChanged();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*************************************************************************************************
     * BILLING
     *************************************************************************************************/
    
    boolean mIsProVersion = false;

    /**
     * Created in onCreate; both billing listeners return early when it is null.
     */
    private IabHelper mHelper;
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        // Reads ownership of "pro_version" from the inventory, saves the result through Utils, and
        // then shows or hides the banner to match the stored flag.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            
            Purchase paidPurchase = inventory.getPurchase("pro_version");
            // The pro flag is set when a "pro_version" purchase is present and
            // verifyDeveloperPayload accepts it.
            mIsProVersion = (paidPurchase != null && verifyDeveloperPayload(paidPurchase));

            Utils billing_utils = new Utils();
            billing_utils.set_purchase(StartSurveyActivity.this, mIsProVersion);

            // The isShown check keeps a banner that is already visible from being set up and
            // restarted again.
            if (!Utils.get_purchase(StartSurveyActivity.this)) {
                if (!img_banner.isShown()) {
                    img_banner.setVisibility(View.VISIBLE);
                    banner(img_banner);
                }
            } else {
                // banner_Animation stays null when banner() never ran, which happens when the app
                // was already pro in onCreate.
                if (banner_Animation != null)
                    banner_Animation.stop();
                img_banner.setVisibility(View.GONE);
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles the end of the purchase flow. Only a successful "pro_version" purchase thanks
        // the user, saves the flag and updates the banner; every other result returns without
        // changes.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {

                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            if (purchase.getSku().equals("pro_version")) {
                alert("Thank you for upgrading to pro version!");
                mIsProVersion = true;

                Utils billing_utils = new Utils();
                billing_utils.set_purchase(StartSurveyActivity.this, mIsProVersion);

                if (!Utils.get_purchase(StartSurveyActivity.this)) {
                    if (!img_banner.isShown()) {
                        img_banner.setVisibility(View.VISIBLE);
                        banner(img_banner);
                    }
                } else {
                    banner_Animation.stop();
                    img_banner.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Started from banner frame 2. The result comes back through onActivityResult, which hands it
     * to mHelper, and mHelper then calls mPurchaseFinishedListener.
     */
    public void onUpgradeVersion() {
        if (!mHelper.subscriptionsSupported()) {
            alert("Subscriptions not supported on your device yet. Sorry!");
            return;
        }

        String payload = "";

        // Request code 10001 identifies this purchase when its result comes back to
        // onActivityResult.
        mHelper.launchPurchaseFlow(this, "pro_version", 10001, mPurchaseFinishedListener, payload);
    }

    /** Accepts every purchase; the developer payload is not checked. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

    /**
     * Shows a one-button message dialog that only closes when tapped.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // The result reaches the superclass only when the helper did not handle it itself.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*************************************************************************************************
     * BANNER
     *************************************************************************************************/

    public void banner(ImageView image_banner) {
        // The background is an animation-list resource, so getBackground() returns the
        // AnimationDrawable that the fields and the click handler use.
        image_banner.setBackgroundResource(R.anim.anim_banner);
        banner_Animation = (AnimationDrawable) image_banner.getBackground();
        // Starting is posted to the view's queue so it runs once the view is attached; calling
        // start directly during onCreate may leave the drawable stopped.
        image_banner.post(new Runnable() {

            public void run() {
                if (banner_Animation != null)
                    banner_Animation.start(); // Start the animation
            }
        });

        image_banner.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stays 0 when no frame matches, so the click then falls to the first case.
                int currentFrameNumber = 0;
                Drawable dr_Current = null;
                Drawable dr_Check = null;
                // The frame on screen is found by matching drawable references against each frame
                // in turn.
                dr_Current = banner_Animation.getCurrent(); // Gets currently displayed animation backgroud
                for (int i = 0; i < banner_Animation.getNumberOfFrames(); i++) {

                    dr_Check = banner_Animation.getFrame(i); // Iterates on frames of ever bacground and checks with current
                    if (dr_Check == dr_Current) {
                        currentFrameNumber = i;
                        break;
                    }
                }
                // Frames 0, 1, 3 and 4 open store listings and frame 2 starts the upgrade
                // purchase; any other frame index does nothing.
                switch (currentFrameNumber) {
                    case 0: {

                        try {
                            // The market: URI opens the store app; if no activity can handle it,
                            // the catch opens the same listing as a web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=com.example.toddleractivities")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id=com.example.toddleractivities")));
                        }

                        break;
                    }
                    case 1: {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.FirstGrade")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.FirstGrade")));
                        }

                        break;
                    }
                    case 2: {
                        onUpgradeVersion();

                        break;
                    }
                    case 3: {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=com.example.PussInBoots")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id=com.example.PussInBoots")));
                        }

                        break;
                    }
                    case 4: {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=com.example.PandaPreschool")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id=com.example.PandaPreschool")));
                        }

                        break;
                    }

                }

            }
        });
    }
}
