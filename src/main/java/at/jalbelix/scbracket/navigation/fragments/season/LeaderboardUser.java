/*
 * Holds one leaderboard entry. Name, points and accuracy are fixed when it is built, while ranking
 * and position can be overwritten afterwards, as the season screen does when it numbers the rows.
 */
package at.jalbelix.scbracket.navigation.fragments.season;

/**
 * Datamodel for a Leaderboard entry
 */
public class LeaderboardUser {

    private String name;
    private long ranking;
    private int points;
    private double accuracy;

    private long position;

    /**
     * Arguments come in the order name, ranking, position, points, accuracy, which is not the
     * order the fields are declared in, so callers must match this list.
     */
    public LeaderboardUser(
            String name,
            long ranking,
            long position,
            int points,
            double accuracy
    ) {
        this.name = name;
        this.ranking = ranking;
        this.points = points;
        this.accuracy = accuracy;

        this.position=position;
    }

    public String getName() {
        return this.name;
    }

    public long getRanking() {
        return this.ranking;
    }

    public int getPoints() {
        return this.points;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    /**
     * Overwrites the ranking passed to the constructor; the same object keeps this value for every
     * later reader.
     */
    public void updateRanking(long ranking) {
        this.ranking = ranking;
    }

    public void updatePosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return this.position;
    }
}
