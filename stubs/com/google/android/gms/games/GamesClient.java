// Stand-in for Google Play services' games client (not served): it keeps where its pop-ups are to show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public int gravityForPopups;
    public View viewForPopups;

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
