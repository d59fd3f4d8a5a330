/* Stand-in for React Native's bridge (com.facebook.react), whose native libraries cannot run here: only the members
   this app calls. */
package com.facebook.react.bridge;

/** A module that JavaScript reaches by its name. */
public interface NativeModule {
    String getName();
}
