/*
 * Flat, display-ready view of one player's team membership and statistics. Its fields are set only
 * by the static factory from, which copies the id, shirt number and counters from a PlayerInTeam
 * and its PlayerStats, and the flag image and name from the Player; after that, instances are read
 * through getters only.
 */
package air.ru.sportbox.sportboxmobile.dao;

public class PlayerSpec {
    private String mId;
    private String mNumber;
    private String mFlagUrl;
    private String mName;
    /**
     * Counters copied from PlayerStats: mScored and mFailed hold goals scored and missed, and the
     * WithPenalty fields hold the matching penalty counts.
     */
    private int mMatches;
    private int mScored;
    private int mScoredWithPenalty;
    private int mFailed;
    private int mFailedWithPenalty;
    private int mYellowCards;
    private int mRedCards;
    private int mPasses;
    private int mPenaltyTimeSum;
    
    
    
    public String getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }
    
    public String getFlagUrl() {
        return mFlagUrl;
    }

    public String getName() {
        return mName;
    }

    public int getMatches() {
        return mMatches;
    }

    public int getScored() {
        return mScored;
    }

    public int getScoredWithPenalty() {
        return mScoredWithPenalty;
    }

    public int getFailed() {
        return mFailed;
    } 
    
    public int getFailedWithPenalty() {
        return mFailedWithPenalty;
    }
    
    public int getRedCards() {
        return mRedCards;
    }
    
    public int getYellowCards() {
        return mYellowCards;
    }
    
    public int getPasses() {
        return mPasses;
    }
    
    public int getPenaltyTimeSum() {
        return mPenaltyTimeSum;
    }
    
    
    /**
     * Both arguments and playerInTeam.getStats() must be non-null, because each is dereferenced
     * without a check.
     */
    public static PlayerSpec from(PlayerInTeam playerInTeam, Player player) {
        PlayerSpec spec = new PlayerSpec();
        spec.mId = playerInTeam.getPlayerId();
        spec.mNumber = playerInTeam.getShirtNumber();
        spec.mFlagUrl = player.getCountryFlagImage();
        spec.mName = player.getName();
        PlayerStats stats = playerInTeam.getStats();
        spec.mMatches = stats.getGamesCount();
        spec.mScored = stats.getGoalsScoredCount();
        spec.mScoredWithPenalty = stats.getPenaltyScoredCount();
        // The "failed" fields take the missed-goal counts, and mFailedWithPenalty takes the
        // missed-penalty count.
        spec.mFailed = stats.getGoalsMissedCount();
        spec.mFailedWithPenalty = stats.getPenaltyMissedCount();
        spec.mRedCards = stats.getRedCardCount();
        spec.mYellowCards = stats.getYellowCardCount();
        spec.mPasses = stats.getPassCount();
        spec.mPenaltyTimeSum = stats.getPenaltyTimeSum();
        return spec;
    }
    
}
