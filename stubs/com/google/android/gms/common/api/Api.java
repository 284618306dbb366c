// Stand-in for Google Play services' API key, typed by the options it takes.
package com.google.android.gms.common.api;

public class Api<O> {
}
