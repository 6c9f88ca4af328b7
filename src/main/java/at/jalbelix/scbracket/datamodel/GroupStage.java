/*
 * Represents one stage of a tournament, such as a group round, with its start time, open flag and
 * groups, built from JSON or a Parcel. Each Group is created with this stage's type, so one stage
 * type applies to all its groups. The state and pick-mode checks combine the start time, the open
 * flag, server-adjusted system time and the tournament's live-picking flag from the application
 * singleton. The aggregate pick checks iterate the groups and delegate to their own pick methods.
 */
package at.jalbelix.scbracket.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.enums.EState;
import at.jalbelix.scbracket.util.Utility;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupStage implements Parcelable {
    public static final Parcelable.Creator<GroupStage> CREATOR = new Parcelable.Creator<GroupStage>() {
        @Override
        public GroupStage createFromParcel(Parcel parcel) {
            return new GroupStage(parcel);
        }

        @Override
        public GroupStage[] newArray(int i) {
            return new GroupStage[i];
        }
    };
    private static final String TAG = "GroupStage";
    /**
     * Shared 24-hour UTC formatter for the start field; both constructors set the zone before use.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private long tournamentID;
    private int stage;
    private EStageType stageType;
    private String label;
    private boolean isOpen;
    private Date start;
    private ArrayList<Group> groups = new ArrayList<>();

    public GroupStage(long tournamentID, JSONObject groupstage) {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.tournamentID = tournamentID;

        try {
            this.stage = groupstage.getInt("stage");
            if (groupstage.has("stage_type")) {
                // stage_type is an EStageType ordinal; when the key is absent, the stage defaults
                // to GSL.
                this.stageType = EStageType.values()[groupstage.getInt("stage_type")];
            } else {
                this.stageType = EStageType.GSL_Groupstage;
            }
            this.label = groupstage.getString("label");
            this.isOpen = groupstage.getInt("is_open") != 0;

            try {
                this.start = df.parse(groupstage.getString("start"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            JSONArray groupsArray = groupstage.getJSONArray("groups");
            for (int i = 0; i < groupsArray.length(); i++) {
                groups.add(new Group(tournamentID, groupsArray.getJSONObject(i), stageType));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create GroupStage from jsonObject",e);
        }
    }

    private GroupStage(Parcel parcel) {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.tournamentID = parcel.readLong();
        this.stage = parcel.readInt();
        this.stageType = EStageType.values()[parcel.readInt()];
        this.label = parcel.readString();
        parcel.readTypedList(groups, Group.CREATOR);
        // Rebuilt from the epoch milliseconds written by writeToParcel; a Timestamp is a Date, so
        // getStart still works.
        start = new Timestamp(parcel.readLong());
        isOpen = parcel.readByte() != 0;
    }

    public int getStage() {
        return stage;
    }

    public Date getStart() {
        return start;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Future start: UPCOMING if open, otherwise ONGOING. Past start: ONGOING if open, otherwise
     * CONCLUDED. The current time includes the server delta, so device clock skew does not shift
     * the result.
     */
    public EState getGroupstageState() {
        long now = Utility.getSystemTimeWithServerDelta();

        if (start.getTime() > now) {
            if (isOpen) {
                return EState.UPCOMING;
            } else {
                return EState.ONGOING;
            }
        } else if (isOpen) {
            return EState.ONGOING;
        }
        return EState.CONCLUDED;
    }

    /**
     * With no groups this returns true, while hasPicks returns false.
     */
    public boolean allGroupsPicked() {
        for (Group g : groups) {
            if (!g.isFullyPicked()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPicks() {
        for (Group g : groups) {
            if ( g.isFullyPicked()) {
                return true;
            }
        }
        return false;
    }

    public boolean isPickmode() {
        // Live picking lets an open stage take picks whatever its start time; otherwise picks are
        // allowed only while the stage is UPCOMING.
        if(isOpen && StarSenseApplication.getInstance().getTournament(tournamentID).isLivePicking()) {
            return true;
        }

        return getGroupstageState() == EState.UPCOMING;
    }

    public EStageType getStageType() {
        return this.stageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.tournamentID);
        parcel.writeInt(this.stage);
        parcel.writeInt(this.stageType.ordinal());
        parcel.writeString(this.label);
        // Groups are written before the start time and open flag; the private constructor reads
        // them in the same order.
        parcel.writeTypedList(groups);
        parcel.writeLong(this.start.getTime());
        parcel.writeByte((byte) (isOpen ? 1 : 0));
    }

    public boolean canPickMore() {
        for (Group g : groups) {
            if (g.canPickMore()) {
                return true;
            }
        }

        return false;
    }
}
