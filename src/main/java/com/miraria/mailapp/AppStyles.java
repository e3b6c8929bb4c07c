package com.miraria.mailapp;

/** The app's R groups under the names the React Native views use. */
public class AppStyles {
    public static class Styleable extends R.styleable {
    }
}
