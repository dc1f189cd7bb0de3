/*
 * Stand-in for the AppBrain SDK's AdId, which no registry serves here: the placement that the app
 * names.
 */
package com.appbrain;

public enum AdId {
    HOME_SCREEN
}
