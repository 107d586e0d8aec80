package com.callavex.women.salawar.photo.suit.salactivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.callavex.women.salawar.photo.suit.R;

/** The game screen that the start screen's fourth card opens. */
public class SalGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate to run first. After it, only the window title is set.
        super.onCreate(savedInstanceState);
        setTitle(R.string.game);
    }
}
