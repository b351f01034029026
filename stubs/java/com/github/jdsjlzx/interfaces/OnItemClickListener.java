// Stand-in for LRecyclerView 1.2.x (com.github.jdsjlzx) OnItemClickListener: clicks on the rows
// of the wrapped adapter, with the wrapped adapter's position.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
