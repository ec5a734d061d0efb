// Stand-in for the AlertView library's click listener (no registry serves that library).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position: -1 for the cancel button, then the destructive buttons from 0, then the others. */
    void onItemClick(Object o, int position);
}
