package at.jalbelix.scbracket.navigation.fragments.season;

import java.util.Comparator;

/**
 * Compares two {@link LeaderboardUser} Objects
 */
public class LeaderboardUserComparator implements Comparator<LeaderboardUser> {

    /**
     * Orders best first: higher points come first, and ties are broken by higher accuracy.
     */
    public int compare(LeaderboardUser lhs, LeaderboardUser rhs) {
        // Compare by points
        if (lhs.getPoints() > rhs.getPoints()) return -1;
        if (lhs.getPoints() < rhs.getPoints()) return 1;

        // If equal points, compare by accuracy
        if (lhs.getAccuracy() > rhs.getAccuracy()) return -1;
        if (lhs.getAccuracy() < rhs.getAccuracy()) return 1;

        // Equal points and equal accuracy count as a tie.
        return 0;
    }
}
