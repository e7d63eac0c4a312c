/*
 * At process start, builds the app-wide DatabaseHelper in a static field, then calls
 * CreateDataBase, openDataBase and getSettings in that order. An IOException is printed and
 * startup carries on.
 */
package com.talbevan.app.survey;

import android.app.Application;

import com.talbevan.app.survey.database.DatabaseHelper;

import java.io.IOException;

public class SurveyApplication extends Application {

    /**
     * Application.onCreate runs before any activity's onCreate, so activities such as
     * StartSurveyActivity can read this field directly.
     */
    public static DatabaseHelper dbHelper;

    @Override
    public void onCreate() {

        super.onCreate();

        dbHelper = new DatabaseHelper(this);

        try {
            dbHelper.CreateDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            dbHelper.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        dbHelper.getSettings();

    }

}
