/*
 * RecyclerView that reports which item a context menu belongs to. When a child asks to show a
 * context menu, the view looks up the child's adapter position and item id and stores them in an
 * ItemContextMenuInfo. It then lets the normal menu flow continue, and that flow reads the stored
 * object back through getContextMenuInfo.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {

    public static class ItemContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public ItemContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }

        public final int position;
        public final long id;
    };

    private ItemContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int longPressPosition = getChildAdapterPosition(originalView);

        // A view that is no longer bound to an adapter position gives a negative value, so no menu
        // is shown.
        if (longPressPosition >= 0) {
            final long longPressId = getAdapter().getItemId(longPressPosition);
            mContextMenuInfo = new ItemContextMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }

        return false;
    }
}
