/*
 * Holds the result of one match as an array of set winners plus the overall winner. Set counts for
 * a competitor are derived by comparing IDs with each valid entry in that array. Only the array is
 * carried through a Parcel.
 */
package at.jalbelix.scbracket.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class MatchResult implements Parcelable {
    private Competitor[] results;
    private Competitor winner;

    public static final Parcelable.Creator<MatchResult> CREATOR = new Parcelable.Creator<MatchResult>() {
        @Override
        public MatchResult createFromParcel(Parcel parcel) {
            return new MatchResult(parcel);
        }

        @Override
        public MatchResult[] newArray(int i) {
            return new MatchResult[i];
        }
    };

    public MatchResult(Competitor[] results, Competitor winner){
        this.results = results;
        this.winner = winner;
    }

    public boolean hasResults() {
        return results!=null && results.length>0;
    }

    public Competitor[] getResults() {
        return results;
    }

    public Competitor getWinner() {
        return winner;
    }

    /**
     * An entry whose ID equals p's counts as a won set, any other valid entry as a lost set, and
     * null or invalid entries count for neither. For results [A,B,A], A has won 2 and lost 1.
     */
    public int getSetScore(Competitor p, boolean winnerScore){
        if(results==null) {
            return 0;
        }

        int count=0;
        for(Competitor result : results) {
            if (result!=null && result.isValid()) {
                if((result.getId()==p.getId() && winnerScore) ||
                        (result.getId()!=p.getId() && !winnerScore)) {
                    count++;
                }
            }
        }

        return count;
    }

    private MatchResult(Parcel parcel) {
        // winner is not part of the parcel, so a result rebuilt here returns null from getWinner.
        results = parcel.createTypedArray(Competitor.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(results, i);
    }
}
