/*
 * Models one group of a tournament stage: its competitors, the user's picks, the brackets played
 * and the winners, read from JSON or from a Parcel. The JSON constructor resolves player IDs
 * through Competitor.getOrCreateCompetitor and then orders competitors with sortPlayers, which
 * reads brackets and winners and so must run last. Set totals come from the brackets'
 * MatchResults, and pick rules compare list sizes with maxPickCount. hasNextGroup and hasPrevGroup
 * reach the sibling groups through the application singleton, so the owning tournament must be
 * loaded there.
 */
package at.jalbelix.scbracket.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.comparators.PlayerAligulacIDComparator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Parcelable {
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel parcel) {
            return new Group(parcel);
        }

        @Override
        public Group[] newArray(int i) {
            return new Group[i];
        }
    };
    private static final String TAG = "Group";
    private long tournamentID;
    private long dbID;
    private int position;
    private int points;
    private int stage;
    private int maxPickCount;
    private int allowedCompetitorSize;
    private EStageType stageType;
    private ArrayList<Competitor> competitors = new ArrayList<>();
    private ArrayList<Competitor> pickedCompetitors = new ArrayList<>();
    private ArrayList<Competitor> listWinners;
    private ArrayList<Bracket> brackets = new ArrayList<>();

    /**
     * The stage type comes from the owning GroupStage rather than from the group JSON.
     */
    public Group(long tournamentID, JSONObject group, EStageType stageType) {
        try {
            this.tournamentID = tournamentID;
            this.stageType = stageType;

            this.position = group.getInt("group");
            this.points = group.getInt("points");
            this.dbID = group.getLong("id");
            this.stage = group.getInt("stage");
            this.maxPickCount = group.getInt("maxPickCount");

            JSONArray playersArray = group.getJSONArray("players");
            for (int i = 0; i < playersArray.length(); i++) {
                competitors.add(Competitor.getOrCreateCompetitor(playersArray.getLong(i)));
            }

            if (stageType == EStageType.Regular_Bracket) {
                // Pads a bracket-stage group to at least two competitors, e.g. one known player
                // plus one default, so the Regular_Bracket branch of sortPlayers can read indices
                // 0 and 1.
                for(int i=competitors.size(); i<2; i++) {
                    competitors.add(Competitor.createDefaultCompetitor());
                }
            }

            JSONArray pickedPlayersArray = group.getJSONArray("pickedPlayers");
            for (int i = 0; i < pickedPlayersArray.length(); i++) {
                pickedCompetitors.add(Competitor.getOrCreateCompetitor(pickedPlayersArray.getLong(i)));
            }

            JSONArray bracketsArray = group.getJSONArray("brackets");
            for (int i = 0; i < bracketsArray.length(); i++) {
                brackets.add(new Bracket(tournamentID, bracketsArray.getJSONObject(i)));
            }

            JSONArray winnersArray = group.getJSONArray("winners");
            this.listWinners = new ArrayList<>();
            for (int i = 0; i < winnersArray.length(); i++) {
                listWinners.add(Competitor.getOrCreateCompetitor(winnersArray.getLong(i)));
            }

            sortPlayers();

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create Group from jsonObject", e);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    private Group(Parcel parcel) {
        this.tournamentID = parcel.readLong();
        this.dbID = parcel.readLong();
        this.position = parcel.readInt();
        this.points = parcel.readInt();
        this.stage = parcel.readInt();
        this.maxPickCount = parcel.readInt();
        this.stageType = EStageType.values()[parcel.readInt()];

        // These lists hold what Competitor.CREATOR builds; refreshPlayers can swap the entries for
        // the instances Competitor.getCompetitor returns.
        parcel.readTypedList(competitors, Competitor.CREATOR);
        parcel.readTypedList(pickedCompetitors, Competitor.CREATOR);
        parcel.readTypedList(brackets, Bracket.CREATOR);
        this.listWinners = parcel.createTypedArrayList(Competitor.CREATOR);
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<Competitor> getCompetitors() {
        return competitors;
    }

    public ArrayList<Competitor> getPickedCompetitors() {
        return pickedCompetitors;
    }

    public ArrayList<Bracket> getBrackets() {
        return brackets;
    }

    public int getStage() {
        return stage;
    }

    public EStageType getStageType() {
        return stageType;
    }

    /**
     * Reorders only once the winner count equals maxPickCount; until then competitors are sorted
     * by PlayerAligulacIDComparator.
     */
    private void sortPlayers() {
        Competitor[] tempSortedPlayers = new Competitor[competitors.size()];

        if (allGamesArePlayed()) {
            ArrayList<Integer> list = new ArrayList<>();

            int count = 0;
            // GSL slots depend on qualification and bracket count: a winner after 2 brackets goes
            // to slot 0, after 3 to slot 1; a non-winner after 3 goes to slot 2, after 2 to slot
            // 3.
            if (stageType == EStageType.GSL_Groupstage) {
                for (Competitor p : competitors) {
                    if (isWinner(p)) {// winners: 2 brackets played goes first, 3 goes second
                        if (getBracketsPlayedCount(p) == 2) {
                            tempSortedPlayers[0] = p;
                        } else if (getBracketsPlayedCount(p) == 3) {
                            tempSortedPlayers[1] = p;
                        }
                    } else {// non-qualifiers: 3 brackets played goes third, 2 goes last
                        if (getBracketsPlayedCount(p) == 3) {
                            tempSortedPlayers[2] = p;
                        } else if (getBracketsPlayedCount(p) == 2) {
                            tempSortedPlayers[3] = p;
                        }
                    }
                }
            }
            else if (stageType == EStageType.RoundRobin_Groupstage) {
                // fill playerscores
                for (Competitor p : competitors) {
                    // Score is set difference, e.g. 4 sets won and 1 lost gives 3; entries match
                    // competitors by index.
                    list.add(getSetsWon(p) - getSetsLost(p));
                }

                int maxIndex = -1;
                count = -1;
                int maxValue = -1000;
                // Selection by repeated maximum: each pass takes the highest remaining score and
                // marks it with -1000 so it is not chosen again. Strict > keeps the lower index on
                // ties, so scores [1,-2,3] give the order of indices 2, 0, 1.
                for (Competitor p : competitors) {
                    maxValue = -1000;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) > maxValue) {
                            maxValue = list.get(i);
                            maxIndex = i;
                        }
                    }
                    list.set(maxIndex, -1000);
                    count++;
                    tempSortedPlayers[count] = competitors.get(maxIndex);
                }

                // move all nonqualifier down (behind qualifier). starting from top. (first is highest score, bottom is lowest)
                for (int i = 0; i < tempSortedPlayers.length; i++) {
                    // Within the first maxPickCount slots, each non-winner is swapped with the
                    // first winner at or after it. With maxPickCount 2, order [X,Y,Z] and winners
                    // Y and Z, this gives [Y,X,Z] and then [Y,Z,X].
                    if (i < maxPickCount && !isWinner(tempSortedPlayers[i])) {
                        for (int x = i; x < tempSortedPlayers.length; x++) {
                            if (isWinner(tempSortedPlayers[x])) {
                                Competitor temp = tempSortedPlayers[i];
                                tempSortedPlayers[i] = tempSortedPlayers[x];
                                tempSortedPlayers[x] = temp;
                                break;
                            }
                        }
                    }
                }
            } else if (stageType == EStageType.Regular_Bracket) {
                tempSortedPlayers[0] = competitors.get(0);
                tempSortedPlayers[1] = competitors.get(1);
            }

            ArrayList<Competitor> sortedPlayersArray = new ArrayList<>();
            Collections.addAll(sortedPlayersArray, tempSortedPlayers);
            // Replaces the list instead of sorting in place, so a reference taken earlier from
            // getCompetitors still shows the old order.
            this.competitors = sortedPlayersArray;

        } else {
            // sort by ID
            Collections.sort(competitors, new PlayerAligulacIDComparator());
        }
    }

    /**
     * True once the number of winners reaches the number of qualifiers, e.g. 2 winners with
     * maxPickCount 2.
     */
    public boolean allGamesArePlayed() {
        return listWinners.size() == maxPickCount;
    }

    /**
     * Counts brackets in which c is on either side, using Competitor.equals.
     */
    public int getBracketsPlayedCount(Competitor c) {
        int count = 0;
        for (Bracket b : brackets) {
            if (b.getCompetitor1().equals(c) || b.getCompetitor2().equals(c)) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Competitor> getWinners() {
        return listWinners;
    }

    /**
     * Sums, over brackets containing p that have a result, the sets MatchResult credits to p;
     * getSetsLost is the same with winnerScore false.
     */
    public int getSetsWon(Competitor p) {
        int sum = 0;
        for (Bracket b : brackets) {

            if (b.hasPlayer(p)) {//does contain player
                if (b.getMatchResult() != null) { // match is played
                    sum += b.getMatchResult().getSetScore(p, true);
                }
            }
        }
        return sum;
    }

    public int getSetsLost(Competitor p) {
        int sum = 0;
        for (Bracket b : brackets) {
            if (b.hasPlayer(p)) {//does contain player
                if (b.getMatchResult() != null) { // match is played
                    sum += b.getMatchResult().getSetScore(p, false);
                }
            }
        }
        return sum;
    }

    /**
     * Picked entries that are not valid are skipped even when they equal p; isWinner applies the
     * same rule to the winners.
     */
    public boolean isPlayerPicked(Competitor p) {
        for (Competitor c : pickedCompetitors) {
            if (c.isValid()) {
                if (c.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWinner(Competitor p) {
        for (Competitor c : listWinners) {
            if (c.isValid()) {
                if (c.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any competitor has won a set; canPickMore uses this to close picking once
     * play has begun.
     */
    public boolean hasMatchResults() {
        for (Competitor p : competitors) {
            if (getSetsWon(p) > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullyPicked() {
        // Integer division: 4 competitors need 2 picks, and 5 also need 2.
        return pickedCompetitors != null && pickedCompetitors.size() == competitors.size() / 2;
    }

    public void refreshPlayers() {
        for (Competitor c : competitors) {
            // ArrayList.set keeps the size, so the for-each loop continues without a
            // concurrent-modification error.
            competitors.set(competitors.indexOf(c), Competitor.getCompetitor(c.getId()));
        }
        for (Competitor c : pickedCompetitors) {
            pickedCompetitors.set(pickedCompetitors.indexOf(c), Competitor.getCompetitor(c.getId()));
        }

        for (Bracket b : brackets) {
            b.refreshPlayers();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.tournamentID);
        parcel.writeLong(this.dbID);
        parcel.writeInt(this.position);
        parcel.writeInt(this.points);
        parcel.writeInt(this.stage);
        parcel.writeInt(this.maxPickCount);
        // Stored as an ordinal, so the order of EStageType constants must match between writer and
        // reader.
        parcel.writeInt(this.stageType.ordinal());
        parcel.writeTypedList(competitors);
        parcel.writeTypedList(pickedCompetitors);
        parcel.writeTypedList(brackets);
        parcel.writeTypedList(listWinners);

    }

    public boolean canPickMore() {
        if (hasMatchResults()) {
            return false;
        }

        // With no results yet, picking stays open while fewer than maxPickCount competitors are
        // picked.
        return pickedCompetitors.size() < maxPickCount;
    }

    public int getAllowedCompetitorSize() {
        // Returns maxPickCount.
        return maxPickCount;
    }

    public boolean hasAllWinners() {
        // Same test as allGamesArePlayed, with a null check on the winners list.
        return this.listWinners!=null && this.listWinners.size()==this.maxPickCount;
    }

    public boolean hasNextGroup() {
        // Looks up the owning tournament and the stage with this stage number; true if any sibling
        // has a higher position, e.g. positions 1 to 3 with this at 2.
        GroupStage groupStage = StarSenseApplication.getInstance().getTournament(tournamentID).getGroupstageByStage(this.stage);
        for(Group g : groupStage.getGroups()) {
            if (g.getPosition()>this.position) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPrevGroup() {
        GroupStage groupStage = StarSenseApplication.getInstance().getTournament(tournamentID).getGroupstageByStage(this.stage);
        for(Group g : groupStage.getGroups()) {
            if (g.getPosition()<this.position) {
                return true;
            }
        }
        return false;
    }

    public long getID() {
        return dbID;
    }
}
