/*
 * Checks one full restart under Robolectric. Data written through SurveyApplication.dbHelper is
 * closed, and the application's onCreate runs again. The test then expects the active survey and
 * the password settings back in Utils, and both surveys listed on MainActivity with their question
 * counts and the active mark.
 */
package com.talbevan.app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevan.app.survey.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startKeepsTheDatabaseReadsTheSettingsAndListsTheSurveys() {
        SurveyApplication app = (SurveyApplication) RuntimeEnvironment.getApplication();
        // The database file must already exist from the application's own start, before any data
        // is added.
        assertTrue(app.getDatabasePath("survey.db").exists());
        int tea = TestData.addSurvey("Tea", 0, new String[]{"Hot?", "Yes", "No"}, new String[]{"Sugar?", "Yes", "No"});
        TestData.addSurvey("coffee", 0, new String[]{"Milk?", "Yes", "No"});
        SurveyApplication.dbHelper.updateActiveSurvey(tea);
        SurveyApplication.dbHelper.insert_password(Utils.hash("abc"), "Pet?", "Rex");
        // Closing first makes the next onCreate open the database again from the file.
        SurveyApplication.dbHelper.close();

        // the next start finds the database in place and reads its settings
        app.onCreate();
        assertEquals(tea, Utils.CURRENT_ACTIVE_SURVEY);
        // Only the hash is stored and read back, so the comparison is against Utils.hash of the
        // same text.
        assertEquals(Utils.hash("abc"), Utils.ADMIN_PASSWORD);
        assertEquals("Pet?", Utils.SECURITY_QUESTION);
        assertEquals("Rex", Utils.SECURITY_ANSWER);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listview = (ListView) activity.findViewById(R.id.main_lv);
        // Two rows, one for each survey added above.
        assertEquals(2, listview.getAdapter().getCount());
        // sorted by name, case ignored
        View coffee = listview.getAdapter().getView(0, null, listview);
        View teaRow = listview.getAdapter().getView(1, null, listview);
        assertEquals("coffee", text(coffee, R.id.row_itemsurvey_name));
        assertEquals("1 Question(s)", text(coffee, R.id.row_itemsurvey_totalquestion));
        assertEquals("Tea", text(teaRow, R.id.row_itemsurvey_name));
        assertEquals("2 Question(s)", text(teaRow, R.id.row_itemsurvey_totalquestion));
        assertEquals(View.INVISIBLE, coffee.findViewById(R.id.row_itemsurvey_active).getVisibility());
        // Only the active survey's row shows the mark, and its name is bold.
        assertEquals(View.VISIBLE, teaRow.findViewById(R.id.row_itemsurvey_active).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) teaRow.findViewById(R.id.row_itemsurvey_name)).getTypeface().getStyle());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
