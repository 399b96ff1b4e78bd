package com.lornevia.mindnotion.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lornevia.mindnotion.fragment.VerifyOTPFragment;

/**
 * The app's start: signing in with a phone number and a one-time code, or going on as a guest.
 * The fragment opens HomeActivity and finishes this screen.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        getSupportActionBar().setTitle("Sign In");
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, VerifyOTPFragment.newInstance());
            transaction.commit();
        }
    }
}
