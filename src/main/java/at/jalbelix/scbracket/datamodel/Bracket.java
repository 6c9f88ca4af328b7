/*
 * Models one match slot of a tournament bracket, built from a JSON object or from a Parcel, and
 * answers the questions the UI asks about it. It holds the actual pair of competitors and a
 * guessed pair, and may also hold a pick, a winner and per-game results. Whether the actual or the
 * guessed players are shown depends on pick mode, read from the StarSenseApplication singleton,
 * and on the bracket's side and stage. getVisiblePlayer and isFilled apply the same split.
 */
package at.jalbelix.scbracket.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.enums.EPlayerPosition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bracket implements Parcelable {

    private long dbID;
    private long tournamentID;
    private int position;
    private int points;
    private int bestof;
    private int roundof;
    /**
     * Stage 1 of the winner bracket is the only place where the actual players count while
     * picking.
     */
    private int stage;

    private boolean isGroupStage;
    private boolean isWinnerBracket;
    private boolean isStartBracket;

    private Competitor winner;
    private Competitor competitor1;
    private Competitor competitor2;
    /**
     * Guessed players are shown in pick mode. In later winner-bracket stages they fall back to the
     * actual players when the guess is invalid.
     */
    private Competitor competitor1_guessed;
    private Competitor competitor2_guessed;
    /**
     * Stays null when the JSON has no "pick" key or the key holds -1.
     */
    private Competitor pickedCompetitor;
    /**
     * Stays null when the JSON has no "matchresults" key; hasMatchResults then returns false.
     */
    private MatchResult matchResult;

    public Bracket(long tournamentID, JSONObject jsonBracket) {
        try {
            this.tournamentID = tournamentID;

            this.dbID = jsonBracket.getLong("id");
            this.position = jsonBracket.getInt("position");
            this.points = jsonBracket.getInt("points");
            this.bestof = jsonBracket.getInt("bestof");
            this.roundof = jsonBracket.getInt("roundof");
            this.stage = jsonBracket.getInt("stage");
            // The flags arrive as integers; any nonzero value counts as true.
            this.isGroupStage = jsonBracket.getInt("is_groupstage") != 0;
            this.isWinnerBracket = jsonBracket.getInt("is_winner_bracket") != 0;
            this.isStartBracket = jsonBracket.getInt("is_start_bracket") != 0;

            this.winner = Competitor.getOrCreateCompetitor(jsonBracket.getLong("winner"));
            this.competitor1 = Competitor.getOrCreateCompetitor(jsonBracket.getLong("player1"));
            this.competitor2 = Competitor.getOrCreateCompetitor(jsonBracket.getLong("player2"));
            this.competitor1_guessed = Competitor.getOrCreateCompetitor(jsonBracket.getLong("player1_guessed"));
            this.competitor2_guessed = Competitor.getOrCreateCompetitor(jsonBracket.getLong("player2_guessed"));

            if(jsonBracket.has("pick") && jsonBracket.getLong("pick") != -1) {
                this.pickedCompetitor = Competitor.getOrCreateCompetitor(jsonBracket.getLong("pick"));
            }

            if(jsonBracket.has("matchresults")) {
                JSONArray jsonMatchResults = jsonBracket.getJSONArray("matchresults");
                if(jsonMatchResults != null && jsonMatchResults.length() > 0) {
                    // For "matchresults" [12, 7, 12], this builds three Competitors, one winner
                    // per game in the order given, and passes them with the overall winner to
                    // MatchResult.
                    Competitor matchWinners[] = new Competitor[jsonMatchResults.length()];
                    for(int i = 0; i < jsonMatchResults.length(); ++i) {
                        matchWinners[i] = Competitor.getOrCreateCompetitor(jsonMatchResults.getLong(i));
                    }
                    this.matchResult = new MatchResult(matchWinners, winner);
                }
                else {
                    // An empty results array still yields a MatchResult, with no per-game winners.
                    this.matchResult = new MatchResult(null, winner);
                }
            }

            // Example: stage 2 of the winner bracket with an invalid player1_guessed and a
            // non-null player1. The guessed slot then takes player1, so pick mode shows the real
            // player instead of an empty slot.
            if(isWinnerBracket && stage > 1) {
                if(competitor1_guessed == null || !competitor1_guessed.isValid()) {
                    // No valid guess: fall back to the actual player
                    if(competitor1 != null)
                        competitor1_guessed = competitor1;
                }
                if(competitor2_guessed == null || !competitor2_guessed.isValid()) {
                    // No valid guess: fall back to the actual player
                    if(competitor2 != null)
                        competitor2_guessed = competitor2;
                }
            }
        } catch (JSONException e) {
            // Fields read before a missing or mistyped key keep their parsed values; the rest stay
            // at their Java defaults.
            e.printStackTrace();
        }
    }

    public boolean hasMatchResults() {
        return (matchResult != null && matchResult.hasResults());
    }

    public long getDbID() {
        return dbID;
    }

    public int getPosition() {
        return position;
    }

    public Competitor getCompetitor1() {
        return competitor1;
    }

    public Competitor getCompetitor2() {
        return competitor2;
    }

    public MatchResult getMatchResult() {
        return matchResult;
    }

    public Competitor getPickedCompetitor() {
        return pickedCompetitor;
    }

    public boolean isGroupStageBracket() {
        return(isGroupStage);
    }

    public int getRoundof() {
        return roundof;
    }

    public int getBestof() {
        return bestof;
    }

    public boolean isWinnerBracket() {
        return isWinnerBracket;
    }

    public int getStage() {
        return stage;
    }

    public Competitor getWinner() {
        return winner;
    }

    public Competitor getPlayer1Guessed() {
        return competitor1_guessed;
    }

    public Competitor getPlayer2Guessed() {
        return competitor2_guessed;
    }

    /**
     * False when there is no winner yet or the stored winner is invalid, even if the argument is
     * also invalid.
     */
    public boolean isWinner(Competitor competitor) {
        return (winner != null &&
                winner.isValid() &&
                winner.equals(competitor));
    }

    public boolean isPlayerPicked(Competitor competitor) {
        return (pickedCompetitor != null &&
                pickedCompetitor.isValid() &&
                pickedCompetitor.equals(competitor));
    }

    /**
     * Checks only the actual players, not the guessed ones or the pick.
     */
    public boolean arePlayersValid() {
        if(competitor1 != null &&
                competitor1.isValid() &&
                competitor2 != null &&
                competitor2.isValid()) {
            return (true);
        }

        return(false);
    }

    public boolean isPicked() {
        return (pickedCompetitor != null && pickedCompetitor.isValid());
    }

    /**
     * A round of 1 in the winner bracket is treated as the double elimination final.
     */
    public boolean isDoubleEliminationFinal() {
        return (roundof == 1 && isWinnerBracket);
    }

    /**
     * A null or invalid argument is never reported as present, even when a slot holds an invalid
     * competitor.
     */
    public boolean hasPlayer(Competitor c) {
        if(c != null && c.isValid()) {
            return (c.equals(competitor1) || c.equals(competitor2));
        }

        return (false);
    }

    public boolean hasWinner() {
        return (winner != null && winner.isValid());
    }

    public boolean hasGuessedPlayer(Competitor c) {
        if(c != null && c.isValid()) {
            return (c.equals(competitor1_guessed) || c.equals(competitor2_guessed));
        }

        return (false);
    }

    /**
     * Mirrors getVisiblePlayer, ignoring pick mode. Stage 1 of the winner bracket needs both
     * actual players; every other case needs both guessed players to be valid.
     */
    public boolean isFilled() {
        if(isWinnerBracket) {
            // if we are in the winner bracket, we check different players for starting and later stages...
            if(stage == 1) {
                // Für stage 1 sind nur competitor1 und competitor2 ausschlaggebend...
                if(competitor1 != null && competitor1.isValid() &&
                        competitor2 != null && competitor2.isValid()) {
                    return (true);
                }
            }
            else {
                // Für alle anderen stages sind wir nur an guessed interessiert...
                if(competitor1_guessed != null && competitor1_guessed.isValid() &&
                        competitor2_guessed != null && competitor2_guessed.isValid()) {
                    return (true);
                }
            }
        }
        else {
            if(competitor1_guessed != null && competitor1_guessed.isValid() &&
                    competitor2_guessed != null && competitor2_guessed.isValid()) {
                return (true);
            }
        }

        return (false);
    }

    /**
     * Replaces each competitor with the current instance looked up by id. The four player fields
     * must be non-null here; only the pick may be null.
     */
    public void refreshPlayers() {
        competitor1 = Competitor.getCompetitor(competitor1.getId());
        competitor2 = Competitor.getCompetitor(competitor2.getId());
        competitor1_guessed = Competitor.getCompetitor(competitor1_guessed.getId());
        competitor2_guessed = Competitor.getCompetitor(competitor2_guessed.getId());
        pickedCompetitor = (pickedCompetitor == null ? null : Competitor.getCompetitor(pickedCompetitor.getId()));
    }

    public Competitor getVisiblePlayer(EPlayerPosition aPlayerPosition) {
        // Assume top is true
        boolean isTop = aPlayerPosition == EPlayerPosition.TOP;

        // Either switch turns on pick mode, so a tournament can be in pick mode while the global
        // flag is off.
        if (StarSenseApplication.getInstance().isGlobalPickmode()
                || StarSenseApplication.getInstance().getTournament(tournamentID).isPickmode()) {
            if(isWinnerBracket() && getStage() == 1) {
                // in the winner bracket first stage, place actual players in...
                return (isTop ? getCompetitor1() : getCompetitor2());
            }
            else {
                return (isTop ? getPlayer1Guessed() : getPlayer2Guessed());
            }
        }
        else {
            return (isTop ? getCompetitor1() : getCompetitor2());
        }
    }

    public static final Creator<Bracket> CREATOR = new Creator<Bracket>() {
        @Override
        public Bracket createFromParcel(Parcel in) {
            return new Bracket(in);
        }

        @Override
        public Bracket[] newArray(int size) {
            return new Bracket[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every later field.
     */
    private Bracket(Parcel in) {
        this.tournamentID = in.readLong();
        this.dbID = in.readLong();
        this.points = in.readInt();
        this.bestof = in.readInt();
        this.position = in.readInt();
        this.roundof = in.readInt();
        this.stage = in.readInt();
        this.competitor1 = in.readParcelable(Competitor.class.getClassLoader());
        this.competitor2 = in.readParcelable(Competitor.class.getClassLoader());
        this.competitor1_guessed = in.readParcelable(Competitor.class.getClassLoader());
        this.competitor2_guessed = in.readParcelable(Competitor.class.getClassLoader());
        this.winner = in.readParcelable(Competitor.class.getClassLoader());
        this.matchResult = in.readParcelable(MatchResult.class.getClassLoader());
        this.pickedCompetitor = in.readParcelable(Competitor.class.getClassLoader());
        // Booleans travel as single bytes, 1 for true and 0 for false.
        this.isGroupStage = in.readByte() != 0;
        this.isWinnerBracket = in.readByte() != 0;
        this.isStartBracket = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tournamentID);
        dest.writeLong(dbID);
        dest.writeInt(points);
        dest.writeInt(bestof);
        dest.writeInt(position);
        dest.writeInt(roundof);
        dest.writeInt(stage);
        dest.writeParcelable(competitor1, flags);
        dest.writeParcelable(competitor2, flags);
        dest.writeParcelable(competitor1_guessed, flags);
        dest.writeParcelable(competitor2_guessed, flags);
        dest.writeParcelable(winner, flags);
        dest.writeParcelable(matchResult, flags);
        dest.writeParcelable(pickedCompetitor, flags);
        dest.writeByte((byte) (isGroupStage ? 1 : 0));
        dest.writeByte((byte) (isWinnerBracket ? 1 : 0));
        dest.writeByte((byte) (isStartBracket ? 1 : 0));
    }

    /**
     * Validates whichever players getVisiblePlayer would show, so the outcome depends on the
     * current pick mode.
     */
    public boolean areVisiblePlayersValid() {
        Competitor player1 = getVisiblePlayer(EPlayerPosition.TOP);
        Competitor player2 = getVisiblePlayer(EPlayerPosition.BOTTOM);

        return (player1 != null
                && player2 != null
                && player1.isValid()
                && player2.isValid());
    }
}
