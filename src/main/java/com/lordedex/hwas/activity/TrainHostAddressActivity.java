/*
 * Displays the activity_train_host_address layout with no further logic, as a plain
 * AppCompatActivity rather than BaseActivity.
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lordedex.hwas.R;

public class TrainHostAddressActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_host_address);
    }
}
