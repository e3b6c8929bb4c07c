// Stand-in for React Native's ReactApplication (com.facebook.react): the application React Native asks for
// its host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
