/*
 * Orders group stages by stage number ascending, and returns 0 for equal stages, so a stable sort
 * keeps their order.
 */
package at.jalbelix.scbracket.datamodel.comparators;

import at.jalbelix.scbracket.datamodel.GroupStage;

import java.util.Comparator;

public class GroupstageStageComparator implements Comparator<GroupStage> {
    @Override
    public int compare(GroupStage lhs, GroupStage rhs) {
        if (lhs.getStage() < rhs.getStage())
            return -1;
        else if (lhs.getStage() > rhs.getStage())
            return 1;
        else
            return 0;
    }
}
