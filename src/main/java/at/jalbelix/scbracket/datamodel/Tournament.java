/*
 * Models one tournament for a bracket-picking client: the JSON constructor fills it from a server
 * object, sorts its group stages and winner and loser brackets, then derives a stage-indexed map
 * of winner brackets and decides whether an open group stage or the tournament as a whole drives
 * the timer. Query methods walk these lists to find, navigate and label brackets and groups, and
 * to report state, countdowns and pick progress. Update methods swap in changed Group or Bracket
 * objects in place. Parcelable support writes and restores only a subset of the fields, so a
 * parcelled copy keeps the other fields at their initial values.
 */
package at.jalbelix.scbracket.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import at.jalbelix.scbracket.datamodel.comparators.BracketStagePositionComparator;
import at.jalbelix.scbracket.datamodel.comparators.GroupstageStageComparator;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.datamodel.enums.EState;
import at.jalbelix.scbracket.datamodel.enums.ETimer;
import at.jalbelix.scbracket.util.Utility;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tournament implements Parcelable {
    public static final String DATA_TOURNAMENT_FORMAT = "format";
    public static final String DATA_TOURNAMENT_NAME = "tournamentName";
    public static final String DATA_TOURNAMENT_PLAYERS = "players";
    public static final String DATA_TOURNAMENT_PRIZEPOOL = "prizePool";
    public static final String DATA_TOURNAMENT_SHORT_NAME = "shortName";
    private static final String TAG = "Tournament";
    //2 hours in milliseconds
    private static final long TIME_UNTIL_START_THRESHOLD = 7200000;

    /**
     * Shared by all instances; each constructor sets it to UTC before use, so "start" strings are
     * read as UTC times.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private String name = "";
    private String description = "";
    private JSONObject data;
    private String image = "";
    private String image_small = "";
    private String url = "";
    private int rounds;
    private boolean isOpen;
    private Date start;
    private boolean isDoubleElimination;
    private long participants;
    private long dbID;
    
    /**
     * Rebuilt from winnerBrackets by calculateStages, so it must be recomputed after
     * winnerBrackets changes.
     */
    private TreeMap<Integer, ArrayList<Bracket>> winnerBracketsByStage;
    private ArrayList<GroupStage> groupStages = new ArrayList<GroupStage>();
    private ArrayList<Bracket> winnerBrackets = new ArrayList<Bracket>();
    private ArrayList<Bracket> loserBrackets = new ArrayList<Bracket>();
	/**
	 * Set only by calculateResponsibleTimer, which the JSON constructor calls; a parcelled
	 * instance leaves it null, and allPicked, canPickMore and hasPicks then log an error and
	 * return false.
	 */
	private ETimer responsibleTimer;
	/**
	 * List index into groupStages of the open group stage, or -1 when the tournament timer
	 * applies.
	 */
	private int timerIndexGroupStage;
	private EGameType gameType;
	private int weight;
	private boolean isLivePicking;
	private String streamURL;

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later read.
     */
    private Tournament(Parcel in) {
    	df.setTimeZone(TimeZone.getTimeZone("UTC"));
    	dbID = in.readLong();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        url = in.readString();
        rounds = in.readInt();
        start = new Timestamp(in.readLong());
        isOpen = in.readByte() != 0;
        participants = in.readLong();
        isDoubleElimination = in.readByte() != 0;
        in.readTypedList(groupStages, GroupStage.CREATOR);
        in.readTypedList(winnerBrackets, Bracket.CREATOR);
        calculateStages();
    }

    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    public Tournament(JSONObject json) {
    	// A JSONException on any required key skips every assignment after it and is only logged,
    	// leaving a partly filled object with later fields at their defaults.
    	try {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            dbID = json.getLong("id");
            name = json.getString("name");
            description = json.getString("description");
            url = json.getString("stream_url");
            streamURL = json.getString("stream_url");
            rounds = json.getInt("rounds");
            isOpen = json.getInt("is_open") == 0 ? false : true;
            participants = json.getInt("participants");
            // The integer is used as an ordinal, so the server's numbering must match the
            // declaration order of EGameType.
            gameType = EGameType.values()[json.getInt("game_type")];
            image = json.getString("image");
            image_small = json.getString("image_small");
            start = df.parse(json.getString("start"));
			isDoubleElimination = json.getInt("double_elimination") == 0 ? false : true;
			// dbID is already assigned here and is passed to each GroupStage and Bracket, so it
			// must be read before these lists.
			groupStages = readGroupStages(json.getJSONArray("groupstages"));
            winnerBrackets = readBrackets(json.getJSONArray("brackets_winner"));
            loserBrackets = readBrackets(json.getJSONArray("brackets_looser"));
            weight = json.getInt("weight");
            isLivePicking = json.getInt("live_picking") == 0 ? false : true;

        	try {
                // Optional key: when it is absent, data becomes an empty object instead of
                // aborting the whole parse.
                data = json.getJSONObject("data_v2");
            } catch(JSONException e) {
        		data = new JSONObject();
        	}
            // Runs last because both calculations need the lists parsed above.
            calculateStages();
            calculateResponsibleTimer();
        } catch (JSONException je) {
        	Log.d(TAG, "Error parsing jsonObject for TournamentData: ", je);
        } catch (ParseException pe) {
        	Log.d(TAG, "Error parsing timestamp for TournamentData: ", pe);
        }
    }

	private void calculateResponsibleTimer() {
		//Use the first open groupstage, otherwise the tournament timer
		timerIndexGroupStage = -1;
		// groupStages is sorted by stage, so the lowest-numbered open stage wins.
		for (GroupStage stage : groupStages) {
			if (stage.isOpen()) {
				// Assumes stages are numbered from 1 and match their list order: an open stage 2
				// gives index 1.
				timerIndexGroupStage = stage.getStage() - 1;
				responsibleTimer = ETimer.GROUP_STAGE;
				return;
			}
		}

		if (timerIndexGroupStage == -1) {
			responsibleTimer = ETimer.TOURNAMENT;
		}
	}

    public void calculateStages() {
        winnerBracketsByStage = new TreeMap<Integer, ArrayList<Bracket>>();

        // Brackets keep their sorted list order within each stage's list, and the TreeMap iterates
        // stages in ascending order.
        for (Bracket bracket : winnerBrackets) {
            int stage = bracket.getStage();
            if (winnerBracketsByStage.get(stage) == null) {
                winnerBracketsByStage.put(stage, new ArrayList<Bracket>());
            }
            winnerBracketsByStage.get(stage).add(bracket);
        }
    }
    
    private ArrayList<GroupStage> readGroupStages(JSONArray jsonArray) throws JSONException {
    	ArrayList<GroupStage> stages = new ArrayList<GroupStage>();
    	
    	for (int i = 0; i < jsonArray.length(); i++) {
    		stages.add(new GroupStage(dbID, jsonArray.getJSONObject(i)));
    	}
    	Collections.sort(stages, new GroupstageStageComparator());
    	
    	return stages;
    }
    
    private ArrayList<Bracket> readBrackets(JSONArray jsonArray) throws JSONException {
    	ArrayList<Bracket> brackets = new ArrayList<Bracket>();

    	for (int i = 0; i < jsonArray.length(); i++) {
    		brackets.add(new Bracket(dbID, jsonArray.getJSONObject(i)));
    	}
        Collections.sort(brackets, new BracketStagePositionComparator());

    	return brackets;
    }

    public long getDBID() { return dbID; }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getImage() { return image; }

    public String getImageSmall() { return image_small; }
    
    public String getUrl() {
        return url;
    }
    
    public int getRounds() {
        return rounds;
    }
    
    public ArrayList<GroupStage> getGroupStages() {
        return groupStages;
    }
    
    public ArrayList<Bracket> getWinnerBrackets() {
        return winnerBrackets;
    }
    
    public ArrayList<Bracket> getLoserBrackets() {
        return loserBrackets;
    }
    
    public TreeMap<Integer, ArrayList<Bracket>> getWinnerBracketsByStage() {
        return winnerBracketsByStage;
    }
    
    public boolean isDoubleElimination() {
        return isDoubleElimination;
    }
    
    /**
     * Searches winner brackets first, then every group's brackets; loser brackets are not
     * searched, and null means no match.
     */
    public Bracket getBracketByID(long id) {
    	for (Bracket bracket : getWinnerBrackets()) {
    		if (bracket.getDbID() == id) {
    			return bracket;
    		}
    	}
    	
    	for (GroupStage groupStage : groupStages) {
    		for (Group group : groupStage.getGroups()) {
    			for (Bracket bracket : group.getBrackets()) {
    				if (bracket.getDbID() == id) {
    	    			return bracket;
    	    		}
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Groups are matched by stage and position, not identity; the first match is replaced and
     * nothing happens when none matches.
     */
    public void updateGroup(Group item) {
		for (GroupStage stage : groupStages) {
			for (int i = 0; i < stage.getGroups().size(); i++) {
				if (stage.getGroups().get(i).getStage() == item.getStage()
						&& stage.getGroups().get(i).getPosition() == item.getPosition()) {
					stage.getGroups().set(i, item);
					return;
				}
			}
		}
	}
    
    /**
     * Only winner brackets are searched, matched by database id.
     */
    public void updateBracket(Bracket item) {
    	for (int i = 0; i < winnerBrackets.size(); i++) {
			if (winnerBrackets.get(i).getDbID() == item.getDbID()) {
				winnerBrackets.set(i, item);
				Log.i(TAG, "Updating bracket ID:" + item.getDbID() + ", player picked: " + item.getPickedCompetitor());
    			return;
    		}
		}

    }
    
    /**
     * Also true once the start has passed, since the time left is then negative.
     */
    public boolean isUnderStartThreshold() {
    	return (getTimeUntilStart() < TIME_UNTIL_START_THRESHOLD);
    }
    
    /**
     * The first upcoming group stage takes precedence over the tournament start; both are measured
     * against the server-adjusted clock.
     */
    public long getTimeUntilStart() {
    	for (GroupStage stage : groupStages) {
    		if (stage.getGroupstageState() == EState.UPCOMING) {
    			return stage.getStart().getTime() - Utility.getSystemTimeWithServerDelta();
    		}
    	}
    	return start.getTime() - Utility.getSystemTimeWithServerDelta();

    }
    
    public String getCountdownString() {
    	return Utility.getCountdownString(this.getTimeUntilStart());
    }
    
    public Group getGroup(int stage, int position) {
    	for (GroupStage groupStage : groupStages) {
    		for (Group group : groupStage.getGroups()) 
    			if (group.getStage() == stage && group.getPosition() == position) {
    				return group;
    			}
    	}
    	return null;
    }
    
    /**
     * The double-elimination final is the winner bracket with getRoundof() == 1; the first such
     * bracket decides the result.
     */
    public boolean isDoubleEliminationFinalPicked() {
    	if (!isDoubleElimination) {
    		return false;
    	}
    	for (Bracket bracket : winnerBrackets) {
    		if (bracket.getRoundof() == 1) {
    			return bracket.isPicked(); 
    		}
    	}
    	return false;
    }

    public Bracket getDoubleEliminationBracketFinale() {
    	if (!isDoubleElimination) {
    		return null;
    	}
    	for (Bracket bracket : winnerBrackets) {
    		if (bracket.getRoundof() == 1) {
    			return bracket;
    		}
    	}
    	return null;
    }
    
    /**
     * The first group stage that is upcoming or ongoing decides the state. Otherwise: start ahead
     * and open gives UPCOMING, start ahead and closed gives ONGOING, start passed and open gives
     * ONGOING, and start passed and closed gives CONCLUDED.
     */
    public EState getTournamentState() {
    	for (GroupStage stage : groupStages) {
	    	EState state = stage.getGroupstageState();
    		if (state == EState.UPCOMING) {
    			return state;
    		} else if (state == EState.ONGOING) {
    			return state;
				}
			}

    	long now = Utility.getSystemTimeWithServerDelta();
	    if (start.getTime() > now) {
	        if (isOpen) {
				return EState.UPCOMING;
			} else {
				return EState.ONGOING;
			}
	    } else {
	    	if (isOpen) {
				return EState.ONGOING;
			}
    	}
	    return EState.CONCLUDED;
    }

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(dbID);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeInt(rounds);
        dest.writeLong(start.getTime());
        dest.writeByte(isOpen ? (byte)1 : 0);
        dest.writeLong(participants);
        dest.writeByte(isDoubleElimination ? (byte)1 : 0);
        dest.writeTypedList(groupStages);
        dest.writeTypedList(winnerBrackets);
    }
    
    public boolean isTournamentOpen() {
    	return this.isOpen;
    }

	/**
	 * Picking is allowed before the tournament starts, or afterwards while it is open and live
	 * picking is enabled.
	 */
	public boolean isPickmode() {
		return getTournamentState() == EState.UPCOMING || (isOpen && isLivePicking());
	}
	
	public long getParticipants() {
		return participants;
	}
	
	public boolean allPicked() {
		if (responsibleTimer == null) {
			Log.e(TAG, "Error occurred trying to call the allPicked function, responsibleTimer == null!");
			return false;
		}
		// With a group-stage timer only that stage's groups count; with the tournament timer every
		// winner bracket needs a valid pick.
		if (responsibleTimer == ETimer.GROUP_STAGE) {
			if (!groupStages.get(timerIndexGroupStage).allGroupsPicked()) {
				return false;
			}
		} else if (responsibleTimer == ETimer.TOURNAMENT && !allBracketsPicked()) {
			return false;
		}
		return true;
	}

	public boolean canPickMore() {
		if (responsibleTimer == null) {
			Log.e(TAG, "Error occurred trying to call the allPicked function, responsibleTimer == null!");
			return false;
		}
		if (responsibleTimer == ETimer.GROUP_STAGE) {
			return groupStages.get(timerIndexGroupStage).canPickMore();
		} else if (responsibleTimer == ETimer.TOURNAMENT) {
			// True as soon as one winner bracket has no valid pick and no match results yet, so
			// brackets that already have results do not count as pickable.
			for (Bracket bracket : winnerBrackets) {
				if ((bracket.getPickedCompetitor() == null || !bracket.getPickedCompetitor().isValid())
						&& !bracket.hasMatchResults()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	private boolean allBracketsPicked() {
		for(Bracket bracket : winnerBrackets) {
    		if (bracket.getPickedCompetitor() == null || !bracket.getPickedCompetitor().isValid()) {
    			return false;
    		}
    	}
    	return true;
	}

	public boolean hasPicks() {
		if (responsibleTimer == null) {
			Log.e(TAG, "Error occurred trying to call the hasPicks function, responsibleTimer == null!");
			return false;
		}
		if (responsibleTimer == ETimer.GROUP_STAGE) {
			if (!groupStages.get(timerIndexGroupStage).hasPicks()) {
				return false;
			}
		} else if (responsibleTimer == ETimer.TOURNAMENT && !hasTournamentPicks()) {
			return false;
		}
		return true;
	}

	private boolean hasTournamentPicks() {
		for (Bracket bracket : winnerBrackets) {
			if (bracket.getPickedCompetitor() != null && bracket.getPickedCompetitor().isValid()) {
				return true;
			}
		}
		return false;
	}
	
	public Bracket getNextBracket(Bracket bracket) {
		// An unfilled bracket has no successor to move to, so navigation stops here.
		if (!bracket.isFilled()) {
			return null;
		}
		return getFollowUpBracket(bracket);
	}

	/**
	 * round is compared with the bracket position. While the tournament is open, an unfilled
	 * bracket is hidden by returning null, unless it is the double-elimination final.
	 */
	private Bracket getBracket(int stage, int round) {
		for (Bracket bracket : winnerBrackets) {
			if (bracket.getStage() == stage && bracket.getPosition() == round) {
				if (isOpen && !bracket.isFilled() && !bracket.isDoubleEliminationFinal()) {
					return null;
				} else {
					return bracket;
				}
			}
		}
		return null;
	}

	public Group getNextGroup(Group group) {
		if (group == null) {
			return null;
		}
		// Returns null after the last group of a stage, because getGroup finds no position past
		// the end.
		return getGroup(group.getStage(), group.getPosition() + 1);
	}
	
	public Date getTournamentStart() {
		return start ;
	}
	
	public Bracket getFirstUnpickedBracket() {
		boolean doublelimFinale = false;
    	// The double-elimination final is deferred: any other unpicked bracket is returned first,
    	// and the final only when nothing else is pending.
    	for (Bracket bracket : winnerBrackets) {
    		//Check for double Elimination Final
    		//If the finale is found remember it and save it for later, right now show all
    		//other pending brackets
    		if (bracket.isDoubleEliminationFinal()) {
    			if (!bracket.isPicked()) {
    				//Remember that we found a double elimination finale
    				doublelimFinale = true;
    			}
        	} else if (!bracket.isPicked()) {
        		return bracket;
        	}
    	}
    	//If we have a pending double elim finale then return the bracket
    	if (doublelimFinale) {
    		return getDoubleEliminationBracketFinale();
    	}
    	
    	return null;
    }

	/**
	 * Walks the list that matches the bracket's side, winner or loser.
	 */
	private Bracket getFollowUpBracket(Bracket bracket) {
		ArrayList<Bracket> brackets = bracket.isWinnerBracket() ? getWinnerBrackets() : getLoserBrackets();
		Bracket nextBracket = null;

		//Search for the next bracket in the same phase
		for (Bracket bracket2 : brackets) {
			if (bracket2.getDbID() == bracket.getDbID() || bracket2.getStage() != bracket.getStage()) {
				continue;
			}
			// Keeps the nearest higher position in the same stage: from position 2 with positions
			// 3 and 5 present, 3 is chosen.
			if (bracket2.getPosition() > bracket.getPosition() && (nextBracket == null || nextBracket.getPosition() > bracket2.getPosition())) {
				nextBracket = bracket2;
			}
		}
		if (nextBracket != null) {
			return nextBracket;		
		}

		//If the current bracket is the last of his phase, go to the next phase
		for (Bracket bracket2 : brackets) {
			if (bracket2.getDbID() == bracket.getDbID() || bracket2.getStage() <= bracket.getStage()) {
				continue;
			}
			if (nextBracket == null || nextBracket.getPosition() > bracket2.getPosition()) {
				nextBracket = bracket2;
			}
		}
		return nextBracket;
	}
	
	private Bracket getPreviousBracket(Bracket bracket) {
		ArrayList<Bracket> brackets = bracket.isWinnerBracket() ? getWinnerBrackets() : getLoserBrackets();
		Bracket previous = null;

		// Mirrors getFollowUpBracket: the nearest lower position in the same stage, else the
		// highest position in any earlier stage.
		for (Bracket bracket2 : brackets) {
			if (bracket2.getDbID() == bracket.getDbID() || bracket2.getStage() != bracket.getStage()) {
				continue;
			}
			if (bracket2.getPosition() < bracket.getPosition() && (previous == null || previous.getPosition() < bracket2.getPosition())) {
				previous = bracket2;
			}
		}
		if (previous != null) {
			return previous;
		}

		//If the current bracket is the first of his phase, go to the earlier phases
		for (Bracket bracket2 : brackets) {
			if (bracket2.getDbID() == bracket.getDbID() || bracket2.getStage() >= bracket.getStage()) {
				continue;
			}
			if (previous == null || previous.getPosition() < bracket2.getPosition()) {
				previous = bracket2;
			}
		}
		return previous;
	}

	

	/**
	 * Only winner brackets are searched. Rounds larger than 2 get a match number, for example
	 * "<ROUND NAME> - MATCH 3".
	 */
	public String getLocationInformationString(long bracketID) {
    	for (Bracket bracket : winnerBrackets) {
    		if (bracket.getDbID() == bracketID) {
    			return Utility.getNameForRound(bracket.getRoundof())
    					.toUpperCase()
    					+ (bracket.getRoundof() > 2 ? " - MATCH " + getMatchPosition(bracket) : "");
    		}
    	}
    	return "Error calculating name!";
	}
	
	/**
	 * Winner-bracket numbers are ranks within the stage: positions 5, 6 and 7 in one stage give
	 * bracket 7 the number 3. Loser brackets use their raw position.
	 */
	private int getMatchPosition(Bracket bracket) {
		if (!bracket.isWinnerBracket()) {
			return bracket.getPosition();
		}
    	int position = 1;
    	for (Bracket bracket2 : getWinnerBrackets()) {
    		if (bracket.getStage() == bracket2.getStage() && bracket2.getPosition() < bracket.getPosition()) {
    			position++;
    		}
    	}
		return position;
	}

	public String getLocationInformationString(Group group) {
		// The group is looked up again by stage and position, so a passed copy still matches the
		// stored instance through contains.
		Group group2 = getGroup(group.getStage(), group.getPosition());
		for (GroupStage groupStage : groupStages) {
			if (groupStage.getGroups().contains(group2)) {
				// A group holding a competitor with id -1000 or -1001 is labelled by its stage
				// name only.
				if (isQuestion(group)) {
					return groupStage.getLabel().toUpperCase();
				} else if (group.getStageType() == EStageType.Regular_Bracket) {
            		return groupStage.getLabel().toUpperCase() + " -  MATCH " + group.getPosition();
				} else {
					//Group positions map to letters: 1 -> A, 2 -> B, ...
					return groupStage.getLabel().toUpperCase() + " -  GROUP " + (char)(group.getPosition()+64);
				}
			}
		}
		return "Error calculating group name!";
	}

	/**
	 * Collects unique competitor ids from all groups, then from all winner brackets, in first-seen
	 * order.
	 */
	public ArrayList<Long> getPlayers() {
    	ArrayList<Long> players = new ArrayList<Long>();
    	for (GroupStage stage : groupStages) {
    		for (Group group : stage.getGroups()) {
    			for (Competitor c : group.getCompetitors()) {
    				if (c != null && !players.contains(c.getId())) {
	    				players.add(c.getId());
	    			}
    			}
    		}
    	}
    	for (Bracket bracket : winnerBrackets) {
    		if (!players.contains(bracket.getCompetitor1().getId())) {
    			players.add(bracket.getCompetitor1().getId());
    		}
    		if (!players.contains(bracket.getCompetitor2().getId())) {
    			players.add(bracket.getCompetitor2().getId());
    		}
    	}
    	// The double cast makes this call remove(Object) and drop the id -1; a plain int argument
    	// would call remove(int) and remove by index.
    	players.remove((Long)(long)-1);
    	return players;
	}
	
	private boolean isQuestion(Group group) {
    	for (Competitor c : group.getCompetitors()) {
    		if (c.getId() == -1000 || c.getId() == -1001) {
    			return true;
    		}
    	}
    	return false;
	}

	/**
	 * Returns the first group stage that is not concluded; once all are concluded, the label falls
	 * back to "PLAYOFFS".
	 */
	public String getActiveStageLabel() {
	   	for (GroupStage stage : groupStages) {
		   	EState state = stage.getGroupstageState();
	   		if (state != EState.CONCLUDED) {
	   			return stage.getLabel().toUpperCase();
		   		}
			}
    	return "PLAYOFFS";
	}

	public void refreshPlayers() {
		for (GroupStage stage : groupStages) {
    		for (Group group : stage.getGroups()) {
    			group.refreshPlayers();
    	    }
		}
		for (Bracket bracket : winnerBrackets) {
    		bracket.refreshPlayers();
    	}
	}

	/**
	 * Stage numbers below 1 are rejected before the search; only winner brackets are checked.
	 */
	public boolean hasPicksAtStage(int stage) {
		if (stage < 1) {
			return false;
		}
    	for (Bracket bracket : winnerBrackets) {
    		if (bracket.getStage() == stage 
    				&& bracket.getPickedCompetitor() != null 
    				&& bracket.getPickedCompetitor().isValid()) {
    			return true;
    		}
    	}
		return false;
	}

	public JSONObject getData() {
		return data;
	}

	/**
	 * Resolves the id through getBracketByID, so an unknown id passes null on to
	 * getPreviousBracket.
	 */
	public Bracket getPreviousBracket(long dbID) {
    	return getPreviousBracket(getBracketByID(dbID));
	}

	/**
	 * Stage 1 position 1 has no predecessor. Otherwise position 1 moves to the last group of the
	 * previous stage: stage 2 position 1 with four groups in stage 1 gives stage 1 position 4,
	 * taken from list index stage - 1.
	 */
	public Group getPreviousGroupstageGroup(Group group) {
		if (group.getStage() == 1 && group.getPosition() == 1) {
			return null;
		}
		int position, stage;
		if (group.getPosition() > 1) {
			position = group.getPosition() -1;
			stage = group.getStage();
		} else {
			stage = group.getStage() -1;
			position = getGroupStages().get(stage -1).getGroups().size();
		}
		return getGroup(stage, position);
	}

	public GroupStage getGroupstageByStage(int i) {
		for (GroupStage gs : groupStages) {
			if (gs.getStage() == i) {
				return gs;
			}
		}
		return null;
	}

	public EGameType getGameType() {
		return gameType;
	}

	/**
	 * The guessed first player of the roundof-1 bracket is left out of the list built from the
	 * competitors of brackets in stage 1 and below.
	 */
	public ArrayList<Competitor> getLoserBracketCompetitors() {
		ArrayList<Competitor> competitors = new ArrayList<Competitor>();
		Competitor winnerFinalist = null;
		for (Bracket bracket : winnerBrackets) {
			if (bracket.getRoundof() == 1) {
				winnerFinalist = bracket.getPlayer1Guessed();
				break;
			}
		}


		for (Bracket bracket : winnerBrackets) {
			if (bracket.getStage() > 1) {
				continue;
			}
			if (!(bracket.getCompetitor1().equals(winnerFinalist))) {
				competitors.add(bracket.getCompetitor1());
			}
			if (!(bracket.getCompetitor2().equals(winnerFinalist))) {
				competitors.add(bracket.getCompetitor2());
			}
		}

		return competitors;
	}

	/**
	 * Mirrors responsibleTimer: the open group stage's start when that stage drives the timer,
	 * otherwise the tournament start.
	 */
	public Date getNextStageStart() {
		if (responsibleTimer == ETimer.GROUP_STAGE) {
			return groupStages.get(timerIndexGroupStage).getStart();
		}
		return start;
	}

	public int getWeight() {
		return weight;
	}

    public boolean isLivePicking() {
        return isLivePicking;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
