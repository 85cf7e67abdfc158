// Stand-in for the Crashlytics SDK kit: reports nothing.
package com.crashlytics.android;

/**
 * Has no members, unlike the real kit, which offers static calls such as logException.
 */
public class Crashlytics {
}
