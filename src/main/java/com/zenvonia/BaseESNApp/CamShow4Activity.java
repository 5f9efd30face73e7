/*
 * Builds a 2x2 grid in code and fills its cells in row order from the first four cameras of
 * P2PCamManager. With fewer cameras, the remaining cells stay blank.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;

import java.util.List;

/** Four-way view: the first four stored cameras, each with its name and state, in a 2x2 grid. */
public class CamShow4Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(2);
        List<P2PCam> cams = P2PCamManager.getInstance().cams;
        for (int i = 0; i < 4; i++) {
            TextView cell = new TextView(this);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundColor(0xff202020);
            cell.setTextColor(Color.WHITE);
            if (i < cams.size()) cell.setText(cams.get(i).getName() + "\n" + cams.get(i).getStatusText());
            // Cell i goes to row i/2 and column i%2, so cell 3 is bottom right. Weight 1 in both
            // specs and a zero width and height make the cells share the grid equally.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(i / 2, 1f), GridLayout.spec(i % 2, 1f));
            lp.width = lp.height = 0;
            lp.setMargins(2, 2, 2, 2);
            grid.addView(cell, lp);
        }
        setContentView(grid);
    }
}
