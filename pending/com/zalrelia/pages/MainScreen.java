package com.zalrelia.pages;

import com.zalrelia.MainActivity;

public class MainScreen {
    public final MainActivity activity;

    public MainScreen(MainActivity activity) {
        this.activity = activity;
    }
}
