/* Stand-in for the DialogPlus library (older API the app calls): content holder that shows the dialog's adapter as a grid with a given number of columns. */
package com.orhanobut.dialogplus;

public class GridHolder {

    final int columnNumber;

    public GridHolder(int columnNumber) {
        this.columnNumber = columnNumber;
    }
}
