// Stand-in for React Native's ViewGroupManager (com.facebook.react.uimanager): a ViewManager of a view group.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
