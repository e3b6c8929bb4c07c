// Stand-in for React Native's BaseJavaModule (com.facebook.react.bridge): the base of the Java modules.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
