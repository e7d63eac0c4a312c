/*
 * Ships the app's SQLite database as an asset and serves all survey data from it. CreateDataBase
 * copies the asset file into the app's database directory on first run, and openDataBase then
 * opens that copy read-write into myDatabase; every query and update method uses that handle, so
 * both calls must come before any data method. The data methods read and write surveys
 * (tblSurvey), their ordered questions (tblQuestion) and answers (tblAnswer), respondents
 * (tblUser), their picks (tblUserChoice), and a settings table whose rows are loaded into static
 * fields of Utils. Readers fill adapter item objects from columns by position, so they depend on
 * each table's column order. Deletes remove child rows with explicit statements, in an order the
 * subqueries rely on.
 */
package com.talbevan.app.survey.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbevan.app.survey.adapter.AnswerItem;
import com.talbevan.app.survey.adapter.QuestionAdapter;
import com.talbevan.app.survey.adapter.QuestionItem;
import com.talbevan.app.survey.adapter.SurveyItem;
import com.talbevan.app.survey.result.AnswerResultItem;
import com.talbevan.app.survey.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends SQLiteOpenHelper for its superclass close and for the empty-file creation that
 * CreateDataBase triggers; the schema and data come from the copied asset, not from onCreate.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	 
	private String TAG = " Database";

	/**
	 * The same name serves as the asset file name, the file name under getDatabasePath, and the
	 * name given to the superclass at version 1.
	 */
	private static String DB_NAME = "survey.db";
 
    /**
     * Stays null until openDataBase runs, so a data method called before that throws
     * NullPointerException on rawQuery or execSQL.
     */
    private SQLiteDatabase myDatabase; 
  
    private final Context myContext;
 
    public DatabaseHelper(Context context) {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Copies nothing when the file already exists, so a database copied on an earlier run, with
     * every change written to it since, is kept across launches.
     */
    public void CreateDataBase() throws IOException{
		Boolean dbExist = checkDataBase();
		    	 
    	if(!dbExist){//file db chua co
    	 	// Opening through the helper creates the databases directory and an empty file, so the
    	 	// FileOutputStream in copyDataBase has a directory to write into; close then releases
    	 	// that handle before the file is overwritten.
    	 	this.getReadableDatabase();
			this.close();
    		try {
    			copyDataBase();
    		} catch (IOException e) {
        		// A failed copy is rethrown as an Error, not as the declared IOException, so a
        		// caller catching IOException will not catch it.
        		throw new Error("Error copying database");
        	}
    	}
    }

    private boolean checkDataBase(){
		
    	// Resolves to the same app-private path that copyDataBase writes and openDataBase opens.
    	File dbFile = myContext.getDatabasePath(DB_NAME);

		return dbFile.exists();
    }

    /**
     * Overwrites the target file with the asset's bytes; if the asset cannot be opened, the
     * IOException propagates to CreateDataBase.
     */
    private void copyDataBase() throws IOException{
    	
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName = myContext.getDatabasePath(DB_NAME).toString();
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the asset, which ends the loop; each pass writes exactly
    	// the bytes just read, so a last partial chunk of, say, 300 bytes writes 300, not 1024.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();

    }

    /**
     * Opens the file directly rather than through getWritableDatabase, so this handle is separate
     * from any the superclass holds; SQLiteDatabase.openDatabase throws SQLiteException if the
     * file cannot be opened.
     */
    public void openDataBase() throws IOException{
    	//Open the database
    	String myPath = myContext.getDatabasePath(DB_NAME).toString();
    	myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
	public synchronized void close() {
    	    // Closes this class's handle before the superclass's; myDatabase keeps its reference
    	    // afterwards, so openDataBase must run again before further queries.
    	    if(myDatabase != null)
    		    myDatabase.close();
    	    super.close();
	}

	/**
	 * Left empty because the tables arrive in the copied asset file instead of being created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
        
        /**
         * sort_by and type are pasted into ORDER BY, so callers pass a column name and ASC, DESC
         * or an empty string; COLLATE NOCASE makes text sort ignore case. The correlated subquery
         * puts each survey's question count in column 0, which shifts tblSurvey's own columns to
         * start at index 1.
         */
        public Vector<SurveyItem> getSurveyList(String sort_by, String type) {
            
            Vector<SurveyItem> list_survey = new Vector<SurveyItem>();
            
            String sql_all = "SELECT (SELECT COUNT() FROM tblQuestion WHERE tblQuestion.surveyId = "
                    + "tblSurvey.id) AS totalquestion, * FROM tblSurvey ORDER BY " + sort_by + " COLLATE NOCASE " + type;
                       
            // Survey columns are read by index; index 2 is never read. Example: survey id 3 with 5
            // questions yields totalquestion 5 at index 0 and id 3 at index 1.
            Cursor cursor_all = myDatabase.rawQuery(sql_all, null);
            if (cursor_all.getCount() > 0) {
                cursor_all.moveToFirst();
                
                for (int i = 0; i < cursor_all.getCount(); i++) {
                    SurveyItem sur_item = new SurveyItem();
                    
                    sur_item.setTotalQuestion(cursor_all.getInt(0));
                    sur_item.setId(cursor_all.getInt(1));
                    sur_item.setSurveyName(cursor_all.getString(3));
                    sur_item.setDateCreated(cursor_all.getLong(4));
                    sur_item.setRequireEmail(cursor_all.getInt(5));
                    sur_item.setDescription(cursor_all.getString(6));
                    
                    // CURRENT_ACTIVE_SURVEY is filled by getSettings; before that runs, the
                    // comparison uses whatever value Utils starts with.
                    if (sur_item.getId() == Utils.CURRENT_ACTIVE_SURVEY) {
                        sur_item.setActive(true);
                    } else {
                        sur_item.setActive(false);
                    }
                    
                    list_survey.add(sur_item);
                    cursor_all.moveToNext();
                }
                
            }
            
            cursor_all.close();
            
            return list_survey;
            
        }
        
        /**
         * Returns a blank SurveyItem, not null, when no row has this id; the loop writes into the
         * same object, so if several rows matched, the last row's values would remain.
         */
        public SurveyItem getSurveyItemWithId(int id) {
            String sql = "SELECT (SELECT COUNT() FROM tblQuestion WHERE tblQuestion.surveyId = "
                    + id + ") AS totalquestion, * FROM tblSurvey WHERE tblSurvey.id = " + id;
            Cursor cursor = myDatabase.rawQuery(sql, null);
            SurveyItem surveyitem = new SurveyItem();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                for(int i=0; i < cursor.getCount(); i++) {
                    surveyitem.setTotalQuestion(cursor.getInt(0));
                    surveyitem.setId(cursor.getInt(1));
                    surveyitem.setSurveyName(cursor.getString(3));
                    surveyitem.setDateCreated(cursor.getLong(4));
                    surveyitem.setRequireEmail(cursor.getInt(5));
                    surveyitem.setDescription(cursor.getString(6));
                    
                    if (surveyitem.getId() == Utils.CURRENT_ACTIVE_SURVEY) {
                        surveyitem.setActive(true);
                    } else {
                        surveyitem.setActive(false);
                    }
                    
                    cursor.moveToNext();
                }
                
            }
            
            cursor.close();
            
            return surveyitem;
        }
        
        /**
         * Runs one question query, then one answer query per question, so a survey with 10
         * questions costs 11 queries. Question columns used are 0 (id), 2 (sortOrder) and 3
         * (text).
         */
        public Vector<QuestionItem> getQuestionList(int surveyid) {
            Vector<QuestionItem> list_question = new Vector<QuestionItem>();
            
            String sql = "SELECT * FROM tblQuestion WHERE surveyId = " + surveyid + " ORDER BY sortOrder";
            
            Cursor cursor = myDatabase.rawQuery(sql, null);
                
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    
                    for (int k = 0; k < cursor.getCount(); k++) {
                        QuestionItem ques_item = new QuestionItem();
                        
                        ques_item.setQuestionId(cursor.getInt(0));
                        ques_item.setSortOrder(cursor.getInt(2));
                        ques_item.setQuestion(cursor.getString(3));
                        
                        
                        String sql_answer = "SELECT * FROM tblAnswer WHERE questionId = "
                                + ques_item.getQuestionId() + " ORDER BY sortOrder";
                        
                        Cursor cursor_answer = myDatabase.rawQuery(sql_answer, null);
                        
                        // A question with no answers gets no setListAnswer call and keeps whatever
                        // list a new QuestionItem starts with.
                        if (cursor_answer.getCount() > 0) {
                            ArrayList<AnswerItem> ListAnswer = new ArrayList<AnswerItem>();

                                cursor_answer.moveToFirst();
                                for (int j = 0; j < cursor_answer.getCount(); j++) {
                                    AnswerItem ans_item = new AnswerItem();

                                    ans_item.setId(cursor_answer.getInt(0));
                                    ans_item.setAnswer(cursor_answer.getString(3));
                                    // Titles take a letter from Utils.KeyAlphabet by position; for
                                    // example, the third answer (j = 2) gets "Answer " plus
                                    // KeyAlphabet[2], and any answer past the array's length gets
                                    // the bare title "Answer".
                                    if (j >= Utils.KeyAlphabet.length) {
                                        ans_item.setAnswerTitle("Answer");
                                    } else {
                                        ans_item.setAnswerTitle("Answer " + Utils.KeyAlphabet[j]);
                                    }
                                    ListAnswer.add(ans_item);
                                    
                                    cursor_answer.moveToNext();
                                }
                                
                                ques_item.setListAnswer(ListAnswer);
                        }
                        
                        cursor_answer.close();
                        list_question.add(ques_item);
                        cursor.moveToNext();
                    }
                    
                }
                
            cursor.close();
            return list_question;
        }
        
        /**
         * Same queries as getQuestionList, but the text is formatted for showing results: each
         * question gets its 1-based position, so k = 0 gives "1. " plus the text.
         */
        public Vector<QuestionItem> getQuestionListResult(int surveyid) {
            Vector<QuestionItem> list_question = new Vector<QuestionItem>();
            
            String sql = "SELECT * FROM tblQuestion WHERE surveyId = " + surveyid + " ORDER BY sortOrder";
            
            Cursor cursor = myDatabase.rawQuery(sql, null);
                
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    
                    for (int k = 0; k < cursor.getCount(); k++) {
                        QuestionItem ques_item = new QuestionItem();
                        
                        ques_item.setQuestionId(cursor.getInt(0));
                        ques_item.setSortOrder(cursor.getInt(2));
                        ques_item.setQuestion((k + 1) + ". " + cursor.getString(3));
                        
                        
                        String sql_answer = "SELECT * FROM tblAnswer WHERE questionId = "
                                + ques_item.getQuestionId() + " ORDER BY sortOrder";
                        
                        Cursor cursor_answer = myDatabase.rawQuery(sql_answer, null);
                        
                        if (cursor_answer.getCount() > 0) {
                            ArrayList<AnswerItem> ListAnswer = new ArrayList<AnswerItem>();
                            
                            cursor_answer.moveToFirst();
                            for (int j = 0; j < cursor_answer.getCount(); j++) {
                                AnswerItem ans_item = new AnswerItem();

                                ans_item.setId(cursor_answer.getInt(0));
                                // The raw answer text goes to AnswerNotKey so it survives the
                                // letter prefix added to Answer below.
                                ans_item.setAnswerNotKey(cursor_answer.getString(3));
                                if (j >= Utils.KeyAlphabet.length) {
                                    ans_item.setAnswerTitle("Answer");
                                    // Past the end of KeyAlphabet, the prefix has no letter: " . "
                                    // plus the text.
                                    ans_item.setAnswer(" . " + cursor_answer.getString(3));
                                } else {
                                    ans_item.setAnswer(Utils.KeyAlphabet[j] + ". " + cursor_answer.getString(3));
                                    ans_item.setAnswerTitle("Answer " + Utils.KeyAlphabet[j]);
                                }
                                ListAnswer.add(ans_item);

                                cursor_answer.moveToNext();
                            }
                                
                            ques_item.setListAnswer(ListAnswer);
                        }
                        
                        cursor_answer.close();
                        list_question.add(ques_item);
                        cursor.moveToNext();
                    }
                    
                }
                
            cursor.close();
            return list_question;
        }
        
        /**
         * Returns a blank QuestionItem when no question has this id. Answers are looked up with
         * the argument id, which equals the matched row's id.
         */
        public QuestionItem getQuestionItem(int id) {
            QuestionItem ques_item = new QuestionItem();
            
            String sql = "SELECT * FROM tblQuestion WHERE id = " + id + " ORDER BY sortOrder";
            
            Cursor cursor = myDatabase.rawQuery(sql, null);
                
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    
                    for (int k = 0; k < cursor.getCount(); k++) {
                        
                        ques_item.setQuestionId(cursor.getInt(0));
                        ques_item.setSortOrder(cursor.getInt(2));
                        ques_item.setQuestion(cursor.getString(3));
                        
                        
                        String sql_answer = "SELECT * FROM tblAnswer WHERE questionId = "
                                + id + " ORDER BY sortOrder";
                        
                        Cursor cursor_answer = myDatabase.rawQuery(sql_answer, null);
                        
                        if (cursor_answer.getCount() > 0) {
                            ArrayList<AnswerItem> ListAnswer = new ArrayList<AnswerItem>();

                                cursor_answer.moveToFirst();
                                for (int j = 0; j < cursor_answer.getCount(); j++) {
                                    AnswerItem ans_item = new AnswerItem();

                                    ans_item.setId(cursor_answer.getInt(0));
                                    ans_item.setAnswer(cursor_answer.getString(3));
                                    if (j >= Utils.KeyAlphabet.length) {
                                        ans_item.setAnswerTitle("Answer");
                                    } else {
                                        ans_item.setAnswerTitle("Answer " + Utils.KeyAlphabet[j]);
                                    }
                                    ListAnswer.add(ans_item);

                                    cursor_answer.moveToNext();
                                }
                                
                                ques_item.setListAnswer(ListAnswer);
                        }
                        
                        cursor_answer.close();
                        cursor.moveToNext();
                    }
                    
                }
                
            cursor.close();
            return ques_item;
        }
        
        /**
         * Builds answers for one question with the raw text in AnswerNotKey and the lettered text
         * in Answer, e.g. the first answer becomes KeyAlphabet[0] + ". " + text; no titles are set
         * here.
         */
        public ArrayList<AnswerItem> getAnswerList(int idquestion) {
            ArrayList<AnswerItem> list_answer = new ArrayList<AnswerItem>();

            String sql_answer = "SELECT * FROM tblAnswer WHERE questionId = "
                    + idquestion + " ORDER BY sortOrder";

            Cursor cursor_answer = myDatabase.rawQuery(sql_answer, null);

            if (cursor_answer.getCount() > 0) {
                cursor_answer.moveToFirst();

                for (int j = 0; j < cursor_answer.getCount(); j++) {
                    AnswerItem ans_item = new AnswerItem();

                    ans_item.setId(cursor_answer.getInt(0));
                    ans_item.setAnswerNotKey(cursor_answer.getString(3));
                    ans_item.setAnswer(Utils.KeyAlphabet[j] + ". " + cursor_answer.getString(3));

                    list_answer.add(ans_item);

                    cursor_answer.moveToNext();
                }
            }
            
            cursor_answer.close();

            return list_answer;
        }
        
        /**
         * Persists a drag from adapter position from to position to by rewriting sortOrder. This
         * assumes the adapter still holds the order from before the move and that each question's
         * sortOrder equals its adapter position.
         */
        public void UpdateSortOrderQuestion(QuestionAdapter adapter, int from, int to) {
           
           int i;
           // Moving up, e.g. from = 4 and to = 1: items at positions 1, 2 and 3 get sortOrder 2, 3
           // and 4, then the item at 4 gets 1.
           if (from > to) {
               for (i = to; i < from; i++) {
                    String sql2 = "UPDATE tblQuestion SET sortOrder = "
                            + (i + 1) + " WHERE id = " + adapter.getItem(i).getQuestionId();
                    myDatabase.execSQL(sql2);
               }
               String sql = "UPDATE tblQuestion SET sortOrder = "
                        + to + " WHERE id = " + adapter.getItem(from).getQuestionId();
               myDatabase.execSQL(sql);
           } else {
               // Moving down, e.g. from = 1 and to = 3: items at 2 and 3 get sortOrder 1 and 2,
               // then the item at 1 gets 3. With from == to this loop is skipped, and the item is
               // written back at its own position.
               for (i = from + 1; i <= to; i++) {
                    String sql2 = "UPDATE tblQuestion SET sortOrder = "
                            + (i - 1) + " WHERE id = " + adapter.getItem(i).getQuestionId();
                    myDatabase.execSQL(sql2);
               }

                String sql = "UPDATE tblQuestion SET sortOrder = "
                        + to + " WHERE id = " + adapter.getItem(from).getQuestionId();
                myDatabase.execSQL(sql);
           }
           
            String sqlaa = "SELECT * FROM tblQuestion WHERE surveyId = 1 ORDER BY sortOrder";
            Cursor cursor = myDatabase.rawQuery(sqlaa, null);
                
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    
                    for (int k = 0; k < cursor.getCount(); k++) {
                        cursor.moveToNext();
                    }
                    
                }
                
            cursor.close();
       }
        
        /**
         * The answer text is bound as a parameter; the two integers are concatenated into the SQL.
         */
        public void insert_answer(String answer, int questionid, int sort) {
            String sql = "INSERT INTO tblAnswer (questionId, sortOrder, answer) VALUES ("
                            + questionid + ", " + sort + ", ?)";
            myDatabase.execSQL(sql, new String[]{answer});
        }
        
        /**
         * Writes the text and position together; the text is bound, while sort and id are
         * concatenated.
         */
        public void update_question(String questiontext, int id, int sort) {
            String sql = "UPDATE tblQuestion SET question = ?, sortOrder = "
                            + sort + " WHERE id = " + id;
            myDatabase.execSQL(sql, new String[]{questiontext});
        }
        public void update_sort_question(int id, int sort) {
            String sql = "UPDATE tblQuestion SET sortOrder = "
                            + sort + " WHERE id = " + id;
            myDatabase.execSQL(sql);
        }
        
        /**
         * The new row's id is assigned by SQLite; getQuestionIdLastInSurvey reads back the highest
         * question id for the survey.
         */
        public void insert_question(int surveyid, int sortOrder, String questiontext) {
           String sql = "INSERT INTO tblQuestion (surveyId, sortOrder, question) VALUES ("
                            + surveyid + ", " + sortOrder + ", ?)";
           myDatabase.execSQL(sql, new String[]{questiontext});
        }
        
        //lấy id cuả questin cuối cùng trong một survey
        public int getQuestionIdLastInSurvey (int surveyId) {
            // Takes column 0 (id) of the survey's highest-id question, and stays 0 when the survey
            // has no questions.
            int IdLast = 0;
            
            String sql = "SELECT * FROM tblQuestion WHERE surveyId = "
                            + surveyId + " ORDER BY id DESC LIMIT 1";
            Cursor cursor = myDatabase.rawQuery(sql, null);

                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {

                        IdLast = cursor.getInt(0);

                        cursor.moveToNext();

                    }

                }
                
            cursor.close();
                
            return IdLast;
        }
        
        public int getSurveyIdLast() {
            // Highest survey id in tblSurvey, or 0 for an empty table.
            int IdLast = 0;
            
            String sql = "SELECT * FROM tblSurvey ORDER BY id DESC LIMIT 1";
            Cursor cursor = myDatabase.rawQuery(sql, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {

                        IdLast = cursor.getInt(0);

                        cursor.moveToNext();

                    }

                }
                
            cursor.close();
                
            return IdLast;
        }
        
        
        /**
         * Binds name and description as parameters; the require flag and id are concatenated, and
         * dateCreated is left unchanged.
         */
        public void updateSurvey(int id, String name, int require, String des) {
            String sql = "UPDATE tblSurvey SET name = ?, requireEmail = "
                            + require + ",description = ? WHERE id = " + id;
            myDatabase.execSQL(sql, new String[]{name, des});
        }
        
        /**
         * Removes the tblSurvey row alone; Delete_Survey also clears the survey's questions,
         * answers and choices.
         */
        public void deleteSurvey(int id) {
            String sql = "DELETE FROM tblSurvey WHERE id = " + id;
            myDatabase.execSQL(sql);
        }
        
        public void insertSurvey(String name, long date, int require, String des) {
            String sql = "INSERT INTO tblSurvey (name, dateCreated, requireEmail, description)"
                            + " VALUES (?, " + date + ", " + require + ",?)";
            myDatabase.execSQL(sql, new String[]{name, des});
        }
        
        //lay thong tin cai dat: id survey dang active, mat khau admin, cau hoi va tra loi bao mat
        public void getSettings () {
            // Rows are mapped by their position in the result, not by id: the first row gives the
            // active survey id, the second the admin password, the third the security question and
            // the fourth its answer, each from column 2. Rows past the fourth are ignored. The
            // writers address these rows as ids 1 to 4.
            String sql = "SELECT * FROM tblSetting";
            Cursor cursor = myDatabase.rawQuery(sql, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {

                    switch (i) {
                        case 0:
                            Utils.CURRENT_ACTIVE_SURVEY = cursor.getInt(2);
                            break;
                        case 1:
                            Utils.ADMIN_PASSWORD = cursor.getString(2);
                            break;
                        case 2:
                            Utils.SECURITY_QUESTION = cursor.getString(2);
                            break;
                        case 3:
                            Utils.SECURITY_ANSWER = cursor.getString(2);
                            break;
                        default:
                            break;
                    }

                    cursor.moveToNext();

                }

            }
                
            cursor.close();
        }
        
        
        public void updateActiveSurvey(int id) {
            // Writes setting row 1, which getSettings reads back as CURRENT_ACTIVE_SURVEY; the
            // value held in Utils does not change until getSettings runs again or the caller sets
            // it.
            String sql = "UPDATE tblSetting SET value = "
                            + id + " WHERE id = 1";
            myDatabase.execSQL(sql);
        }
        //thêm email user
        public void insertUser(String name, String email) {
            // Both values are bound as parameters; LastUserId then gives the new row's id.
            String sql = "INSERT INTO tblUser (name, email) VALUES (?, ?)";
            myDatabase.execSQL(sql, new String[]{name, email});
        }
        
        //lay id user cuoi cung
        public int LastUserId () {
            // Column 0 of the highest-id user, or 0 when tblUser is empty.
            int IdLast = 0;
            
            String sql = "SELECT * FROM tblUser ORDER BY id DESC LIMIT 1";
            Cursor cursor = myDatabase.rawQuery(sql, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {

                        IdLast = cursor.getInt(0);

                        cursor.moveToNext();

                    }

                }
                
            cursor.close();
                
            return IdLast;
        }
        //them vao tblUserChoice
        public void insertUserChoise (int userid, int surveyid, int questionid, int answerid) {
            // Stores one row per question a user answered, linking user, survey, question and
            // chosen answer by id.
            String sql = "INSERT INTO tblUserChoice (userId, surveyId, questionId, answerId)"
                            + " VALUES (" + userid + ", " + surveyid + ", " + questionid + ", "
                            + answerid + ")";
            myDatabase.execSQL(sql);
        }
        
        public boolean checkEmailAddress (int surveyId, String email) {
            // True when a user with exactly this email (SQLite's default text comparison is
            // case-sensitive) has at least one recorded choice in the survey.
            boolean bool = false;
            String sql = "SELECT DISTINCT tblUser.name FROM tblUser"
                    + " INNER JOIN tblUserChoice ON tblUser.id = tblUserChoice.userId"
                    + " WHERE tblUserChoice.surveyId = " + surveyId + " AND tblUser.email = ?";
            Cursor cursor = myDatabase.rawQuery(sql, new String[]{email});

                if (cursor.getCount() > 0) {
                   bool = true;
                }
                cursor.close();
            return bool;
        }
        
        public int getTotal_User_Choise(int questionid) {
            // Counts choice rows for the question, grouped by survey, and keeps the first group's
            // count; the result is 0 when nobody answered. Rows are counted, not distinct users.
            int total = 0;
            
           String sql = "SELECT COUNT(userId) FROM tblUserChoice WHERE questionId = "
                           + questionid + " GROUP BY surveyId";
           Cursor cursor = myDatabase.rawQuery(sql, null);

               if (cursor.getCount() > 0) {
                   cursor.moveToFirst();
                   total = cursor.getInt(0);
               }

           cursor.close();
                
            return total;
        }
        
        public ArrayList<AnswerResultItem> getListAnswerResult (int questionId) {
            // Yields one item per chosen answer id with the number of choice rows naming it;
            // answers nobody picked get no item. Example: picks of 7, 7 and 9 give (7, 2) and (9,
            // 1).
            ArrayList<AnswerResultItem> list = new ArrayList<AnswerResultItem>();
            
            String sql = "SELECT answerId, count(answerId) FROM tblUserChoice"
                + " LEFT JOIN tblQuestion ON tblUserChoice.questionId = tblQuestion.id "
                    + "WHERE questionId = " + questionId + " GROUP BY answerId";
            Cursor cursor = myDatabase.rawQuery(sql, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                        AnswerResultItem item = new AnswerResultItem();
                        
                        item.setId(cursor.getInt(0));
                        item.setTotalChoise(cursor.getInt(1));
                        list.add(item);
                        cursor.moveToNext();
                    }
                }
                
            cursor.close();
            
            return list;
        }
        
        public void Delete_Survey (int id) {
            // Order matters: the answer delete finds answers through tblQuestion.surveyId, so it
            // must run before the questions are deleted. Rows in tblUser are not removed.
            String sql = "DELETE FROM tblSurvey WHERE id = " + id;
            myDatabase.execSQL(sql);
            
            sql = "DELETE FROM tblAnswer WHERE tblAnswer.id IN (SELECT tblAnswer.id"
                    + " FROM tblAnswer LEFT JOIN tblQuestion ON tblAnswer.questionId"
                    + " = tblQuestion.id WHERE tblQuestion.surveyId = " + id + ")";
            myDatabase.execSQL(sql);
            
            sql = "DELETE FROM tblQuestion WHERE surveyId = " + id;
            myDatabase.execSQL(sql);
            
            sql = "DELETE FROM tblUserChoice WHERE surveyId = " + id;
            myDatabase.execSQL(sql);
            
        }
        
        public void Delete_Question (int id) {
            // Choices are removed first because the EXISTS subquery needs the question row to
            // still exist; if no question has this id, no choices are deleted.
            String sql = "DELETE FROM tblUserChoice WHERE EXISTS (SELECT * FROM tblQuestion"
                    + " WHERE tblUserChoice.questionId = tblQuestion.id AND tblQuestion.id = " + id + ")";
            myDatabase.execSQL(sql);
            
            sql = "DELETE FROM tblQuestion WHERE id = " + id;
            myDatabase.execSQL(sql);
            
            sql = "DELETE FROM tblAnswer WHERE questionId = " + id;
            myDatabase.execSQL(sql);
        }
        
        public void Delete_Answer (int id) {
            // Deletes the answer's choices while the answer row still exists for the EXISTS check,
            // then deletes the answer itself.
            String sql = "DELETE FROM tblUserChoice WHERE EXISTS (SELECT * FROM tblAnswer"
                    + " WHERE tblUserChoice.answerId = tblAnswer.id AND tblAnswer.id = " + id + ")";
            myDatabase.execSQL(sql);
           
            sql = "DELETE FROM tblAnswer WHERE id = " + id;
            myDatabase.execSQL(sql);
        }
        
        public void Update_Answer (int id, String answer, int sortOrder) {
            // The text is bound; sortOrder and id are concatenated.
            String sql = "UPDATE tblAnswer SET answer = ? , sortOrder = " + sortOrder + " WHERE id = " + id;
            myDatabase.execSQL(sql, new String[]{answer});
        }
        
        public void insert_password (String password, String question, String answer) {
            // Updates existing setting rows 2, 3 and 4 rather than inserting, so if a row is
            // missing its value is not stored; getSettings reads them back by position.
            String sql = "UPDATE tblSetting SET value = ? WHERE id = 2";
            myDatabase.execSQL(sql, new String[]{password});
            
            sql = "UPDATE tblSetting SET value = ? WHERE id = 3";
            myDatabase.execSQL(sql, new String[]{question});
            
            sql = "UPDATE tblSetting SET value = ? WHERE id = 4";
            myDatabase.execSQL(sql, new String[]{answer});
        }
        
        public boolean checkAnswerInChoice (int id) {
            
            boolean result = false;
            String sql = "SELECT * FROM tblUserChoice WHERE answerId = " + id;
            Cursor cursor = myDatabase.rawQuery(sql, null);
            
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
            
            return result;
        }
        
        public boolean checkQuestionInChoice (int id) {
            
            boolean result = false;
            String sql = "SELECT * FROM tblUserChoice WHERE questionId = " + id;
            Cursor cursor = myDatabase.rawQuery(sql, null);
            
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
            
            return result;
        }
        
        public ArrayList<String> getUserToEmailResult (int surveyId) {
            ArrayList<String> list = new ArrayList<String>();
            // The WHERE on b drops users with no choice in the survey, so the LEFT JOIN returns
            // the same rows as an inner join; GROUP BY a.id gives each user one line.
            String sql = "SELECT a.name, a.email FROM tblUser a LEFT JOIN tblUserChoice b ON a.id = b.userId"
                    + " WHERE b.surveyId = " + surveyId + " GROUP BY a.id";
            Cursor cursor = myDatabase.rawQuery(sql, null);
            // On an empty result moveToFirst returns false, the loop runs zero times, and the list
            // comes back empty.
            cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {

                    String email = "";

                    // An empty email is shown as "N/a", so the first user with no email reads "1.
                    // Name: " plus the name, then " / Email: N/a".
                    if (cursor.getString(1).equals("")) {
                        email = "N/a";
                    } else {
                        email = cursor.getString(1);
                    }

                    String user = (i + 1) + ". Name: " + cursor.getString(0) + " / Email: " + email;

                    list.add(user);

                    cursor.moveToNext();
                }
            
            cursor.close();
            
            return list;
        }
        
        public int getTotalUserResult (int surveyId) {
            // An aggregate without GROUP BY returns exactly one row, so moveToFirst always finds
            // it, and the method returns 0 for a survey with no choices.
            String sql = "SELECT COUNT(DISTINCT userId) AS totaluser FROM tblUserChoice WHERE surveyId = " + surveyId;
            Cursor cursor = myDatabase.rawQuery(sql, null);
            cursor.moveToFirst();
            
            int total = cursor.getInt(0);
            
            cursor.close();
            
            return total;
        }
}
