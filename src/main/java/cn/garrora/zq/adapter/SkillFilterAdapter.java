/*
 * Each row is a skill group (CommentList) with a title and a nested grid of its tags, bound
 * through PeopleFilterItemAdapter. A group flagged hasMore shows its first 11 entries plus a
 * marker entry; tapping the marker swaps in a grid of all entries. The nested adapter's listener
 * passes each toggle on to TagCheckListener. When that listener declines a new selection, the
 * selections across all groups are counted: five already selected blocks the tap, and fewer are
 * all cleared so that only the new tag stays selected.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.CommentList;
import cn.garrora.zq.entity.UserRef;
import cn.garrora.zq.ui.near.PeopleFilterActivity;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SkillFilterAdapter extends CommonAdapter<CommentList> {
    private Context context;
    private PeopleFilterActivity.TagCheckListener filterListener;
    /**
     * The same list given to the superclass; it is scanned across all groups when counting
     * selections.
     */
    private List<CommentList> skills;


    public SkillFilterAdapter(Context context, List<CommentList> skills, int itemViewId, PeopleFilterActivity.TagCheckListener filterListener) {
        super(context, skills, itemViewId);
        this.context = context;
        this.filterListener = filterListener;
        this.skills = skills;
    }

    @Override
    public void convert(final CommonViewHolder holder, final CommentList skill) {
        holder.setText(R.id.skillTextView, skill.getTitle());
        final GridView grid = (GridView) holder.getView(R.id.filterGridView);
        // 去掉点击时的选中背景
        grid.setSelector(new ColorDrawable(0));
        List<CommentList.CommentEntry> displayList = new ArrayList<>();

        // A group flagged hasMore is expected to have at least 11 entries, since indexes 0 to 10
        // are read without a bounds check.
        if (skill.isHasMore()) {
            for (int i = 0; i < 11; i++) {
                displayList.add(skill.getEntries().get(i));
            }
            // Marker entry with id 0, not selected. It lands at position 11, which
            // PeopleFilterItemAdapter treats as the expand control.
            displayList.add(new CommentList.CommentEntry(new UserRef(0, "\ufe40"), false));
        } else {
            for (CommentList.CommentEntry entry : skill.getEntries()) {
                displayList.add(entry);
            }
        }

        PeopleFilterActivity.ItemCheckListener checkListener = new PeopleFilterActivity.ItemCheckListener() {

            @Override
            public boolean onItemChecked(int itemPosition, boolean moreClick, boolean checked) {
                // Expanding swaps in an uncollapsed adapter over all entries, reusing this
                // listener, and clears hasMore so that later rebinds of the row also show the full
                // list.
                if (moreClick) {
                    PeopleFilterItemAdapter adapter = new PeopleFilterItemAdapter(context, skill.getEntries(), R.layout.item_near_filter_onlytextview_grid, holder.getPosition(), this, false);
                    grid.setAdapter(adapter);
                    skill.setHasMore(false);
                    return false;
                }

                // itemPosition indexes the full entry list; this matches the collapsed view
                // because its first 11 items are the entries in the same order.
                if (filterListener.onTagChecked(checked, skill.getEntries().get(itemPosition).getUser())) {
                    return true;
                } else {
                    if (checked) {
                        // Counts every selected entry across all groups and records the group
                        // index and entry index of each in sels.
                        int count = 0;
                        // 记录5个已选择的兴趣的位置
                        int[][] sels = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
                        for (int i = 0; i < skills.size(); i++) {
                            for (int u = 0; u < skills.get(i).getEntries().size(); u++) {
                                if (skills.get(i).getEntries().get(u).isAnonymous()) {
                                    count++;
                                    sels[count - 1][0] = i;
                                    sels[count - 1][1] = u;
                                }
                            }
                        }
                        // Five tags are already selected, so the new selection is refused.
                        if (count == 5) {
                            return false;
                        } else {
                            // Fewer than five: every recorded selection is cleared, stopping at
                            // the first unused slot, the rows are refreshed, and true lets the
                            // tapped tag be selected. Example: with two tags selected elsewhere,
                            // tapping a third leaves only the tapped one selected.
                            for (int i = 0; i < 5; i++) {
                                if (sels[i][0] == -1) {
                                    break;
                                }
                                skills.get(sels[i][0]).getEntries().get(sels[i][1]).setAnonymous(false);
                            }
                            notifyDataSetChanged();
                            return true;
                        }
                    }

                }

                // Reached for deselections that TagCheckListener did not accept with true;
                // returning false lets the item adapter apply the deselection.
                return false;
            }
        };

        // The nested grid starts collapsed when hasMore is set and gets this row's position along
        // with the shared listener.
        PeopleFilterItemAdapter adapter = new PeopleFilterItemAdapter(context, displayList, R.layout.item_near_filter_onlytextview_grid, holder.getPosition(), checkListener, skill.isHasMore());
        grid.setAdapter(adapter);

    }


}
