package com.lornevia.mindnotion.activity;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen of sections in one container, switched from a bottom navigation whose menu the screen
 * gives, in the pattern of TournamentDetailsActivity. The action bar shows the section's title.
 */
public abstract class SectionsActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    /** Lays out the container and the navigation with the given menu, and opens its first item. */
    protected void setUpSections(int menuRes, Bundle savedInstanceState) {
        setContentView(R.layout.activity_sections);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.sectionNavigation);
        navigation.inflateMenu(menuRes);
        navigation.setOnNavigationItemSelectedListener(this);
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(navigation.getMenu().getItem(0).getItemId());
        }
    }

    protected void showSection(String title, Fragment fragment) {
        getSupportActionBar().setTitle(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sectionContainer, fragment);
        transaction.commit();
    }
}
