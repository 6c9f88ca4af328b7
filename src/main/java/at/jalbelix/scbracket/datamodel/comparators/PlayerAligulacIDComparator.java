/*
 * Orders competitors by ascending id and returns 0 for equal ids, giving a plain numeric sort.
 */
package at.jalbelix.scbracket.datamodel.comparators;

import at.jalbelix.scbracket.datamodel.Competitor;

import java.util.Comparator;

public class PlayerAligulacIDComparator implements Comparator<Competitor> {

	@Override
	public int compare(Competitor lhs, Competitor rhs) {
		
		if (lhs.getId() < rhs.getId()) return -1;
		else if (lhs.getId() > rhs.getId()) return 1;
		else return 0;
	}

}
