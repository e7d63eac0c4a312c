/*
 * Robolectric tests for taking a survey: launch stores a three-question survey, starts it for Bob
 * through the main screen and builds the survey screen from the resulting intent. From then on the
 * background work of paused AsyncTasks is queued in loading instead of run, so a test decides when
 * the next question's answers load. tap sends a real touch down and up to an answer row, and
 * choose follows it with running every queued load and idling the main looper. The tests cover a
 * full run, taps made while the next answers are still loading, backing out, and the upgrade
 * banner.
 */
package com.talbevan.app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevan.app.survey.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartSurveyActivityTest {

    /**
     * Each stored choice as "question|answer", ordered by the question's sortOrder.
     */
    private static final String CHOICES = "SELECT q.question, a.answer FROM tblUserChoice c"
            + " JOIN tblQuestion q ON q.id = c.questionId JOIN tblAnswer a ON a.id = c.answerId ORDER BY q.sortOrder";

    private StartSurveyActivity activity;
    private ListView answers;
    /** The next question's answers, loaded only when a test lets them. */
    private final List<Runnable> loading = new ArrayList<Runnable>();

    @Before
    public void launch() {
        int id = TestData.addSurvey("Tea", 0, new String[]{"Q1", "a", "b"}, new String[]{"Q2", "c", "d"}, new String[]{"Q3", "e", "f"});
        // startSurvey makes the survey the active one and enters the name in the start dialog
        // before starting.
        Intent intent = TestData.startSurvey(Robolectric.buildActivity(MainActivity.class).setup().get(), id, "Bob");
        activity = Robolectric.buildActivity(StartSurveyActivity.class, intent).setup().get();
        answers = (ListView) activity.findViewById(R.id.startsurvey_lv);
        // Only tasks executed after this point are held; their Runnables wait in loading until
        // choose runs them.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                loading.add(command);
            }
        });
    }

    /** A finger's tap on an answer row, as the list takes it. */
    private void tap(int position) {
        // getChildAt counts visible rows, which matches the adapter position here since each
        // question has just two answers and the list is not scrolled.
        View row = answers.getChildAt(position);
        // The touch point is the row's centre in the list's coordinates, so the list maps it back
        // to that row.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        answers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        answers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the list takes the tap once the row has shown pressed
    }

    /** A tap, then the next answers load and show. */
    private void choose(int position) {
        tap(position);
        // Tasks run first in, first out, and the loop goes on until nothing is left, in case a
        // task queues another.
        while (!loading.isEmpty()) {
            loading.remove(0).run();
        }
        // Idling delivers the loaded answers posted back to the main thread so the next question
        // is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String question() {
        return activity.getSupportActionBar().getTitle() + " "
                + ((TextView) activity.findViewById(R.id.startsurvey_tv_questiontext)).getText();
    }

    @Test
    public void eachTapGoesOnAndTheLastStoresTheUserAndAChoicePerQuestion() {
        // The action bar title carries the question number out of the total, and the text view the
        // question itself.
        assertEquals("Question 1/3 Q1", question());
        assertEquals("B. b", ((TextView) answers.getAdapter().getView(1, null, answers)).getText().toString());
        // Positions 1, 0 and 1 pick b, c and f, which the stored choices below must match.
        choose(1);
        assertEquals("Question 2/3 Q2", question());
        assertEquals("A. c", ((TextView) answers.getAdapter().getView(0, null, answers)).getText().toString());
        choose(0);
        assertEquals("Question 3/3 Q3", question());
        choose(1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Bob is stored once, with an empty email, only after the last question is answered.
        assertEquals(Collections.singletonList("Bob|"), TestData.rows("SELECT name, email FROM tblUser"));
        assertEquals(Arrays.asList("Q1|b", "Q2|c", "Q3|f"), TestData.rows(CHOICES));
    }

    @Test
    public void aSecondTapBeforeTheNextAnswersShowIsNotTaken() {
        // This tap picks b but leaves Q2's answers queued; the tap from choose(0) that follows
        // lands while they are still pending and must be ignored.
        tap(1);
        choose(0);
        assertEquals("Question 2/3 Q2", question());
        choose(0);
        // On Q3 the tap on f is taken, and the tap from choose(1) made before its result is
        // handled must not store a second user or choice.
        tap(1);
        choose(1);

        assertEquals(Collections.singletonList("Bob"), TestData.rows("SELECT name FROM tblUser"));
        assertEquals(Arrays.asList("Q1|b", "Q2|c", "Q3|f"), TestData.rows(CHOICES));
    }

    @Test
    public void backAsksAndCancellingStoresNothing() {
        choose(0);
        // Back does not finish the screen at once; it opens a dialog, and its cancel button ends
        // the survey.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Although Q1 was answered, cancelling leaves no user and no choices, since they are
        // stored only at the end.
        assertEquals(Collections.singletonList("0|0"), TestData.rows(
                "SELECT (SELECT COUNT(*) FROM tblUser), (SELECT COUNT(*) FROM tblUserChoice)"));
    }

    @Test
    public void theBannerStaysWhileNothingIsPurchased() {
        ImageView banner = (ImageView) activity.findViewById(R.id.imageview_banner_startsurvey);
        // The banner's background is a frame animation, which starts only once the main looper has
        // been idled.
        AnimationDrawable frames = (AnimationDrawable) banner.getBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(frames.isRunning());
        assertEquals(5, frames.getNumberOfFrames());

        // frame 2 starts the upgrade, which the store answers unpaid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        // The clock is advanced until the third frame, index 2, is the one showing.
        assertSame(frames.getFrame(2), frames.getCurrent());
        banner.performClick();
        // The purchase flag stays false, and the banner stays visible with no dialog or activity
        // started.
        assertFalse(Utils.get_purchase(activity));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the other frames open the store
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A click on any other frame starts a view intent for a store listing URI.
        assertTrue(intent.getDataString().startsWith("market://details?id="));
    }
}
