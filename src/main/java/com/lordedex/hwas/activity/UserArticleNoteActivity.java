/*
 * Displays the user article note layout and adds no behaviour beyond setting that content view on
 * creation.
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lordedex.hwas.R;

public class UserArticleNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_article_note);
    }
}
