/*
 * Orders brackets by stage ascending, then by position within the same stage, and returns 0 only
 * when both match.
 */
package at.jalbelix.scbracket.datamodel.comparators;

import at.jalbelix.scbracket.datamodel.Bracket;

import java.util.Comparator;

public class BracketStagePositionComparator implements Comparator<Bracket> {

	@Override
	public int compare(Bracket lhs, Bracket rhs) {
		if (lhs.getStage() < rhs.getStage())
			return -1;
		else if (lhs.getStage() > rhs.getStage())
			return 1;
		else if (lhs.getPosition() < rhs.getPosition())
			return -1;
		else if (lhs.getPosition() > rhs.getPosition())
			return 1;
		else
			return 0;
	}

}
