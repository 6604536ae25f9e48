/*
 * Binds each filter entry to a two-line, padded text button and reports taps to a select listener
 * with the filter type and the tapped row position. The button's selected state is taken from the
 * entry's anonymous flag. Each bound TextView is kept in a list, so a tap can clear the selection
 * on all of them and select only the tapped one, which makes the grid single-choice.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.CommentList;
import cn.garrora.zq.ui.near.DynamicFilterActivity;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DynamicFilterAdapter extends CommonAdapter<CommentList.CommentEntry> {
    private Context context;
    private DynamicFilterActivity.FilterSelectListener filterListener;
    private int filterType;
    /**
     * TextViews bound by convert; the click handler walks this list to clear every selection
     * before marking the tapped one.
     */
    private List<TextView> textViews;

    public DynamicFilterAdapter(Context context, List<CommentList.CommentEntry> items, int itemViewId, int filterType, DynamicFilterActivity.FilterSelectListener filterListener) {
        super(context, items, itemViewId);
        this.context = context;
        this.filterListener = filterListener;
        this.filterType = filterType;
        textViews = new ArrayList<>();
    }

    @Override
    public void convert(final CommonViewHolder holder, final CommentList.CommentEntry entry) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relativeLayout);
        int bottomPadding = (int) context.getResources().getDimension(R.dimen.space15);
        // Padding is applied on the right and bottom only, so neighbouring items get a gap between
        // them without an offset on the left or top edge.
        relativeLayout.setPadding(0, 0, bottomPadding, bottomPadding);

        final TextView textView = (TextView) holder.getView(R.id.textView);
        textViews.add(textView);
        int padding = (int) context.getResources().getDimension(R.dimen.space4);
        textView.setPadding(0, padding, 0, padding);
        textView.setLines(2);
        textView.setText(entry.getUser().getUserName());
        textView.setBackgroundResource(R.drawable.bg_btn_filter_dynamic_near);
        // The entry's anonymous flag is reused as the "selected" state of the button.
        textView.setSelected(entry.isAnonymous());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first; the position is read from the holder at click time,
                // so it matches the row the view currently shows.
                filterListener.onSelect(filterType, holder.getPosition());
                // Clearing all buttons and then selecting the tapped one gives single selection
                // among the bound buttons.
                for (TextView textView : textViews) {
                    textView.setSelected(false);
                }
                textView.setSelected(true);
            }
        });
    }

}
