package cn.garrora.zq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.CommentList;
import cn.garrora.zq.ui.near.PeopleFilterActivity;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PeopleFilterItemAdapter extends CommonAdapter<CommentList.CommentEntry> {
    private Context context;
    private int position;
    private PeopleFilterActivity.ItemCheckListener selectListener;
    private List<TextView> textViews;
    /**
     * True when this list is the collapsed form whose item at position 11 is the expand marker.
     */
    private boolean expanded;

    public PeopleFilterItemAdapter(Context context, List<CommentList.CommentEntry> entries, int itemViewId, int position, PeopleFilterActivity.ItemCheckListener selectListener, boolean expanded) {
        super(context, entries, itemViewId);
        this.context = context;
        this.position = position;
        this.selectListener = selectListener;
        this.expanded = expanded;
        textViews = new ArrayList<>();
    }

    @Override
    public void convert(final CommonViewHolder holder, final CommentList.CommentEntry entry) {

        final TextView textView = (TextView) holder.getView(R.id.textView);
        textViews.add(textView);

        // The marker entry is added as the twelfth item by SkillFilterAdapter for collapsed
        // groups.
        if (entry.getUser().getUserName().equals("\ufe40")) {
            // The text is space, marker, space; the span over index 1 to 2 replaces the marker
            // with a 32x19 arrow drawable aligned to the baseline.
            SpannableString spanString = new SpannableString(" \ufe40 ");
            DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable drawable = context.getResources().
                            getDrawable(R.drawable.btn_disclosure_arrow);
                    drawable.setBounds(0, 0, 32, 19);
                    return drawable;
                }
            };
            spanString.setSpan(span, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);
        } else {
            textView.setText(entry.getUser().getUserName());
        }
        textView.setBackgroundResource(R.drawable.bg_btn_filter_people_near);
        textView.setSelected(entry.isAnonymous());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value the entry would take after this tap: the inverse of its current flag.
                boolean checked = entry.isAnonymous() ? false : true;
                // In a collapsed list, position 11 is the marker, so the listener is asked to
                // expand (moreClick true) and nothing is toggled.
                if (expanded && holder.getPosition() == 11) {
                    selectListener.onItemChecked(holder.getPosition(), expanded, false);
                } else {
                    // The listener's answer is read in opposite ways: a selection is applied only
                    // when the listener returns true, and a deselection only when it returns
                    // false.
                    if (checked) {
                        if (selectListener.onItemChecked(holder.getPosition(), false, checked)) {
                            entry.setAnonymous(checked);
                            textView.setSelected(checked);
                        }
                    } else {
                        if (!selectListener.onItemChecked(holder.getPosition(), false, checked)) {
                            entry.setAnonymous(checked);
                            textView.setSelected(checked);
                        }
                    }
                }

            }
        });
    }


}
