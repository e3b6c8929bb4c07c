package com.miraria.mailapp;

/**
 * The app's base activity; one with {@link common.BaseActivity}.
 */
public class BaseActivity extends common.BaseActivity {
}
